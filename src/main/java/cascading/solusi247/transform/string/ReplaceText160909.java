/*
 * Replaces text in one string field value, either everywhere or only within a slice bounded by
 * optional start and end indexes, and passes the result on. prepare must run before the two
 * transform methods; it splits the '#'-separated parameter into search, replacement and indexes.
 * Only the search side can be a char(nnn) code, and then only the first character of the
 * replacement is used. In that mode prepare returns before reading the index pieces, so both
 * indexes stay unset and only the whole-value branch runs. The transforms differ only in where the
 * input value comes from.
 */
package cascading.solusi247.transform.string;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.io.FileWriter;
import java.io.IOException;

public class ReplaceText160909 extends BaseTransform implements Transformation {

	private String[] parts = null;
	private String searchText = "";
	private String replacement = "";
	/**
	 * Integer.MAX_VALUE means not given. Only text mode can change these, because prepare returns
	 * early in char mode.
	 */
	private int startIndex = Integer.MAX_VALUE;
	private int endIndex = Integer.MAX_VALUE;
	/**
	 * True when the search parameter has the form char(nnn); searchChar then holds nnn.
	 */
	private boolean searchIsChar = false;
	private int searchChar = 0;

	public ReplaceText160909(HGridLabel label) {
		super(label);
	}

