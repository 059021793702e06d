/*
 * Computes one output value per tuple by testing an ordered list of boolean conditions and
 * producing the value of the first one that holds, or a default when none does. prepare must run
 * first: it reads the argument field names, splits the configured parameter at ":" into rules and
 * default, calls init to build each rule's condition tree and value, and pre-parses the default.
 * transform then yields an expression result ("C"), a field operation result ("F") or a decoded
 * constant ("K"). It hands that value to the next transform when one is set, else wraps it in a
 * single-value Tuple.
 */
package cascading.solusi247.transform.branch;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import cascading.solusi247.transform.security.DecryptAes256;
import cascading.solusi247.transform.security.DecryptAlphanum;
import cascading.solusi247.transform.security.DecryptAscii;
import cascading.solusi247.transform.security.EncryptAes256;
import cascading.solusi247.transform.security.EncryptAlphanum;
import cascading.solusi247.transform.security.EncryptAscii;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SwitchCase extends BaseTransform implements Transformation{
	private String condition;
	/**
	 * Each entry is an Object[3]: the condition's BoolExpressionTree, the value type "C", "F" or
	 * "K", and either an ExpressionTree or the value text used as a key into constantMap; list
	 * order is rule order and decides which match wins.
	 */
	private ArrayList conditions;
	private String[] fieldNames;
	/**
	 * Passed to BoolExpressionTree both when trees are built in init and when they are evaluated
	 * in transform.
	 */
	private Map expressionCache;
	/**
	 * Maps value text to its decoded constant for "K" values and to a parsed FieldOperation for
	 * "F" values; filled in init and prepare so that transform only looks up.
	 */
	private Map constantMap;
	/**
	 * The six cipher helpers are created on first use in computeFieldValue and then reused across
	 * tuples; only their parameter is reset per call.
	 */
	private EncryptAes256 aesEncryptor;
	private EncryptAlphanum alphanumEncryptor;
	private EncryptAscii asciiEncryptor;
	private DecryptAes256 aesDecryptor;
	private DecryptAlphanum alphanumDecryptor;
	private DecryptAscii asciiDecryptor;
	/**
	 * Holds the text after ":" in the parameter, e.g. "K,none"; stays empty when no default is
	 * given.
	 */
	private String defaultValue="";
	
	
	public SwitchCase(HGridLabel attributes) {
		super(attributes);
		expressionCache=new HashMap();
		constantMap = new HashMap();
		
		conditions = new ArrayList();
	}
	/**
	 * Returns null, with success set false and an error message, when the next transform fails, or
	 * when an exception is caught and an error stream exists; without an error stream the
	 * exception is rethrown as a RuntimeException.
	 */
	public Tuple transform(TupleEntry arguments,int [] inPos, byte[] evBuff , int [] outPos, byte[] outBuff, String lineNo ){
		Tuple result=null;
		
		
		try{
			
			boolean doOperation = false;
			String token="";
			int i;
			// Rules are tried in the order given; the break at the first true condition means
			// later matching rules are never evaluated.
			for(i = 0;i < conditions.size();i++){
				Object [] sideTreeValue = (Object []) conditions.get(i);
				BoolExpressionTree bet = (BoolExpressionTree)sideTreeValue[0];
				
				
				if( bet.evaluateTree(bet,arguments,evBuff,fieldNames,expressionCache) ){
					String valueType = (String)sideTreeValue[1];
				
					doOperation = true;
					if( valueType.equals("C") ) {
						ExpressionTree et = (ExpressionTree)sideTreeValue[2];
						token = ExpressionTree.evaluateTree(et, arguments) + "";
					}else if( valueType.equals("F") ){
						token = computeFieldValue(arguments, (String)sideTreeValue[2]);
					}else if( valueType.equals("K") ){
						// For "K" the rule holds only a key; the output is the decoded text init
						// stored for it, e.g. key "5com_sign000" yields "5,000".
						token = (String)constantMap.get(sideTreeValue[2]);
					}
					break;
				}
			}
			// No condition held, so the default is computed; a "C" default is parsed anew on every
			// such tuple.
			if( !doOperation ){
				token = evaluateDefault(arguments,defaultValue);
							
			}
			
			if(this.nextTransform==null){
				result=new Tuple();
				result.add(token);				
			}else{
				result=this.nextTransform.transform(token, arguments, inPos, evBuff, outPos, outBuff);
				if(result==null){
					this.setSuccess(false);
					this.setErrMessage(nextTransform.getErrMessage());
					
				}
			}
			
		}catch(Exception e){
			this.setSuccess(false);
			if(this.isErrorStreamExist()){
				result=null;
				this.setErrMessage(e.getMessage());
			}else{
				e.printStackTrace();
				throw new RuntimeException(getErrorMessage(e, arguments));
			}
		}
		return result;
	}
	
	/**
	 * parameter is "field,operation,argument". The FieldOperation is looked up under that exact
	 * text, which init pads with a trailing comma when the argument is missing; prepare stores
	 * the default's text as given.
	 */
	private String computeFieldValue(TupleEntry arguments, String parameter) {
		String result = "";
		int idx1=parameter.indexOf(",");
		int idx2=parameter.indexOf(",",idx1+1);
		String fldName;
		
		FieldOperation fo = new FieldOperation();
		
		// Both branches look up the whole parameter text, so the key must match what init or
		// prepare stored character for character.
		if(idx2 > 0){
			fldName = parameter.substring(0, idx1);
			fo = (FieldOperation)constantMap.get(parameter);
		}else{
			fldName = parameter.substring(0, idx1);
			fo = (FieldOperation)constantMap.get(parameter);
		}
		// Codes come from parseFieldOperation; a code outside 0 to 18 leaves the result empty.
		switch( fo.operationType )
		{
			case 0:	result = arguments.getString(Integer.valueOf(fo.fieldIndex)).length() + "";
	      						break;
			case 1:	result = arguments.getString(fo.fieldIndex);
	      						break;
			case 2:		
	      				String [] strVals = fo.argument.split(",");
	      				// The argument "start,length" cuts length characters from start: "3,4" on
	      				// "abcdefgh" gives "defg". When start+length reaches or passes the end,
	      				// everything from start is kept, so "3,4" on "abcdefg" also gives "defg".
	      				// A single number keeps everything from that start.
	      				if( strVals.length > 1 ){
	      					String valueSrc=arguments.getString(fo.fieldIndex);
	      					int startIdx=Integer.parseInt(strVals[0]);
		      				int length=Integer.parseInt(strVals[1]);
		      				if( (startIdx+length) >= valueSrc.length() ){
		      					result = valueSrc.substring(startIdx);
		      				}else{
		      					result = valueSrc.substring(startIdx,startIdx+length);
		      				}
	      				}else{
	      					int startIdx=Integer.parseInt(strVals[0]);
	      					result = arguments.getString(fo.fieldIndex).substring(startIdx);
	      				}
	      				break;
			case 3:		
						// Concat joins with another field's value when the argument named a field,
						// otherwise with the argument text itself.
						if( fo.usesSecondField == 1 ){
							result = arguments.getString(Integer.valueOf(fo.fieldIndex)) + arguments.getString(Integer.valueOf(fo.secondFieldIndex));
						}else{
							result = arguments.getString(Integer.valueOf(fo.fieldIndex)) + fo.argument;
						}
						break;
			case 4:		result = fo.argument + arguments.getString(Integer.valueOf(fo.fieldIndex));
						break;
			case 5:		result = arguments.getString(Integer.valueOf(fo.fieldIndex)) + fo.argument;
						break;
			case 6:		result = arguments.getString(fo.fieldIndex).trim();
						break;
			case 7:		result = arguments.getString(fo.fieldIndex).toUpperCase();
						break;
			case 8:		result = arguments.getString(fo.fieldIndex).toLowerCase();
						break;
			// The argument "pre,post" wraps the value, e.g. "[,]" on "x" gives "[x]".
			case 9:		String [] strVals1 = fo.argument.split(",");
						result = strVals1[0] + arguments.getString(Integer.valueOf(fo.fieldIndex)) + strVals1[1];
						break;
			case 10:{
				String [] vals = fo.argument.split(",");
					// The argument is "length,pad"; "5,0" on "42" prepends "0" three times, giving
					// "00042", and a value already at or above length comes back unchanged.
					int len = Integer.parseInt(vals[0]);
					String value = arguments.getString(fo.fieldIndex);
					result = value;
					// one pad string per missing character of the original value
					for(int padLen = value.length(); padLen < len; padLen++){
						result = vals[1] + result;
					}
					break;
			}
			case 11:{
				String [] vals = fo.argument.split(",");
					int len = Integer.parseInt(vals[0]);
					String value = arguments.getString(fo.fieldIndex);
					result = value;
					// one pad string per missing character of the original value
					for(int padLen = value.length(); padLen < len; padLen++){
						result = result + vals[1];
					}
					break;
			}
			case 12:{
				String [] vals = fo.argument.split(",");
					String value = arguments.getString(fo.fieldIndex);
					String search = vals[0];
					String replacement = vals[1];
					// The argument text \s stands for a single space, so a space can be searched
					// for or inserted; replace substitutes every literal occurrence, not a
					// pattern.
					if( search.equals("\\s") ){
						search = " ";
					}
					if( replacement.equals("\\s") ){
						replacement = " ";
					}
					result = value.replace(search, replacement);
					break;
			}
			case 13:	{
				// The argument is set as the cipher parameter on every call, since all rules using
				// this operation share one helper instance.
				if( aesEncryptor == null ){
					aesEncryptor = new EncryptAes256(new HGridLabel(""));
				}
		      			
					aesEncryptor.setParameter(fo.argument);					
					String val = arguments.getString(fo.fieldIndex);
					result = aesEncryptor.encrypt(val);
					break;
			}
			case 14:	{
				if( asciiEncryptor == null ){
					asciiEncryptor = new EncryptAscii(new HGridLabel(""));
				}
		      			
				asciiEncryptor.setParameter(fo.argument);					
				String val = arguments.getString(fo.fieldIndex);
				result = asciiEncryptor.encrypt(val);
				break;
			}
			case 15:	{
				if( alphanumEncryptor == null ){
					alphanumEncryptor = new EncryptAlphanum(new HGridLabel(""));
				}
		      			
					alphanumEncryptor.setParameter(fo.argument);					
					String val = arguments.getString(fo.fieldIndex);
					result = alphanumEncryptor.encrypt(val);
					break;
			}
			case 16:	{
				if( aesDecryptor == null ){
					aesDecryptor = new DecryptAes256(new HGridLabel(""));
				}
		      			
					aesDecryptor.setParameter(fo.argument);					
					String val = arguments.getString(fo.fieldIndex);
					result = aesDecryptor.decrypt(val);
					break;
			}
			case 17:	{
				if( asciiDecryptor == null ){
					asciiDecryptor = new DecryptAscii(new HGridLabel(""));
				}
		      			
				asciiDecryptor.setParameter(fo.argument);					
				String val = arguments.getString(fo.fieldIndex);
				result = asciiDecryptor.decrypt(val);
				break;
			}
			case 18:	{
				if( alphanumDecryptor == null ){
					alphanumDecryptor = new DecryptAlphanum(new HGridLabel(""));
				}
		      			
					alphanumDecryptor.setParameter(fo.argument);					
					String val = arguments.getString(fo.fieldIndex);
					result = alphanumDecryptor.decrypt(val);
					break;
			}
		}
		return result;
	}
	
	/**
	 * Expects fieldNames to be set already, as prepare does before calling this. Each
	 * ";"-separated rule is "condition,type,value..."; because the rule is split at commas, the
	 * condition itself cannot contain a comma, and its operands are separated by spaces instead.
	 */
	public void init(String param) {
		
		String [] rules=param.split(";");
		Object [] sideTree;

		for(int i=0; i<rules.length; i++){
			String [] paramArray = rules[i].split(",");
			sideTree = new Object[3];
			BoolTreeElement boolElement=new BoolTreeElement(paramArray[0]);
			sideTree[0] = BoolExpressionTree.createExpTree(boolElement.getOpr(),boolElement.getLeft(),boolElement.getRight(),expressionCache, fieldNames);
			
			sideTree[1] = paramArray[1];
			
			if(paramArray[1].equals("C")){
				TreeElement tElem = new TreeElement(paramArray[2]);
				sideTree[2] = ExpressionTree.createExpressionTree(tElem.getOpr(),tElem.getLeft(),tElem.getRight());
			}else{
				// The value parts are rejoined with commas, undoing the split, so
				// "name,Substring,3,4" is kept whole as the value text.
				String value = "";
				for(int j=2;j<paramArray.length;j++){
					if(value.equals("")){
						value = paramArray[j];
					}else{
						value = value + "," + paramArray[j];
					}
				}
				sideTree[2] = value;
				if(paramArray[1].equals("F")){
					String [] paramArray2 = value.split(",");
					
					// A field with an operation but no argument, e.g. "name,Upper", gets a
					// trailing comma, and the padded text becomes both the stored key and the
					// rule's value so transform finds it; a bare "name" becomes "name," and parses
					// as Value.
					if( paramArray2.length < 3){
						value = value + ",";
						sideTree[2] = value;
					}
					
					FieldOperation fo = parseFieldOperation(value);
					constantMap.put(value,fo);
				}else{
					
				// For "K" the raw text is the key and its decoded form is the stored value.
				constantMap.put(value, decodeCondition(value));
				}
			}
			
			conditions.add(sideTree);

			
		}

		
		
	}
	/**
	 * The parameter is the default text "type,rest": key is the type and param the rest rejoined.
	 * For "F" the rest is taken by substring so it equals the key prepare stored, for "K" param is
	 * looked up as prepare stored it, and any other type yields an empty string.
	 */
	private String evaluateDefault(TupleEntry arguments, String parameter){
		String result = "";
		String[] params=parameter.split(",");
		String key=params[0];
		String param="";
		
		for(int i=1;i<params.length;i++){
			if(param.equals("")){
				param = params[i];
			}else{
				param = param + "," + params[i];
			}
		}
		
		
		if(key.equals("C")){
			TreeElement tElem = new TreeElement(param);
			ExpressionTree tree=ExpressionTree.createExpressionTree(tElem.getOpr(),tElem.getLeft(),tElem.getRight());
			result = ExpressionTree.evaluateTree(tree, arguments) + "";
		}else if(key.equals("F")){
			
			String value = parameter.substring(parameter.indexOf(",")+1);
			
			result = computeFieldValue(arguments, value);
		}else if(key.equals("K")){
			
			result=(String)constantMap.get(param);
		}
		return result;
	}
	
	 /**
	  * Turns placeholder words back into the characters they stand for, e.g. "com_sign" into ","
	  * and "sps_sign" into a space, so constant text can carry characters such as "," and ":" that
	  * the parameter splitting would otherwise cut. Null becomes an empty string, each replace
	  * acts on every occurrence, and both "str_sign" and "star_sign" give "*".
	  */
	 public static String decodeCondition(String pConditionText)  {  
		String conditionText = pConditionText;
	
		  if( conditionText == null ){
			  conditionText = "";
		  }
		  if (conditionText.contains("dlr_sign")) {  
			  conditionText = conditionText.replace("dlr_sign", "$");   
		  }
		  
		  if (conditionText.contains("eql_sign")) {  
			  conditionText = conditionText.replace("eql_sign", "=");   
		  }
		  
		  if (conditionText.contains("str_sign")) {  
			  conditionText = conditionText.replace("str_sign", "*");   
		  }
		  		  
		  if (conditionText.contains("hek_sign")) {  
			  conditionText = conditionText.replace("hek_sign", "#");   
		  }
		  
		  if (conditionText.contains("ksb_sign")) {  
			  conditionText = conditionText.replace("ksb_sign", "[");   
		  }  
		  if (conditionText.contains("kst_sign")) {  
			  conditionText = conditionText.replace("kst_sign", "]");   
		  }
		  if (conditionText.contains("kkb_sign")) {  
			  conditionText = conditionText.replace("kkb_sign", "{");   
		  }  		  
		  if (conditionText.contains("kkt_sign")) {  
			  conditionText = conditionText.replace("kkt_sign", "}");   
		  }  		  
		  if (conditionText.contains("pcs_sign")) {  
			  conditionText = conditionText.replace("pcs_sign", "%");   
		  }  
		  if (conditionText.contains("com_sign")) {  
			  conditionText = conditionText.replace("com_sign", ",");   
		  }  		  
		  if (conditionText.contains("ecx_sign")) {  
			  conditionText = conditionText.replace("ecx_sign", "!");   
		  }  
		  if (conditionText.contains("pip_sign")) {  
			  conditionText = conditionText.replace("pip_sign", "|");   
		  }

		  if (conditionText.contains("cap_sign")) {  
			  conditionText = conditionText.replace("cap_sign", "^");   
		  }		  		  
		  if (conditionText.contains("slh_sign")) {  
			  conditionText = conditionText.replace("slh_sign", "/");   
		  }  		  
		  if (conditionText.contains("obr_sign")) {  
			  conditionText = conditionText.replace("obr_sign", "(");   
		  }  		  
		  if (conditionText.contains("cbr_sign")) {  
			  conditionText = conditionText.replace("cbr_sign", ")");   
		  }  
		  if (conditionText.contains("sps_sign")) {  
			  conditionText = conditionText.replace("sps_sign", " ");   
		  }  
		  
		  if (conditionText.contains("lt_sign")) {  
			  conditionText = conditionText.replace("lt_sign", "<");   
		  }  
		  if (conditionText.contains("gt_sign")) {  
			  conditionText = conditionText.replace("gt_sign", ">");   
		  } 
		  
		  if (conditionText.contains("at_sign")) {  
			  conditionText = conditionText.replace("at_sign", "@");   
		  }
		  
		  if (conditionText.contains("til_sign")) {  
			  conditionText = conditionText.replace("til_sign", "~");   
		  }		  
		  if (conditionText.contains("ptk_sign")) {  
			  conditionText = conditionText.replace("ptk_sign", "'");   
		  }  		  
		  if (conditionText.contains("ttk_sign")) {  
			  conditionText = conditionText.replace("ttk_sign", ".");   
		  }  		  
		  if (conditionText.contains("dpt_sign")) {  
			  conditionText = conditionText.replace("dpt_sign", ":");   
		  }  
		  if (conditionText.contains("que_sign")) {  
			  conditionText = conditionText.replace("que_sign", "?");   
		  }  		  
		  if (conditionText.contains("amp_sign")) {  
			  conditionText = conditionText.replace("amp_sign", "&");   
		  }  		  
		  if (conditionText.contains("plus_sign")) {  
			  conditionText = conditionText.replace("plus_sign", "+");   
		  }  
		  if (conditionText.contains("min_sign")) {  
			  conditionText = conditionText.replace("min_sign", "-");   
		  } 
		  
		  if (conditionText.contains("star_sign")) {  
			  conditionText = conditionText.replace("star_sign", "*");   
		  }
		  
		  if (conditionText.contains("dblquote_sign")) {  
			  conditionText = conditionText.replace("dblquote_sign", "\"");   
		  }		  		  

		  
		  return conditionText ;  
	  } 
	
	/**
	 * Parses "field,operation,argument"; the argument is everything after the second comma, so
	 * "name,Substring,3,4" gives "3,4". The field index is that of the first name matching after
	 * trimming, falling back to 0 when none matches, and a missing or unrecognised operation
	 * becomes Value.
	 */
	private FieldOperation parseFieldOperation(String param) {
		FieldOperation fo = new FieldOperation();
		String[] params = param.split(",");
		String key = params[0];
		String operation = "Value";
		if( params.length > 1) operation = params[1].trim();
		String valueArgument = "";
		if( params.length > 2 ) valueArgument = param.substring(param.indexOf(",", param.indexOf(",")+1)+1);
		int idx = 0;
		for(int i=0;i<fieldNames.length;i++){
			if(key.trim().equals(fieldNames[i].trim())){
				idx = i;
				break;
			}
		}
		fo.fieldIndex = idx;
		int operationType=0;
		if( operation.equalsIgnoreCase("Length") ){
			operationType = 0;
		}else if( operation.equalsIgnoreCase("Value") ){
			operationType = 1;
		}else if( operation.equalsIgnoreCase("Substring") ){
			operationType = 2;
		}else if( operation.equalsIgnoreCase("Concat") ){
			operationType = 3;
		}else if( operation.equalsIgnoreCase("Prefix") ){
			operationType = 4;
		}else if( operation.equalsIgnoreCase("Postfix") ){
			operationType = 5;
		}else if( operation.equalsIgnoreCase("Trim") ){
			operationType = 6;
		}else if( operation.equalsIgnoreCase("Upper") ){
			operationType = 7;
		}else if( operation.equalsIgnoreCase("Lower") ){
			operationType = 8;
		}else if( operation.equalsIgnoreCase("PrefixAndPostfix") ){
			operationType = 9;
		}else if( operation.equalsIgnoreCase("LPad") ){
			operationType = 10;
		}else if( operation.equalsIgnoreCase("RPad") ){
			operationType = 11;
		}else if( operation.equalsIgnoreCase("ReplaceText") ){
			operationType = 12;
		}else if( operation.equalsIgnoreCase("enc_aes256") ){
			operationType = 13;
		}else if( operation.equalsIgnoreCase("enc_fp_aes256_ascii") ){
			operationType = 14;
		}else if( operation.equalsIgnoreCase("enc_fp_aes256_alphanum") ){
			operationType = 15;
		}else if( operation.equalsIgnoreCase("dec_aes256") ){
			operationType = 16;
		}else if( operation.equalsIgnoreCase("dec_fp_aes256_ascii") ){
			operationType = 17;
		}else if( operation.equalsIgnoreCase("dec_fp_aes256_alphanum") ){
			operationType = 18;
		}else{
			operationType = 1;
		}
		fo.operationType = operationType;
		// The argument is decoded and stripped of double quotes, while the second-field check
		// below compares the undecoded text against the field names.
		fo.argument = Constanta.decodeSymbool(valueArgument);
		fo.argument = fo.argument.replace("\"", "");
		//Check whether the argument names a second field (used by Concat)
		int exist = 0;
		for(int i=0;i<this.fieldNames.length;i++){
			if(fieldNames[i].trim().equals(valueArgument.trim())){
				exist = 1;
				break;
			}
		}
		// When the argument names a field, as in "first,Concat,last", Concat joins the two field
		// values instead of appending the argument text.
		if( exist == 1  ){
			int idx2 = 0;
			for(int i=0;i<fieldNames.length;i++){
				if(valueArgument.trim().equals(fieldNames[i].trim())){
					idx2 = i;
					fo.usesSecondField = 1;
					fo.secondFieldIndex = idx2;
					break;
				}
			}
		}else{
			fo.usesSecondField = 0;
		}
		return fo;		
	}
	/**
	 * Empties the rules and lookup maps, so prepare has to build them again before this instance
	 * transforms more tuples.
	 */
	@Override
	public void cleanup() {
		expressionCache.clear();
		constantMap.clear();
		conditions.clear();
		
	}
	/**
	 * Field names come from the argument Fields' text with quotes removed, split at commas, and
	 * are compared trimmed elsewhere. The inherited parameter is "rules:default", so a ":" inside
	 * either part has to be written as a placeholder.
	 */
	public void prepare(FlowProcess flowProcess, OperationCall operationCall,int[] i_inBytePos, byte[] i_evB, int[] i_outBytePos, byte[] i_outB) {
		Fields fieldDeclaration = operationCall.getArgumentFields(); 
		this.fieldNames = fieldDeclaration.toString().replace("'","").split(",");
		String[] parameters = parameter.split(":");
		condition=parameters[0];
		if(parameters.length>1){
			defaultValue=parameters[1];
		}
		init(condition);
		
		// parse default parameter
		String[] defaultParams=defaultValue.split(",");
		if( defaultParams[0].trim().equals("K") ) {
			if( defaultParams.length > 1 ) constantMap.put(defaultParams[1], decodeCondition(defaultParams[1]));
			else constantMap.put("", "");
		}
		if( defaultParams[0].trim().equals("F")){
			String value = defaultValue.substring(defaultValue.indexOf(",")+1);
			FieldOperation fo = parseFieldOperation(value);
			constantMap.put(value, fo);
		}else if( defaultParams.length > 3  ) {
			constantMap.put(defaultParams[3], decodeCondition(defaultParams[3]));
		}else{
			constantMap.put("", "");
		}
	}
	/**
	 * Builds an instance through the given constructor, printing and rethrowing any reflection
	 * failure as an unchecked RuntimeException so callers need no checked handling.
	 */
	public static Object createObject(Constructor constructor,Object[] arguments){
		Object object = null;
		try {
		object=constructor.newInstance(arguments);
		return(object);
		}catch(InstantiationException e){
			e.printStackTrace();
			throw new RuntimeException(e);
		 }catch(IllegalAccessException ex){
			System.out.println(ex);
			throw new RuntimeException(ex);
		 }catch(IllegalArgumentException ex){
			ex.printStackTrace();
			throw new RuntimeException(ex);
		 }catch(InvocationTargetException ex){
		    ex.printStackTrace();
		    throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Parsed form of one "F" value, built once by parseFieldOperation and read per tuple by
	 * computeFieldValue.
	 */
	class FieldOperation implements Serializable{
		// 0 = Length, 1 = Value, 2 = Substring, 3 = Concat, 4 = Prefix, 5 = Postfix, 6 = Trim, 7 = Upper, 8 = Lower, 9 = PrefixAndPostfix, 10 = LPad, 11 = RPad, 12 = ReplaceText, 13-18 = encrypt/decrypt
		int operationType; 
		int fieldIndex;
		String argument;
		/**
		 * Set to 1 when the argument text equals a field name, whose position secondFieldIndex
		 * then holds; only Concat reads it.
		 */
		int usesSecondField;
		int secondFieldIndex;
		  
	}
	
}
