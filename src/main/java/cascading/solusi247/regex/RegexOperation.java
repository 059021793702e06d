package cascading.solusi247.regex;

import cascading.operation.BaseOperation;
import cascading.solusi247.operation.BaseOperation247;
import cascading.tuple.Fields;

import java.util.regex.Pattern;

/** Class RegexOperation is the base class for RegEx Operations. */
public class RegexOperation extends BaseOperation247 {
	
	/**
	 * The default pattern ".*" matches any input, so an operation built without a pattern string
	 * accepts everything.
	 */
	protected String patternString = ".*";
  private transient Pattern compiledPattern;
  
  public RegexOperation() {
  }
  
  public RegexOperation(int numArgs) {
    super( numArgs );
  }

  public RegexOperation(Fields fields) {
    super( fields );
  }
  
  /** Constructor RegexOperation creates a new RegexOperation instance. */
  public RegexOperation(int numArgs, String patternString) {
    super( numArgs );
    this.patternString = patternString;
  }

  /** Constructor RegexOperation creates a new RegexOperation instance. */
  public RegexOperation(String patternString) {
    this.patternString = patternString;
  }

  /** Constructor RegexOperation creates a new RegexOperation instance. */
  public RegexOperation(int numArgs, Fields fields) {
    super( numArgs, fields );
  }

  /** Constructor RegexOperation creates a new RegexOperation instance. */
  public RegexOperation(int numArgs, Fields fields, String patternString) {
    super( numArgs, fields );
    this.patternString = patternString;
  }

	/**
	 * Compiles on first call and caches the result; later changes to patternString are not picked
	 * up. The field is transient, so after deserialization it is null and gets recompiled here.
	 */
	protected Pattern getPattern()
	{
		if( compiledPattern != null )
			return compiledPattern;
		compiledPattern = Pattern.compile(patternString);
		return compiledPattern;
	}
		
}
