package cascading.solusi247.transform;

import java.io.Serializable;

/**
 * A mutable label holder. It is Serializable so it can travel with the transformations built from
 * it.
 */
public class HGridLabel  implements Serializable{
	private String label;
	
	/**
	 * Get label 
	 * @return label
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Set label
	 * @param label
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * Constructor for HGridLabel
	 * @param label
	 */
	public HGridLabel(String label){
		this.label = label;
	}
}
