/*
 * Holds shared integer codes for data types, comparison kinds and logical joins, along with
 * one-character operator symbols. It also has helpers that turn configuration text into literal
 * characters and regex patterns. decodeSymbool replaces word tokens with symbols, getSplitter
 * escapes a single symbol so String.split treats it literally, and getDelimiter maps escaped forms
 * back to literal characters. Transforms call decodeSymbool first, then getSplitter or
 * getDelimiter.
 */
package cascading.solusi247.utility;

public class Constanta	
{
	/**
	 * Type codes run from 0 to 9.
	 */
	public static final int STRING = 0;
	public static final int BYTE = 1;
	public static final int SHORT = 2;
	public static final int INT = 3;
	public static final int LONG = 4;
	public static final int FLOAT = 5;
	public static final int DOUBLE = 6;
	public static final int DATE = 7;
	public static final int TIMESTAMP = 8;  
	public static final int OBJECT = 9;
	
	/**
	 * Comparison codes run from 0 to 20; NOTLIKE is the only one with no operator symbol below.
	 */
	public static final int EQUAL=0;
	public static final int NOTEQUAL=1;
	public static final int LESS=2;
	public static final int LESSOREQUAL=3;
	public static final int GREATER=4;
	public static final int GREATEROREQUAL=5;
	public static final int ISNULL=6;
	public static final int ISNOTNULL=7;
	public static final int LIKE=8;
	public static final int NOTLIKE=9;
	public static final int STARTWITH=10;
	public static final int ENDWITH=11;
	public static final int ISNUMBER=12;
	public static final int ISNOTNUMBER=13;
	public static final int ISALPHA=14;
	public static final int ISNOTALPHA=15;
	public static final int INLIST=16;
	public static final int CONTAINLIST=17;
	public static final int ISDATE=18;
	public static final int MATCHPATTERN=19;
	public static final int ISLETER=20;		
	
	/**
	 * Codes for joining conditions.
	 */
	public static final int OR = 0;
	public static final int AND = 1;
	
	public static final String OPR_EQUAL = "=";
	public static final String OPR_NOTEQUAL = "#";
	public static final String OPR_LESS = "[";
	public static final String OPR_LESSOREQUAL = "{";
	public static final String OPR_GREATER = "]";
	public static final String OPR_GREATEROREQUAL = "}";
	public static final String OPR_ISNULL = "/";
	public static final String OPR_ISNOTNULL = "'";
	public static final String OPR_LIKE = "%";
	public static final String OPR_STARTWITH = "$";
	public static final String OPR_ENDWITH = "@";
	public static final String OPR_ISNUMBER = "\u00d2";
	public static final String OPR_ISNOTNUMBER = "\u00d3";
	public static final String OPR_INLIST = "\u00d4";
	public static final String OPR_CONTAINLIST = "\u00d5";
	public static final String OPR_ISDATE = "\u00d6";
	public static final String OPR_MATCHPATTERN = "\u00d7";
	public static final String OPR_ISLETER = "\u00d8";
	
	public static final String OPR_AND = "&";
	public static final String OPR_OR = "|";
	public static final String OPR_XOR  = "^";
	public static final String OPR_NOT = "!";

	/**
	 * Shared mutable value, null until something assigns it; nothing in this class sets it.
	 */
	public static String INFO = null;
	
