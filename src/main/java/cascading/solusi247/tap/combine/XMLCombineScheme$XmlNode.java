package cascading.solusi247.tap.combine;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One named node of a record's tree. tagName is set only by the name-only constructor, which is
 * the one collectNode uses.
 */
public class XMLCombineScheme$XmlNode implements Serializable{
	
 private String tagName;
 
 String type,parentName,value;
 
 /**
  * Makes each node render at most once per record; later calls return the passed buffer or "".
  */
 private boolean visited = false;
 
 private ArrayList children;
 
 // the enclosing scheme is not used
 public XMLCombineScheme$XmlNode(XMLCombineScheme scheme, String type, String parentName, String value)
 {
  children = new ArrayList();
  this.type = type;
  this.parentName = parentName;
  this.value = value;
 }

 public XMLCombineScheme$XmlNode(XMLCombineScheme scheme, String type, String value)
 {
  children = new ArrayList();
  this.type = type;
  this.value = value;
 }

 public XMLCombineScheme$XmlNode(XMLCombineScheme scheme, String name)
 {
  children = new ArrayList();
  tagName = name;
 }

 public void addChild(XMLCombineScheme$XmlNode child)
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
  * A node with a value renders that value. Otherwise its children render in order: elements are
  * wrapped in their tags, and a repeat of the previous element name is skipped. Adjacent text
  * nodes join with ";", e.g. "a" then "b" gives "a;b".
  */
 public String getTagValue(StringBuilder valueBuffer)
 {
  if(visited)
   return valueBuffer.toString();
  visited = true;
  if(value != null)
  {
   valueBuffer.append(value);
  }
  else if(hasChild())
  {
   String previous = "";
   XMLCombineScheme$XmlNode child = null;
   for(int i = 0; i < children.size(); i++)
   {
    child = (XMLCombineScheme$XmlNode) children.get(i);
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
  * Same rendering as above, starting from the given text, but returns "" when already visited.
  */
 public String getTagValue(String valueBuffer)
 {
  StringBuilder valueStrBuffer = new StringBuilder();

  valueStrBuffer.append(valueBuffer);

  if(visited)
   return "";
  visited = true;
  if(value != null)
  {
   valueStrBuffer.append(value);
  }
  else if(hasChild())
  {
   String previous = "";
   XMLCombineScheme$XmlNode child = null;
   for(int i = 0; i < children.size(); i++)
   {
    child = (XMLCombineScheme$XmlNode) children.get(i);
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
  // Lists each direct child, then recurses into it.
  String data = "[" + tagName + "," + parentName + "," + type + "," + value + "]\n";

  for(int i = 0; i < children.size(); i++)
  {
   XMLCombineScheme$XmlNode child = (XMLCombineScheme$XmlNode) children.get(i);
   data += "    [" + child.tagName + "," + child.parentName + "," + child.type + ","
     + child.value + "]\n";
   data += child.toString() + "\n";
  }
  return data;
 }
}
