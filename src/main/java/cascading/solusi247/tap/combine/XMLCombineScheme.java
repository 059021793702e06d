/*
 * Turns each XML record into a tuple of named field values followed by the source file name.
 * source strips the file-name prefix the reader adds, parses the rest with DOM, and walks the
 * first recordTag element into nodesByName. nodesByName is instance state shared with collectNode
 * and getTupleFromNodes and cleared per record, so an instance handles one record at a time.
 * getTupleFromNodes then renders each configured field from that map. sourceConfInit and
 * sinkConfInit set the combined XML input format and the XML output format, and sink passes each
 * outgoing tuple to the collector with a null key.
 */
package cascading.solusi247.tap.combine;

import cascading.flow.FlowProcess;
import cascading.scheme.Scheme;
import cascading.scheme.SinkCall;
import cascading.scheme.SourceCall;
import cascading.solusi247.xml.XMLOutputFormat;
import cascading.tap.Tap;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Entity;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import java.io.Serializable;
import java.util.ArrayList;

public class XMLCombineScheme extends Scheme<JobConf, RecordReader, OutputCollector, Object[], Object[]> {
	private static final long 	serialVersionUID = 1L;
	private String[] 			fieldNames;
	private String 				recordTag="data",currentNodeType="";
	/**
	 * Keyed by node name, so elements sharing a name within one record share a single XmlNode.
	 */
	private HashMap 			nodesByName = new HashMap();
	public static final String 	DEFAULT_CHARSET = "UTF-8";
	public static final Fields 	DEFAULT_SOURCE_FIELDS = new Fields( "offset", "line" );
	private String 				charsetName = DEFAULT_CHARSET;
	/** Index of the field being rendered by getTupleFromNodes. */
	private int 				renderingField;
	
	/**
	 * Field names are split on commas without trimming, so in "a, b" the second field matches only
	 * a node named " b"; recordTag stays "data".
	 */
	public XMLCombineScheme( Fields sourceFields, String listOfColumns) {
		
		this.fieldNames = listOfColumns.split(",");
		
		setSourceFields( sourceFields );
	}

	public XMLCombineScheme( Fields sourceFields, String recordTag, String listOfColumns) {
		
		this.fieldNames = listOfColumns.split(",");
		
		this.recordTag = recordTag;
	
		setSourceFields( sourceFields );
	}

	public XMLCombineScheme( Fields sourceFields, String recordTag, String listOfColumns, String nil ) {
		
		this.fieldNames = listOfColumns.split(",");
		
		this.recordTag = recordTag;
		
		setSourceFields( sourceFields );	
		
		if( !nil.equals( "" ) )
		{
			int delimiterIndex = nil.indexOf( "," );
			
			if( delimiterIndex > 0 )
			{
				String nilEndBy	 = nil.substring( 0, delimiterIndex );
				
				if( nilEndBy.trim().equalsIgnoreCase( "Yes" ) )
					nilEndBy = "0";
			}
		}
	}

