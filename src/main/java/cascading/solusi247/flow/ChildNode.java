package cascading.solusi247.flow;

/**
 * Stores a child node's ID along with its link data.
 */
public class ChildNode {
	private String childId;
	private String linkData;

	public String getChildID() {
		return childId;
	}

	public String getLinkData() {
		return linkData;
	}

	/**
	 * Neither value is checked, so either may be null.
	 */
	public ChildNode(String childID,String linkData) {
		this.childId = childID;
		this.linkData=linkData;
	}

	public void setChildID(String childId) {
		this.childId = childId;
	}

	public void setLinkData(String linkData) {
		this.linkData = linkData;
	}	
	

}