	/**
	 * Reads the field at compilePositions[0] as a string; drop is not read. A failure marks the
	 * instance unsuccessful. It then returns null when an error stream exists; otherwise it throws
	 * a wrapped exception whose message includes the entry.
	 */
	@Override
	public Tuple transform(TupleEntry entry, int[] compilePositions,
			byte[] typeRuntime, int[] returnFields, byte[] returnFieldTypes,
			String drop) {
		Tuple tuple = null;
		String currentRawValue = null;
		try {
			currentRawValue = entry.getString(compilePositions[0]);
			StringBuilder res = new StringBuilder();
			// transform
			if (startIndex == Integer.MAX_VALUE
					&& endIndex == Integer.MAX_VALUE) {
				// Char mode uses only the first character of the replacement. An empty replacement
				// removes the character.
				if (!searchIsChar) {
					res.append(currentRawValue.replace(searchText, replacement));
				} else {
					res.append(currentRawValue.replace(String.valueOf((char) searchChar),
							replacement.isEmpty() ? "" : replacement.substring(0, 1)));
				}
			} else if (startIndex == Integer.MAX_VALUE && endIndex >= 0) {
				int last = endIndex;
				if (last >= currentRawValue.length()) {
					last = currentRawValue.length() - 1;
				}
				// An exception in this piece is caught, so the remaining piece is still appended.
				try {
					res.append(currentRawValue.substring(0, last + 1)
							.replace(searchText, replacement));
				} catch (Exception e) {
				}
				try {
					res.append(currentRawValue.substring(last + 1));
				} catch (Exception e) {
				}
			} else if (startIndex == Integer.MAX_VALUE && endIndex < 0) {
				// A negative end keeps that many trailing characters untouched. When last is 0 or
				// below, the value is copied unchanged.
				int last = currentRawValue.length() + endIndex;
				if (last > 0) {
					try {
						res.append(currentRawValue.substring(0, last).replace(
								searchText, replacement));
					} catch (Exception e) {
					}
					try {
						res.append(currentRawValue.substring(last));
					} catch (Exception e) {
					}
				} else {
					res.append(currentRawValue);
				}
			} else if (startIndex >= 0 && endIndex == Integer.MAX_VALUE) {
				// Start alone: the prefix before it is kept and the rest rewritten. A start past
				// the end is clamped to the length, leaving nothing to rewrite.
				int first = startIndex;
				int last = currentRawValue.length();
				if (first > last) {
					first = last;
				}
				try {
					res.append(currentRawValue.substring(0, first));
				} catch (Exception e) {
				}
				try {
					res.append(currentRawValue.substring(first, last).replace(
							searchText, replacement));
				} catch (Exception e) {
				}
			} else if (startIndex < 0 && endIndex == Integer.MAX_VALUE) {
				// A negative start rewrites only the trailing characters it counts; start -2 on
				// "abcdef" rewrites "ef". When first is 0 or less, the value is copied unchanged.
				int first = startIndex + currentRawValue.length();
				int last = currentRawValue.length();
				if (first > 0) {
					if (first > last) {
						first = last;
					}
					try {
						res.append(currentRawValue.substring(0, first));
					} catch (Exception e) {
					}
					try {
						res.append(currentRawValue.substring(first, last)
								.replace(searchText, replacement));
					} catch (Exception e) {
					}
				} else {
					res.append(currentRawValue);
				}
			} else {
				// Both indexes set. A negative start counts from the end, floored at 0. The end
				// becomes exclusive (end plus 1, or length plus end when negative) and is clamped
				// to [first, length]. For "abcdef" with start 1 and end -1, the result is "a" +
				// rewritten "bcde" + "f".
				int first = startIndex < 0 ? Math.max(0, startIndex + currentRawValue.length()) : startIndex;
				int last = endIndex < 0 ? currentRawValue.length() + endIndex : endIndex + 1;
				if (last > currentRawValue.length()) {
					last = currentRawValue.length();
				}
				if (last < first) {
					last = first;
				}
				if (first > currentRawValue.length()) {
					res.append(currentRawValue);
				} else {
					try {
						res.append(currentRawValue.substring(0, first));
					} catch (Exception e) {
					}
					try {
						res.append(currentRawValue.substring(first, last)
								.replace(searchText, replacement));
					} catch (Exception e) {
					}
					try {
						res.append(currentRawValue.substring(last));
					} catch (Exception e) {
					}
				}

			}

			// A null tuple from the next transform marks this step failed with that step's
			// message.
			if (this.nextTransform == null) {
				tuple = new Tuple();
				tuple.add(res.toString());
			} else {
				tuple = this.nextTransform.transform(res.toString(), entry,
						compilePositions, typeRuntime, returnFields,
						returnFieldTypes);
				if (tuple == null) {
					this.setSuccess(false);
					this.setErrMessage(this.nextTransform.getErrMessage());
				}
			}
		} catch (Exception e) {
			this.setSuccess(false);
			if (this.isErrorStreamExist()) {
				this.setErrMessage(e.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e, entry));
			}
		}
		return tuple;
	}

	/**
	 * Same as the entry-based transform, except the input is the previous transform's value via
	 * toString, and the thrown message is built without the entry.
	 */
	@Override
	public Tuple transform(Comparable c, TupleEntry entry,
			int[] compilePositions, byte[] typeRuntime, int[] returnFields,
			byte[] returnFieldTypes) {
		Tuple tuple = null;
		String currentRawValue = null;
		try {
			currentRawValue = c.toString();
			StringBuilder res = new StringBuilder();
			// transform
			if (startIndex == Integer.MAX_VALUE
					&& endIndex == Integer.MAX_VALUE) {
				if (!searchIsChar) {
					res.append(currentRawValue.replace(searchText, replacement));
				} else {
					res.append(currentRawValue.replace(String.valueOf((char) searchChar),
							replacement.isEmpty() ? "" : replacement.substring(0, 1)));
				}
			} else if (startIndex == Integer.MAX_VALUE && endIndex >= 0) {
				int last = endIndex;
				if (last >= currentRawValue.length()) {
					last = currentRawValue.length() - 1;
				}
				try {
					res.append(currentRawValue.substring(0, last + 1)
							.replace(searchText, replacement));
				} catch (Exception e) {
				}
				try {
					res.append(currentRawValue.substring(last + 1));
				} catch (Exception e) {
				}
			} else if (startIndex == Integer.MAX_VALUE && endIndex < 0) {
				int last = currentRawValue.length() + endIndex;
				if (last > 0) {
					try {
						res.append(currentRawValue.substring(0, last).replace(
								searchText, replacement));
					} catch (Exception e) {
					}
					try {
						res.append(currentRawValue.substring(last));
					} catch (Exception e) {
					}
				} else {
					res.append(currentRawValue);
				}
			} else if (startIndex >= 0 && endIndex == Integer.MAX_VALUE) {
				int first = startIndex;
				int last = currentRawValue.length();
				if (first > last) {
					first = last;
				}
				try {
					res.append(currentRawValue.substring(0, first));
				} catch (Exception e) {
				}
				try {
					res.append(currentRawValue.substring(first, last).replace(
							searchText, replacement));
				} catch (Exception e) {
				}
			} else if (startIndex < 0 && endIndex == Integer.MAX_VALUE) {
				int first = startIndex + currentRawValue.length();
				int last = currentRawValue.length();
				if (first > 0) {
					if (first > last) {
						first = last;
					}
					try {
						res.append(currentRawValue.substring(0, first));
					} catch (Exception e) {
					}
					try {
						res.append(currentRawValue.substring(first, last)
								.replace(searchText, replacement));
					} catch (Exception e) {
					}
				} else {
					res.append(currentRawValue);
				}
			} else {
				int first = startIndex < 0 ? Math.max(0, startIndex + currentRawValue.length()) : startIndex;
				int last = endIndex < 0 ? currentRawValue.length() + endIndex : endIndex + 1;
				if (last > currentRawValue.length()) {
					last = currentRawValue.length();
				}
				if (last < first) {
					last = first;
				}
				if (first > currentRawValue.length()) {
					res.append(currentRawValue);
				} else {
					try {
						res.append(currentRawValue.substring(0, first));
					} catch (Exception e) {
					}
					try {
						res.append(currentRawValue.substring(first, last)
								.replace(searchText, replacement));
					} catch (Exception e) {
					}
					try {
						res.append(currentRawValue.substring(last));
					} catch (Exception e) {
					}
				}

			}

			if (this.nextTransform == null) {
				tuple = new Tuple();
				tuple.add(res.toString());
			} else {
				tuple = this.nextTransform.transform(res.toString(), entry,
						compilePositions, typeRuntime, returnFields,
						returnFieldTypes);
				if (tuple == null) {
					this.setSuccess(false);
					this.setErrMessage(this.nextTransform.getErrMessage());
				}
			}
		} catch (Exception e) {
			this.setSuccess(false);
			if (this.isErrorStreamExist()) {
				this.setErrMessage(e.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e));
			}
		}
		return tuple;
	}

	/**
	 * Fills the fields the transform methods read, so it must run before them. The parameter is
	 * search#replacement#start#end, and String.split drops trailing empty pieces, so "a#" leaves
	 * the replacement empty. A char(nnn) search without ')' or with a non-integer code throws.
	 */
	@Override
	public void prepare(FlowProcess process, OperationCall operationCall,
			int[] compilePositions, byte[] typeRuntime, int[] returnFields,
			byte[] returnFieldTypes) {
		this.parts = this.parameter.split("#");
		searchText = decodeSparatorChar(parts[0].trim());
		if (parts.length > 1) {
			replacement = decodeSparatorChar(parts[1].trim());
		}
		// special char, char(nnn)
		String tmp = searchText.trim();
		// The prefix match is case-insensitive and needs a character after "char("; the code lies
		// between the first '(' and the first ')'.
		if (tmp.length() > 5 && tmp.substring(0, 5).equalsIgnoreCase("char(")) {
			this.searchIsChar = true;
			int first = tmp.indexOf("(");
			int last = tmp.indexOf(")");
			if (first >= 0 && last >= 0) {
				searchChar = Integer.parseInt(tmp.substring(first + 1, last));
				// The replacement is re-read from parts[1], so an exact backslash-s becomes a
				// single space; otherwise it is decoded again.
				if (parts.length > 1) {
					if(parts[1].trim().equals("\\s")){
						this.replacement = " ";
					}
					else{
						this.replacement = parts[1].trim();
						this.replacement = decodeSparatorChar(this.replacement);
					}
				}
				
				//to replace \s search charter
				if(replacement.contains("\\s")){
					this.replacement = this.replacement.replace("\\s", " ");
				}
				
				//replacement delimiter
				this.replacement = Constanta.getDelimiter(this.replacement);
				// char mode ignores the start and end index parameters
				return;
			} else {
				throw new RuntimeException("invalid expression :'" + tmp + "'");
			}
		} else {
			
			//to replace \s search charter
			if(searchText.contains("\\")){
				// Only backslash-s sequences become spaces. The search text then goes through the
				// delimiter lookup together with the replacement.
				searchText = searchText.replace("\\s", " ");
			}
			
			if (parts.length > 1) {
				if(parts[1].trim().equals("\\s")){
					this.replacement = " ";
				}
				else{
					this.replacement = parts[1].trim();
					this.replacement = decodeSparatorChar(this.replacement);
				}
			}
			//to replace \s search charter
			if(replacement.contains("\\s")){
				this.replacement = this.replacement.replace("\\s", " ");
			}
			
			// search and replacement delimiter
			this.searchText = Constanta.getDelimiter(this.searchText);
			this.replacement = Constanta.getDelimiter(this.replacement);
		}
		// Missing or non-integer index pieces are ignored, keeping the not-given marker.
		if (parts.length > 2) {
			try {
				this.startIndex = Integer.parseInt(parts[2].trim());
			} catch (Exception e) {
			}
		}
		if (parts.length > 3) {
			try {
				this.endIndex = Integer.parseInt(parts[3].trim());
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Standalone check: prints a line built from a few char codes, raw and with code 191 turned
	 * into '?', then appends it to special_char.txt.
	 */
	public static void main(String[] args) {
		StringBuilder sb = new StringBuilder();
		sb.append("ini_char(191)" + (char) 191);
		sb.append("ini_char(239)" + (char) 239);
		sb.append("ini_char(189)" + (char) 189);
		sb.append("ini_char(160)" + (char) 160);
		sb.append("TEST\n");
		System.out.println(sb.toString());
		System.out.println(sb.toString().replace((char) 191, '?'));
		try{
			FileWriter fw = new FileWriter("special_char.txt", true);
			fw.write(sb.toString());
			fw.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