	public static String decodeSymbool(String name)
	{
		String s = name;
		// Null becomes an empty string, so this method never returns null.
		if(s==null)
			s = "";
		// Each token is checked in this fixed order and every occurrence is replaced. For example,
		// "pip_signcom_sign" becomes "|,". Both "str_sign" and "star_sign" give "*".
		if(s.contains("dlr_sign"))
			s = s.replace("dlr_sign", "$");
		if(s.contains("eql_sign"))
			s = s.replace("eql_sign", "=");
		if(s.contains("str_sign"))
			s = s.replace("str_sign", "*");
		if(s.contains("hek_sign"))
			s = s.replace("hek_sign", "#");
		if(s.contains("ksb_sign"))
			s = s.replace("ksb_sign", "[");
		if(s.contains("kst_sign"))
			s = s.replace("kst_sign", "]");
		if(s.contains("kkb_sign"))
			s = s.replace("kkb_sign", "{");
		if(s.contains("kkt_sign"))
			s = s.replace("kkt_sign", "}");
		if(s.contains("pcs_sign"))
			s = s.replace("pcs_sign", "%");
		if(s.contains("com_sign"))
			s = s.replace("com_sign", ",");
		if(s.contains("ecx_sign"))
			s = s.replace("ecx_sign", "!");
		if(s.contains("pip_sign"))
			s = s.replace("pip_sign", "|");
		if(s.contains("cap_sign"))
			s = s.replace("cap_sign", "^");
		if(s.contains("slh_sign"))
			s = s.replace("slh_sign", "/");
		if(s.contains("bslash_sign"))
			s = s.replace("bslash_sign", "\\");
		if(s.contains("obr_sign"))
			s = s.replace("obr_sign", "(");
		if(s.contains("cbr_sign"))
			s = s.replace("cbr_sign", ")");
		if(s.contains("sps_sign"))
			s = s.replace("sps_sign", " ");
		if(s.contains("lt_sign"))
			s = s.replace("lt_sign", "<");
		if(s.contains("gt_sign"))
			s = s.replace("gt_sign", ">");
		if(s.contains("at_sign"))
			s = s.replace("at_sign", "@");
		if(s.contains("til_sign"))
			s = s.replace("til_sign","~");
		if(s.contains("ptk_sign"))
			s = s.replace("ptk_sign","'");
		if(s.contains("ttk_sign"))
			s = s.replace("ttk_sign",".");
		if(s.contains("dpt_sign"))
			s = s.replace("dpt_sign",":");
		if(s.contains("que_sign"))
			s = s.replace("que_sign","?");
		if(s.contains("amp_sign"))
			s = s.replace("amp_sign","&");
		if(s.contains("plus_sign"))
			s = s.replace("plus_sign","+");
		if(s.contains("min_sign"))
			s = s.replace("min_sign","-");
		if(s.contains("star_sign"))
			s = s.replace("star_sign","*");
		if(s.contains("smc_sign"))
			s = s.replace("smc_sign", ";");
		if(s.contains("dblquote_sign"))
			s = s.replace("dblquote_sign", "\"");
		
		return s;
	}
	
	public static String getSplitter(String splitter)
	{
		String split = splitter;
		// Single-character regex metacharacters are escaped. For example, "|" becomes "\\|", so
		// "a|b" splits into two parts instead of on an empty alternation. A space becomes "\\s",
		// which matches any one whitespace character. Any other input, including multi-character
		// patterns, is returned unchanged, and null input throws NullPointerException.
		if(splitter.equals("|"))
			split = "\\|";
		else if(splitter.equals("."))
			split = "\\.";
		else if(splitter.equals("?"))
			split = "\\?";
		else if(splitter.equals("^"))
			split = "\\^";
		else if(splitter.equals(" "))
			split = "\\s";
		else if(splitter.equals("\t"))
			split = "\\t";
		else if(splitter.equals("["))
			split = "\\[";
		else if(splitter.equals("]"))
			split = "\\]";
		else if(splitter.equals("\\"))
			split = "\\\\";
		else if(splitter.equals("*"))
			split = "\\*";
		else if(splitter.equals("$"))
			split = "\\$";
		else if(splitter.equals("*"))
			split = "\\*";
		else if(splitter.equals("("))
			split = "\\(";
		else if(splitter.equals(")"))
			split = "\\)";
		else if(splitter.equals("+"))
			split = "\\+";
		
		return split;
	}
	
	public static String getDelimiter(String split)
	{
		String splitter = split;
		// Maps escaped forms back to literal characters and also handles "\\n" and "\\r".
		// Unmatched input, such as a plain ",", passes through unchanged.
		if(split.equals("\\|"))
			splitter="|";
		else if(split.equals("\\."))
			splitter = ".";
		else if(split.equals("\\?"))
			splitter = "?";
		else if(split.equals("\\^"))
			splitter = "^";
		else if(split.equals("\\s"))
			splitter = " ";
		else if(split.equals("\\t"))
			splitter = "\t";
		else if(split.equals("\\n"))
			splitter = "\n";
		else if(split.equals("\\r"))
			splitter = "\r";
		else if(split.equals("\\["))
			splitter = "[";
		else if(split.equals("\\]"))
			splitter = "]";
		else if(split.equals("\\\\"))
			splitter = "\\";
		else if(split.equals("\\*"))
			splitter = "*";
		else if(split.equals("\\$"))
			splitter = "$";
		else if(split.equals("\\*"))
			splitter = "*";
		else if(split.equals("\\("))
			splitter = "(";
		else if(split.equals("\\)"))
			splitter = ")";
		else if(split.equals("\\+"))
			splitter = "+";
		
		return splitter;
	}
}
