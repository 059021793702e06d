package cascading.solusi247.transform;

/** <hr> 
 * Base class of all transformations
 * @see Transformation
 */
public abstract class BaseTransformation247 extends BaseTransform implements Transformation {
	/**
	 * Only the label's text is stored.
	 */
	public BaseTransformation247(HGridLabel label) {
		super(label);
	}
	
	/**
	 * The label stays null until setLabel is called.
	 */
	public BaseTransformation247()
	{
		
	}

}
