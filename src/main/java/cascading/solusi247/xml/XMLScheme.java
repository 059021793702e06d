package cascading.solusi247.xml;

import cascading.flow.FlowProcess;
import cascading.scheme.Scheme;
import cascading.scheme.SinkCall;
import cascading.scheme.SourceCall;
import cascading.tap.Tap;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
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

/**
 * Scheme class for extracting data from XML files which contain tags delimited on multiple lines
 */
public class XMLScheme extends Scheme<JobConf, RecordReader, OutputCollector, Object[], Object[]> {
	/**
	 * the names of the fields emitted 
	 */
	private String[] fieldNames;
	/**
	 * The top level tag for the xml document. For example, for a website log xml <data>..</data>, 
	 * the rootTag will be 'data'.
	 */
	private String rootTag = "data";
	/**
	 * The type of the node currently under consideration
	 */
	private String nodeType = "";
	/**
	 * Map of the nodes of the current tree by their names
	 */
	private HashMap nodesByName = new HashMap();
	public static final String DEFAULT_CHARSET = "UTF-8";
	private static final long serialVersionUID = 1L;
	public static final Fields DEFAULT_SOURCE_FIELDS =
			new Fields(new Comparable[] {"offset", "line"});
	/**
	 * The encoding/charset to be used.
	 */
	private String charsetName = DEFAULT_CHARSET;
	/**
	 * Index of the field being rendered by getTupleFromNodes
	 */
	private int renderingField;

	/**
	 * Constructor which uses default root tag value ('data')
	 * @param sourceFields The fields which form the part of the source.
	 * @param sinkFields The comma separated names of the fields to be emitted.
	 */
	public XMLScheme(Fields sourceFields, String sinkFields) {
		// The order of names fixes tuple positions, e.g. "a,b" gives ["a","b"]. Names are not
		// trimmed, so "a, b" yields " b", which matches no node and gives "".
		fieldNames = sinkFields.split(",");
		super.setSourceFields(sourceFields);
	}

	/**
	 * Constructor which uses the given root tag value
	 * @param sourceFields The fields which form the part of the source.
	 * @param rootTag The top level tag for the xml document.
	 * @param sinkFields The comma separated names of the fields to be emitted.
	 */
	public XMLScheme(Fields sourceFields, String rootTag, String sinkFields) {
		fieldNames = sinkFields.split(",");
		this.rootTag = rootTag;
		super.setSourceFields(sourceFields);
	}

	public XMLScheme(String sinkFields) {
		fieldNames = sinkFields.split(",");
	}

    public void sinkPrepare(FlowProcess<? extends JobConf> flowProcess, SinkCall<Object[], OutputCollector> sinkPrepare) {
        sinkPrepare.setContext( new Object[2] );

        sinkPrepare.getContext()[0] = new Text();
        sinkPrepare.getContext()[1] = Charset.forName(charsetName);
    }

    public void sink(FlowProcess<? extends JobConf> flowProcess, SinkCall<Object[], OutputCollector> outputSink) throws IOException {
        TupleEntry tupleEntry = outputSink.getOutgoingEntry();
        // The key is null. The whole tuple goes to the collector, and the output format decides
        // how it is written.
        outputSink.getOutput().collect( null, tupleEntry.getTuple() );

    }

    public void sourcePrepare( FlowProcess<? extends JobConf> flowProcess, SourceCall<Object[], RecordReader> sourceCall) {
        // Slot 0 holds the key and slot 1 the value. The reader creates both once and refills them
        // on every next call. Slot 2 holds the charset.
        sourceCall.setContext( new Object[3] );

        sourceCall.getContext()[ 0 ] = (Writable) sourceCall.getInput().createKey();
        sourceCall.getContext()[ 1 ] = (Writable) sourceCall.getInput().createValue();
        sourceCall.getContext()[ 2 ] = Charset.forName( charsetName );
    }

