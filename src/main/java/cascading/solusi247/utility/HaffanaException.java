/*
 * Checked exception that carries a message and an error code string; the code stays
 * "Unknown_Exception" when only a message is given.
 */
package cascading.solusi247.utility;

public class HaffanaException extends Exception 
{
	private static final long serialVersionUID = 4664456874499611218L;

	private String errorCode = "Unknown_Exception";
	
	public HaffanaException(String message, String code)
	{
		super(message);
		errorCode = code;
	}
	
	public HaffanaException(String message) 
	{
		super(message);
	}
	
	  /**
	     * @return error code string
	     */
	    public String getErrorCode() 
	    {
	        return errorCode;
	    }

}
