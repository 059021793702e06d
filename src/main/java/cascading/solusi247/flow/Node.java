/*
 * Holds one vertex of a positioned graph: an id, type and label, x/y coordinates, and lists of
 * linked predecessor and successor entries that callers fill through addPrevNode and addNextNode.
 */
package cascading.solusi247.flow;

import java.util.Vector;

public class Node
{
	private String id;
	private String type;
	private String label;
	private double posx;
	private double posy;
	/**
	 * Raw Vectors holding ChildNode entries in the order they were added.
	 */
	private Vector prevNode;
	/**
	 * Package-private, unlike prevNode, so same-package code can reach it directly.
	 */
	Vector nextNode;

	public Node(String id, String type, String label, double posx, double posy)
	{
		this.id = id;
		this.type = type;
		this.label = label;
		this.posx = posx;
		this.posy = posy;

		this.prevNode = new Vector();
		this.nextNode = new Vector();
	}

        public String getID()
        {
        	return this.id;
        }
        public String getLabel()
        {
        	return this.label;
        }
	/**
	 * Returns the live list, not a copy, so changes the caller makes alter this node.
	 */
	public Vector getNextNode()
        {
        	return this.nextNode;
        }
        public double getPosx()
        {
        	return this.posx;
        }
        public double getPosy()
        {
        	return this.posy;
        }
	 public Vector getPrevNode()
        {
        	return this.prevNode;
        }
        public String getType()
        {
        	return this.type;
        }
        public void setID(String id)
        {
            this.id=id;
        }
        public void setLabel(String label)
        {
        	this.label=label;
        }
        public void setPosx(double posx)
        {
            this.posx=posx;
        }

        public void setPosy(double posy)
        {
            this.posy=posy;
        }
        public void setType(String type)
        {
        	this.type=type;
        }
        public void addNextNode(ChildNode node)
        {
        	this.nextNode.add(node);
        }
        public void addPrevNode(ChildNode node)
        {
        	this.prevNode.add(node);
        }

}