	public boolean source( FlowProcess<? extends JobConf> flowProcess,
                       SourceCall<Object[], RecordReader> sourceCall) throws IOException {
        Object key =  sourceCall.getContext()[ 0 ];
        Object value =  sourceCall.getContext()[ 1 ];
        boolean result = sourceCall.getInput().next( key, value );
        Tuple tuple = null;

        if(!result)
            return false;

        String xmlString = value.toString();
        Document doc;
    	try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or external DTDs of the input
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			doc = builder.parse(new ByteArrayInputStream(xmlString.getBytes((Charset) sourceCall.getContext()[ 2 ])));
			// Merges adjacent text nodes and drops empty ones, so each element has at most one
			// text child to read.
			doc.getDocumentElement().normalize();

			// When no element has rootTag, item(0) is null and the walk throws. The catch below
			// rethrows it as an IOException.
			NodeList nodeList = doc.getElementsByTagName(rootTag);

			// only the first element with the root tag is used
			Node rootNode = nodeList.item(0);

			// nodesByName is an instance field reused for every record. Clearing it keeps values
			// of the previous record out of this tuple.
			nodesByName.clear();
			walkNode(rootNode);
			tuple = getTupleFromNodes();
		} catch (Exception e) {
			throw new IOException("unable to parse record", e);
		}

        sourceCall.getIncomingEntry().setTuple(tuple);