	/**
	 * Sets no source fields, and recordTag keeps its default "data".
	 */
	public XMLCombineScheme( String listOfColumns ) {
		
		this.fieldNames = listOfColumns.split(",");
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void sinkPrepare( FlowProcess<? extends JobConf> flowProcess, SinkCall<Object[], OutputCollector> sinkCall ) {
		// Slot 0 holds a reusable Text and slot 1 the charset.
		sinkCall.setContext( new Object[2] );

		sinkCall.getContext()[0] = new Text();
		sinkCall.getContext()[1] = Charset.forName( charsetName );
	}
	
	@SuppressWarnings("unchecked")
	@Override
		public void sink( FlowProcess<? extends JobConf> flowProcess, SinkCall<Object[], OutputCollector> sinkCall ) throws IOException {
			Tuple t = sinkCall.getOutgoingEntry().getTuple();

			sinkCall.getOutput().collect( null, t );
		}
	
	@SuppressWarnings("unchecked")
	@Override
	public void sourcePrepare( FlowProcess<? extends JobConf> flowProcess, SourceCall<Object[], RecordReader> sourceCall ) {
		// The reader creates the key and value once, and every call to source reuses them in next.
		sourceCall.setContext( new Object[3] );
		
		sourceCall.getContext()[0] = (Writable) sourceCall.getInput().createKey();
		sourceCall.getContext()[1] = (Writable) sourceCall.getInput().createValue();
		sourceCall.getContext()[2] = Charset.forName( charsetName );
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public boolean source( FlowProcess<? extends JobConf> flowProcess, SourceCall<Object[], RecordReader> sourceCall ) throws IOException {
		Object	key		=	sourceCall.getContext()[0];
		Object	value	=	sourceCall.getContext()[1];

		boolean result = sourceCall.getInput().next( key, value );

		if( !result )
			return false;

		String lineValue  	= value.toString();
		String nodeString 	= "";
		String fileLoc 		= "";
		// the record reader prefixes each record with its file name and this separator
		int    delim 		= lineValue.indexOf( "\u00d2" );
		
		// Example: "a.xml", the separator, then "<data><x>1</x></data>" gives fileLoc "a.xml". A
		// value without the separator is parsed whole and fileLoc stays "".
		if( delim >= 0 )
		{
			fileLoc 	= lineValue.substring( 0, delim );
			nodeString 	= lineValue.substring( delim+1, lineValue.length() );		
		}
		else
			nodeString 	= lineValue;
		
		Tuple tuple = null;
		 
		try {

            DocumentBuilderFactory dbf =
            DocumentBuilderFactory.newInstance();
            // do not resolve external entities from the parsed records
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(nodeString.getBytes(charsetName)));
            
            //normalize text representation
            doc.getDocumentElement ().normalize ();
            NodeList nodeLst = doc.getElementsByTagName(recordTag);
            
            // Only the first recordTag element is walked. With none, item(0) is null, walkNode
            // fails, and the failure surfaces as an IOException.
            Node data = nodeLst.item(0);
            // Cleared so nodes from the previous record do not leak into this tuple.
            this.nodesByName.clear();
            walkNode(data);
            
            tuple = this.getTupleFromNodes();
            // The file name follows the configured fields, so the tuple has fieldNames.length + 1
            // values.
            tuple.add(fileLoc);

        } catch (Exception e) {
            // Any parse, walk or render failure stops the read with an IOException wrapping the
            // cause.
            throw new IOException( "unable to parse record", e );
        }
        
        sourceCall.getIncomingEntry().setTuple( tuple );

     	return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void sourceConfInit( FlowProcess<? extends JobConf> flowProcess, Tap<JobConf, RecordReader, OutputCollector> tap, JobConf conf ) {
		conf.setInputFormat(XMLCombinedInputFormat.class);
	}

	@Override
	public void sinkConfInit( FlowProcess<? extends JobConf> flowProcess, Tap<JobConf, RecordReader, OutputCollector> tap, JobConf conf ) {
		conf.setOutputFormat(XMLOutputFormat.class);
	}

	/**
	 * Registers a node under its name, or reuses the existing entry, and links it under the
	 * XmlNode registered for its parent's name. "#text" nodes are never stored, so each text node
	 * gets a fresh XmlNode. A text node holding only whitespace is not linked; nodes with a null
	 * value, such as elements, are always linked when the parent name is registered.
	 */
	private void collectNode(Node node)
	{		
		String nodeName = node.getNodeName();
		XmlNode current = (XmlNode)this.nodesByName.get(nodeName);
		
		if(current==null)
		{
			current = new XmlNode(nodeName);
			current.value = node.getNodeValue();
			current.type = currentNodeType;
			
			if(!nodeName.equals("#text"))
				this.nodesByName.put(nodeName, current);
		}
		
		String parentName ="";
		
		if(node.getParentNode()!=null)
			parentName = node.getParentNode().getNodeName();
			
		// The lookup is by name, so it returns whichever entry holds that name, which may not be
		// the DOM parent's own instance.
		XmlNode parent = (XmlNode)this.nodesByName.get(parentName);
		
		String nodeValue = node.getNodeValue();
		if(nodeValue!=null)
		{
			if(!nodeValue.trim().equals(""))
			{
				current.value = node.getNodeValue();
				
				current.type = currentNodeType;
				
				if(parent!=null)
				{
					parent.addChild(current);
					
					current.parentName = parentName;
				}
			}
		}
		else
		{
			current.value = node.getNodeValue();
			
			current.type = currentNodeType;
			
			if(parent!=null)
			{
				parent.addChild(current);
				
				current.parentName = parentName;
			}
		}
	}
	
	/**
	 * Depth-first walk: the node itself, then an element's attributes, then its children in
	 * document order. currentNodeType is set before collectNode so each XmlNode records its node
	 * kind. Comment nodes are not collected.
	 */
	private void walkNode (Node node)
	{
		int 			type = node.getNodeType ();
	    NamedNodeMap 	children;
	   	Node 			child;
	    switch (type)
	    {
			case Node.DOCUMENT_NODE:
				 this.currentNodeType = "DOC";
				 collectNode(node);
				 break;
			case Node.DOCUMENT_TYPE_NODE:
            	 this.currentNodeType = "DOC_TYPE";
            	 collectNode(node);
				 children = ((DocumentType)node).getEntities ();
				 for(int i = 0; i<children.getLength (); i ++)
				 {
					 child = (Entity)children.item (i);
					 walkNode (child);
				 }
				 break;
			case Node.DOCUMENT_FRAGMENT_NODE:
                this.currentNodeType = "DOC_FRAG";
                collectNode(node);
                break;

			case Node.ELEMENT_NODE:
				this.currentNodeType = "ELEM";
				collectNode(node);
				children = node.getAttributes ();
				for(int i = 0; i < children.getLength (); i ++)
				{
					 child = children.item (i);
					 walkNode (child);
				}
				break;

			// A DOM Attr has no parent node, so an attribute is registered but never linked. For
			// <data id="7">, field "id" renders "7".
			case Node.ATTRIBUTE_NODE:
                this.currentNodeType = "ATTR";
                collectNode(node);
				break;
			case Node.CDATA_SECTION_NODE:
	               this.currentNodeType = "CDATA";
	               collectNode(node);
	               break;
			case Node.ENTITY_NODE:
                this.currentNodeType = "ENT";
                collectNode(node);
				break;
			case Node.ENTITY_REFERENCE_NODE:
	            this.currentNodeType = "ENT_REF";
	            collectNode(node);
	            break;
			case Node.COMMENT_NODE:
				this.currentNodeType = "COMM";
				break;
			case Node.NOTATION_NODE:
	               this.currentNodeType = "NOTATION";
	               collectNode(node);
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
	                this.currentNodeType = "PROC_INST";
	                collectNode(node);
	                break;
			case Node.TEXT_NODE:
            	this.currentNodeType = "TEXT";
            	collectNode(node);
              break;			
			default:
                currentNodeType = "UNSUPPORTED NODE";
				break;
	    }
	    // After the switch, the children of every node kind are walked.
	    child = node.getFirstChild ();
	    while (child != null)
	    {
	        walkNode (child);
	        child = child.getNextSibling ();
	    }
	}
	
	/**
	 * A field with no matching node gives "". A value starting with "<" is wrapped in the field's
	 * tag, e.g. field "addr" with "<city>X</city>" gives "<addr><city>X</city></addr>".
	 */
	private Tuple getTupleFromNodes()
	{
		 Tuple tuple = new Tuple();

		 for(int fieldIndex = 0; fieldIndex < fieldNames.length; fieldIndex++)
		 {
			 String fieldName = this.fieldNames[fieldIndex];
			 // A new field index means no node counts as visited yet, so each node can render once
			 // again for this field.
			 this.renderingField = fieldIndex;
			 XmlNode node = (XmlNode)this.nodesByName.get(fieldName);
			 
			 String value = "";
			 
			 StringBuilder valueStr = new StringBuilder();
			 
			 if(node!=null)
				value = node.getTagValue(valueStr);

			 // if nested elements exists then wrap value inside tags
			 if(value.startsWith("<"))
			 {
				 valueStr.setLength(0);
				 valueStr.append("<").append(fieldNames[fieldIndex]);
				 valueStr.append(">");
				 
				 valueStr.append(value).append("</").append(fieldNames[fieldIndex]).append(">").toString(); 
				 
				 value = valueStr.toString();
				 
				 valueStr = null;
			 }
			 tuple.add(value);
		 }
		 return tuple;
	}


	/**
	 * One entry per node name. value holds the DOM node value (null for elements), and children
	 * lists linked XmlNodes in link order, possibly with the same instance more than once. As an
	 * inner class, it reads the enclosing scheme's renderingField.
	 */
	public class XmlNode implements Serializable{

		private String tagName;

		String type,parentName,value;

		/**
		 * Makes each node render at most once per field; later calls in that field return the passed
		 * buffer or "".
		 */
		private int visitedField = -1;

		private ArrayList children;

		public XmlNode(String type, String parentName, String value)
		{
			children = new ArrayList();
			this.type = type;
			this.parentName = parentName;
			this.value = value;
		}

		public XmlNode(String type, String value)
		{
			children = new ArrayList();
			this.type = type;
			this.value = value;
		}

		public XmlNode(String name)
		{
			children = new ArrayList();
			tagName = name;
		}

		public void addChild(XmlNode child)
		{
			children.add(child);
		}

		public boolean hasChild()
		{
			if(children.size() > 0)
				return true;
			else
				return false;
		}

		/**
		 * Renders the node's own value if it has one; otherwise it renders each child in turn.
		 * Element children are wrapped in their tags, and text children in a row are joined with
		 * ";". An element child with the same name as the child just before it is skipped. Text
		 * children "a" and "b" give "a;b", and element children x, x give only the first x.
		 */
		public String getTagValue(StringBuilder valueBuffer)
		{
			// If the node was already rendered in this field, returns whatever the buffer holds
			// without adding to it.
			if(visitedField == renderingField)
				return valueBuffer.toString();
			visitedField = renderingField;
			if(value != null)
			{
				valueBuffer.append(value);
			}
			else if(hasChild())
			{
				String previous = "";
				XmlNode child = null;
				for(int i = 0; i < children.size(); i++)
				{
					child = (XmlNode) children.get(i);
					if(!child.tagName.equals("#text"))
					{
						// combine nested nodes
						if(!previous.equals(child.tagName))
						{
							valueBuffer.append("<");
							valueBuffer.append((child.tagName));
							valueBuffer.append(">");
							valueBuffer.append(child.getTagValue(""));
							valueBuffer.append("</");
							valueBuffer.append((child.tagName));
							valueBuffer.append(">");
						}
					}
					else
					{
						// combine text nodes
						if(!previous.equals(child.tagName))
							valueBuffer.append(child.getTagValue(""));
						else
						{
							valueBuffer.append(";");
							valueBuffer.append(child.getTagValue(""));
						}
					}
					previous = child.tagName;
				}
			}
			return valueBuffer.toString();
		}

		/**
		 * Renders the same way, but starts from a copy of the given string and returns "" when the
		 * node was already rendered in this field. Recursive calls use this form, so a node
		 * reached twice appears once.
		 */
		public String getTagValue(String valueBuffer)
		{
			StringBuilder valueStrBuffer = new StringBuilder();

			valueStrBuffer.append(valueBuffer);

			if(visitedField == renderingField)
				return "";
			visitedField = renderingField;
			if(value != null)
			{
				valueStrBuffer.append(value);
			}
			else if(hasChild())
			{
				String previous = "";
				XmlNode child = null;
				for(int i = 0; i < children.size(); i++)
				{
					child = (XmlNode) children.get(i);
					if(!child.tagName.equals("#text"))
					{
						// combine nested nodes
						if(!previous.equals(child.tagName))
						{
							valueStrBuffer.append("<");
							valueStrBuffer.append((child.tagName));
							valueStrBuffer.append(">");
							valueStrBuffer.append(child.getTagValue(""));
							valueStrBuffer.append("</");
							valueStrBuffer.append((child.tagName));
							valueStrBuffer.append(">");
						}
					}
					else
					{
						// combine text nodes
						if(!previous.equals(child.tagName))
							valueStrBuffer.append(child.getTagValue(""));
						else
						{
							valueStrBuffer.append(";");
							valueStrBuffer.append(child.getTagValue(""));
						}
					}
					previous = child.tagName;
				}
			}
			return valueStrBuffer.toString();
		}

		@Override
		public String toString()
		{
			// The debug dump lists each child twice: once as a summary line here, and again
			// through the child's own toString.
			String data = "[" + tagName + "," + parentName + "," + type + "," + value + "]\n";

			for(int i = 0; i < children.size(); i++)
			{
				XmlNode child = (XmlNode) children.get(i);
				data += "    [" + child.tagName + "," + child.parentName + "," + child.type + ","
						+ child.value + "]\n";
				data += child.toString() + "\n";
			}
			return data;
		}
	}
}