		return true;
	}

	
	@Override
	public void sourceConfInit( FlowProcess process, Tap tap, JobConf conf) {
        conf.setInputFormat( XMLInputFormat.class );
    }

    @Override
    public void sinkConfInit( FlowProcess process, Tap tap, JobConf conf ) {
        conf.setOutputFormat( XMLOutputFormat.class );
    }
    
    /**
     * Method which indexes the node by its name and links it to its parent node.
     * @param node Node to index
     */
    private void indexNode(Node node) {
    	// CDATA content is handled like text, so it is neither stored by name nor wrapped in tags.
    	String nodeName = node.getNodeType() == Node.CDATA_SECTION_NODE ? "#text" : node.getNodeName();
    	XmlNode currentNode;
    	
    	// Nodes are keyed by name, so the first node with a given name wins and later elements
    	// with that name reuse its XmlNode. "#text" nodes are never stored, so each text node gets
    	// a fresh XmlNode.
    	if ((currentNode = (XmlNode) nodesByName.get(nodeName)) == null) {
    		currentNode = new XmlNode(nodeName);
    		currentNode.value = node.getNodeValue();
    		currentNode.type = nodeType;
    		if (!nodeName.equals("#text")) {
    			nodesByName.put(nodeName, currentNode);
    		}
    	}
    	
    	String parentName = "";
		// An attribute node has no DOM parent, so attributes are never linked and are reachable
		// only by their own name. The parent is found by name, so it must have been indexed
		// earlier in the walk.
		if (node.getParentNode() != null) {
			parentName = node.getParentNode().getNodeName();
		}
    	
		XmlNode parentXmlNode;
		parentXmlNode = (XmlNode) nodesByName.get(parentName);
    	String currentNodeValue;
    	// Whitespace-only text, such as indentation between tags, is neither given a value nor
    	// linked, so it adds nothing to the output. Elements have a null node value and take the
    	// else branch.
    	if (((currentNodeValue = node.getNodeValue()) != null)) {
    		if(!(currentNodeValue.trim().equals(""))) {
    			currentNode.value = node.getNodeValue();
    			currentNode.type = nodeType;
    			if (parentXmlNode != null) {
    				parentXmlNode.addChild(currentNode);
    				currentNode.parentName = parentName;
    			}
    		}
    	} else {
    		currentNode.value = node.getNodeValue();
    		currentNode.type = nodeType;
    		if (parentXmlNode != null) {
    			parentXmlNode.addChild(currentNode);
    			currentNode.parentName = parentName;
    		}
    	}
    }

    /**
     * Method which walks the node tree, records the type of each node and indexes
     * the nodes by their names in nodesByName.
     * 
     * @param node The node currently under consideration
     */
    private void walkNode(Node node) {
    	// nodeType is an instance field read by indexNode, so it must be set before each indexNode
    	// call.
    	short type = node.getNodeType();
    	switch(type) {
    	case Node.ATTRIBUTE_NODE:
    		nodeType = "ATTR";
    		indexNode(node);
    		break;
    	case Node.CDATA_SECTION_NODE:
    		nodeType = "CDATA";
    		indexNode(node);
    		break;
    	// Comments get a type but are never indexed, so they never reach the tuple.
    	case Node.COMMENT_NODE:
    		nodeType = "COMM";
    		break;
    	case Node.DOCUMENT_FRAGMENT_NODE:
    		nodeType = "DOC_FRAG";
    		indexNode(node);
    		break;
    	case Node.DOCUMENT_NODE:
    		nodeType = "DOC";
    		indexNode(node);
    		break;
    	case Node.DOCUMENT_TYPE_NODE:
    		nodeType = "DOC_TYPE";
    		indexNode(node);
    		NamedNodeMap nodeMap = ((DocumentType)node).getEntities();
    		for (int i = 0; i < nodeMap.getLength(); i++){
                Entity entity = (Entity)nodeMap.item(i);
                walkNode(entity);
    		}
    		break;
    	case Node.ELEMENT_NODE:
    		nodeType = "ELEM";
    		indexNode(node);
    		// Attributes are walked right after their element, so id="7" becomes an entry named
    		// "id" with value "7" and can be selected as a field.
    		NamedNodeMap nodeMap2 = node.getAttributes();
    		for (int i = 0; i < nodeMap2.getLength(); i++){
                Node attribute = nodeMap2.item(i);
                walkNode(attribute);
    		}
    		break;
    	case Node.ENTITY_NODE:
    		nodeType = "ENT";
    		indexNode(node);
    		break;
    	case Node.ENTITY_REFERENCE_NODE:
    		nodeType = "ENT_REF";
    		indexNode(node);
    		break;
    	case Node.NOTATION_NODE:
    		nodeType = "NOTATION";
    		indexNode(node);
    		break;
    	case Node.PROCESSING_INSTRUCTION_NODE:
    		nodeType = "PROC_INST";
    		indexNode(node);
    		break;
    	case Node.TEXT_NODE:
    		nodeType = "TEXT";
    		indexNode(node);
    		break;
    	default:
    		nodeType = "UNSUPPORTED NODE";
    		break;
    	}
    	// Children are walked after the node itself, so a parent is already in nodesByName when
    	// its children look it up.
    	Node child = node.getFirstChild();
        while (child != null) {
        	walkNode(child);
        	child = child.getNextSibling();
        }
    }
    
    /**
     * Returns a tuple by matching the elements in the received map to the fields specified
     */
    private Tuple getTupleFromNodes() {
    	Tuple resultTuple = new Tuple();
    	for (int i = 0; i < fieldNames.length; i++) {
    		String nodeName = fieldNames[i];
    		renderingField = i;
    		XmlNode resultNode = (XmlNode) nodesByName.get(nodeName);

    		StringBuilder sbActual = new StringBuilder();
    		String tagValue;
    		if (resultNode == null) {
				// A field name absent from the record gives an empty string, so the tuple always
				// has one entry per field name.
				tagValue = "";
			} else {
	    		tagValue = resultNode.getTagValue(sbActual);
	    		// only for the ones starting with '<'
	    		if (tagValue.startsWith("<")) {
	    			// if tags are self closed
	    			if (tagValue.endsWith("/>")) {
	    				// strip the leading '<' and the trailing '/>'
	    				tagValue = tagValue.substring(1, tagValue.length() - 2);
	    			} else {
	    				// A value starting with '<' is child markup and is wrapped in the field's
	    				// own tag, e.g. field "user" with "<id>7</id>" gives
	    				// "<user><id>7</id></user>".
	    				tagValue = "<" + fieldNames[i] + ">" + tagValue + "</" + fieldNames[i] + ">";
	    			}
				}
			}
			resultTuple.add(tagValue);
		}
    	return resultTuple;
    }
    
    /**
     * There is one XmlNode per distinct name in a record. visitedField lets a node give its
     * content only once per field. Same-named elements share one XmlNode, so the same child can be
     * added many times, and later visits in that field add nothing.
     */
    public class XmlNode implements Serializable {

		private ArrayList children;
		String value;
		
		String type;
		private int visitedField = -1;
		
		String parentName;
		
		private String name;

		public XmlNode(String type, String parentName, String value) {
			children = new ArrayList();
			this.type = type;
			this.parentName = parentName;
			this.value = value;
		}
		
		public XmlNode(String type, String value) {
			children = new ArrayList();
			this.type = type;
			this.value = value;
		}

		public XmlNode(String name) {
			children = new ArrayList();
			this.name = name;
		}

		public void addChild(XmlNode child) {
			children.add(child);
		}
		
		public boolean hasChild() {
			if (children.size() > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Appends the value of this node, or the tags of its children, to the given builder.
		 * @param sb builder to append to
		 * @return the content of the builder
		 */
		public String getTagValue(StringBuilder sb) {
			if (visitedField == renderingField) {
				return sb.toString();
			} else {
				visitedField = renderingField;
			}
			if (value != null) {
				sb.append(value);
			} else if (hasChild()) {
				String lastChildName = "";
				for (int i = 0; i < children.size(); i++) {
					XmlNode child = (XmlNode) children.get(i);
					if (!child.name.equals("#text")) {
						// Consecutive children with the same name are written once, e.g. children
						// a, a, b give "<a>..</a><b>..</b>".
						if (!lastChildName.equals(child.name)) {
							sb.append("<");
							sb.append(child.name);
							sb.append(">");
					    	sb.append(child.getTagValue(""));
					    	sb.append("</");
					    	sb.append(child.name);
					    	sb.append(">");
						}
					} else {
						if (!lastChildName.equals(child.name)) {
					    	sb.append(child.getTagValue(""));
						} else {
							// Consecutive text children are joined with ';', e.g. "x" and "y" give
							// "x;y".
							sb.append(";");
					    	sb.append(child.getTagValue(""));
						}
					}
		            lastChildName = child.name;
				}
			}
			return sb.toString();
		}

		/**
		 * Returns the given prefix followed by the value of this node, or the tags of its children.
		 * @param str prefix of the result
		 * @return the built value, or an empty string if this node was already visited in this field
		 */
		public String getTagValue(String str) {
			StringBuilder sb = new StringBuilder();
			sb.append(str);
			// A node already visited returns "" and drops the prefix.
			if (visitedField == renderingField) {
				return new String();
			} else {
				visitedField = renderingField;
			}
			if (value != null) {
				sb.append(value);
			} else if (hasChild()) {
				String lastChildName = "";
				for (int i = 0; i < children.size(); i++) {
					XmlNode child = (XmlNode) children.get(i);
					if (!child.name.equals("#text")) {
						if (!lastChildName.equals(child.name)) {
							sb.append("<");
							sb.append(child.name);
							sb.append(">");
			            	sb.append(child.getTagValue(""));
			            	sb.append("</");
			            	sb.append(child.name);
			            	sb.append(">");
						}
					} else {
						if (!lastChildName.equals(child.name)) {
			            	sb.append(child.getTagValue(""));
						} else {
							sb.append(";");
			            	sb.append(child.getTagValue(""));
						}
					}
		            lastChildName = child.name;
				}
			}
			return sb.toString();
		}
		
		@Override
		public String toString() {
			String result =  new String("[" + this.name + "," + this.parentName + "," + this.type + "," + this.value + "]\n");
			for (int i = 0; i < children.size(); i++) {
				XmlNode child = (XmlNode) children.get(i);
				result += ("    [" + child.name + "," + child.parentName + "," + child.type + "," + child.value + "]\n");
				result += child.toString() + "\n";
			}
			return result;
		}
	}
	
}
