/*
 * Replaces text inside one string field value, either everywhere or only within a slice bounded by
 * optional start and end indexes, and passes the result on. prepare must run first. It splits the
 * '#'-separated parameter into search text, replacement, start index and end index, and records
 * whether either side was written as a char(nnn) code. Both transform methods apply the same
 * six-way slice logic to the fields prepare sets. One reads the value from the entry's first
 * compile position; the other takes the value handed over by a previous transform in the chain.
 * The result becomes a one-element Tuple or is handed to nextTransform.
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

public class ReplaceText extends BaseTransform implements Transformation {

	/**
	 * Pieces of the parameter split on '#'; filled by prepare and read only there.
	 */
	private String[] parts = null;
	private String searchText = "";
	private String replacement = "";
	/**
	 * Integer.MAX_VALUE marks the start index as not given. It stays so when parts[2] is absent or
	 * not an integer, which selects the transform branches that treat the start as open.
	 */
	private int startIndex = Integer.MAX_VALUE;
	/**
	 * Same not-given marker for the end index. A non-negative end is inclusive; a negative one
	 * counts back from the end of the value.
	 */
	private int endIndex = Integer.MAX_VALUE;
	/**
	 * Set by prepare when the search text has the form char(nnn). searchChar then holds nnn, cast
	 * to a char when replacing.
	 */
	private boolean searchIsChar = false;
	private int searchChar = 0;
	/**
	 * Set by prepare when the replacement has the form char(nnn). replaceChar then holds nnn, cast
	 * to a char when replacing.
	 */
	private boolean replaceIsChar = false;
	private int replaceChar = 0;

	public ReplaceText(HGridLabel label) {
		super(label);
	}

	/**
	 * Reads the field at compilePositions[0] as a string and rewrites it according to the search,
	 * replacement and bounds set by prepare; drop is not read. On any exception the instance is
	 * marked unsuccessful. With an error stream, null is returned and the message is recorded;
	 * otherwise a RuntimeException built from the exception and entry is thrown.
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
				// The four flag combinations are exhaustive, so exactly one replacement runs. When
				// only one side is a char code, only the first character of the other side is
				// used. An empty search text throws; an empty replacement removes the character.
				if (searchIsChar && replaceIsChar) {
					res.append(currentRawValue.replace((char) searchChar,
							(char) replaceChar));
				} else if (searchIsChar && !replaceIsChar) {
					res.append(currentRawValue.replace(String.valueOf((char) searchChar),
							replacement.isEmpty() ? "" : replacement.substring(0, 1)));
				} else if (!searchIsChar && replaceIsChar) {
					res.append(currentRawValue.replace(searchText.charAt(0),
							(char) replaceChar));
				}
				if (!searchIsChar && !replaceIsChar) {
					res.append(currentRawValue.replace(searchText, replacement));
				}
			} else if (startIndex == Integer.MAX_VALUE && endIndex >= 0) {
				int last = endIndex;
				if (last >= currentRawValue.length()) {
					last = currentRawValue.length() - 1;
				}
				// Exceptions inside this block, such as charAt on an empty search text, are caught
				// here. Only this piece is then left out of the result, and the suffix below is
				// still appended.
				try {
					String str = currentRawValue.substring(0, last + 1);
					if (searchIsChar && replaceIsChar) {
						res.append(str.replace((char) searchChar,
								(char) replaceChar));
					} else if (searchIsChar && !replaceIsChar) {
						res.append(str.replace(String.valueOf((char) searchChar),
								replacement.isEmpty() ? "" : replacement.substring(0, 1)));
					} else if (!searchIsChar && replaceIsChar) {
						res.append(str.replace(searchText.charAt(0),
								(char) replaceChar));
					}
					if (!searchIsChar && !replaceIsChar) {
						res.append(str.replace(searchText, replacement));
					}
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
						String str = currentRawValue.substring(0, last);
						if (searchIsChar && replaceIsChar) {
							res.append(str.replace((char) searchChar,
									(char) replaceChar));
						} else if (searchIsChar && !replaceIsChar) {
							res.append(str.replace(String.valueOf((char) searchChar),
									replacement.isEmpty() ? "" : replacement.substring(0, 1)));
						} else if (!searchIsChar && replaceIsChar) {
							res.append(str.replace(searchText.charAt(0),
									(char) replaceChar));
						}
						if (!searchIsChar && !replaceIsChar) {
							res.append(str.replace(searchText, replacement));
						}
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
					String str = currentRawValue.substring(first, last);
					if (searchIsChar && replaceIsChar) {
						res.append(str.replace((char) searchChar,
								(char) replaceChar));
					} else if (searchIsChar && !replaceIsChar) {
						res.append(str.replace(String.valueOf((char) searchChar),
								replacement.isEmpty() ? "" : replacement.substring(0, 1)));
					} else if (!searchIsChar && replaceIsChar) {
						res.append(str.replace(searchText.charAt(0),
								(char) replaceChar));
					}
					if (!searchIsChar && !replaceIsChar) {
						res.append(str.replace(searchText, replacement));
					}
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
						String str = currentRawValue.substring(first, last);
						if (searchIsChar && replaceIsChar) {
							res.append(str.replace((char) searchChar,
									(char) replaceChar));
						} else if (searchIsChar && !replaceIsChar) {
							res.append(str.replace(String.valueOf((char) searchChar),
									replacement.isEmpty() ? "" : replacement.substring(0, 1)));
						} else if (!searchIsChar && replaceIsChar) {
							res.append(str.replace(searchText.charAt(0),
									(char) replaceChar));
						}
						if (!searchIsChar && !replaceIsChar) {
							res.append(str.replace(searchText, replacement));
						}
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
				// Only a start beyond the value leaves it unchanged. Otherwise prefix, rewritten
				// middle and suffix are appended in that order.
				if (first > currentRawValue.length()) {
					res.append(currentRawValue);
				} else {
					try {
						res.append(currentRawValue.substring(0, first));
					} catch (Exception e) {
					}
					try {
						String str = currentRawValue.substring(first, last);
						if (searchIsChar && replaceIsChar) {
							res.append(str.replace((char) searchChar,
									(char) replaceChar));
						} else if (searchIsChar && !replaceIsChar) {
							res.append(str.replace(String.valueOf((char) searchChar),
									replacement.isEmpty() ? "" : replacement.substring(0, 1)));
						} else if (!searchIsChar && replaceIsChar) {
							res.append(str.replace(searchText.charAt(0),
									(char) replaceChar));
						}
						if (!searchIsChar && !replaceIsChar) {
							res.append(str.replace(searchText, replacement));
						}
					} catch (Exception e) {
					}
					try {
						res.append(currentRawValue.substring(last));
					} catch (Exception e) {
					}
				}

			}

			// Without a following transform, the rewritten string is the single output value.
			// Otherwise it is handed on as a Comparable, and a null from the next step marks this
			// one failed with that step's message.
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
			// With an error stream, the failure is reported by returning null with the message
			// set. Without one, the exception is rethrown wrapped, with the entry included in the
			// message.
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
	 * Same slice-and-replace logic as the entry-based transform, but the input is the value
	 * produced by the preceding transform, taken through toString. A null c therefore ends in the
	 * outer catch. The message thrown when no error stream exists is built without the entry.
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
				if (searchIsChar && replaceIsChar) {
					res.append(currentRawValue.replace((char) searchChar,
							(char) replaceChar));
				} else if (searchIsChar && !replaceIsChar) {
					res.append(currentRawValue.replace(String.valueOf((char) searchChar),
							replacement.isEmpty() ? "" : replacement.substring(0, 1)));
				} else if (!searchIsChar && replaceIsChar) {
					res.append(currentRawValue.replace(searchText.charAt(0),
							(char) replaceChar));
				}
				if (!searchIsChar && !replaceIsChar) {
					res.append(currentRawValue.replace(searchText, replacement));
				}
			} else if (startIndex == Integer.MAX_VALUE && endIndex >= 0) {
				int last = endIndex;
				if (last >= currentRawValue.length()) {
					last = currentRawValue.length() - 1;
				}
				try {
					String str = currentRawValue.substring(0, last + 1);
					if (searchIsChar && replaceIsChar) {
						res.append(str.replace((char) searchChar,
								(char) replaceChar));
					} else if (searchIsChar && !replaceIsChar) {
						res.append(str.replace(String.valueOf((char) searchChar),
								replacement.isEmpty() ? "" : replacement.substring(0, 1)));
					} else if (!searchIsChar && replaceIsChar) {
						res.append(str.replace(searchText.charAt(0),
								(char) replaceChar));
					}
					if (!searchIsChar && !replaceIsChar) {
						res.append(str.replace(searchText, replacement));
					}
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
						String str = currentRawValue.substring(0, last);
						if (searchIsChar && replaceIsChar) {
							res.append(str.replace((char) searchChar,
									(char) replaceChar));
						} else if (searchIsChar && !replaceIsChar) {
							res.append(str.replace(String.valueOf((char) searchChar),
									replacement.isEmpty() ? "" : replacement.substring(0, 1)));
						} else if (!searchIsChar && replaceIsChar) {
							res.append(str.replace(searchText.charAt(0),
									(char) replaceChar));
						}
						if (!searchIsChar && !replaceIsChar) {
							res.append(str.replace(searchText, replacement));
						}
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
					String str = currentRawValue.substring(first, last);
					if (searchIsChar && replaceIsChar) {
						res.append(str.replace((char) searchChar,
								(char) replaceChar));
					} else if (searchIsChar && !replaceIsChar) {
						res.append(str.replace(String.valueOf((char) searchChar),
								replacement.isEmpty() ? "" : replacement.substring(0, 1)));
					} else if (!searchIsChar && replaceIsChar) {
						res.append(str.replace(searchText.charAt(0),
								(char) replaceChar));
					}
					if (!searchIsChar && !replaceIsChar) {
						res.append(str.replace(searchText, replacement));
					}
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
						String str = currentRawValue.substring(first, last);
						if (searchIsChar && replaceIsChar) {
							res.append(str.replace((char) searchChar,
									(char) replaceChar));
						} else if (searchIsChar && !replaceIsChar) {
							res.append(str.replace(String.valueOf((char) searchChar),
									replacement.isEmpty() ? "" : replacement.substring(0, 1)));
						} else if (!searchIsChar && replaceIsChar) {
							res.append(str.replace(searchText.charAt(0),
									(char) replaceChar));
						}
						if (!searchIsChar && !replaceIsChar) {
							res.append(str.replace(searchText, replacement));
						}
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
						String str = currentRawValue.substring(first, last);
						if (searchIsChar && replaceIsChar) {
							res.append(str.replace((char) searchChar,
									(char) replaceChar));
						} else if (searchIsChar && !replaceIsChar) {
							res.append(str.replace(String.valueOf((char) searchChar),
									replacement.isEmpty() ? "" : replacement.substring(0, 1)));
						} else if (!searchIsChar && replaceIsChar) {
							res.append(str.replace(searchText.charAt(0),
									(char) replaceChar));
						}
						if (!searchIsChar && !replaceIsChar) {
							res.append(str.replace(searchText, replacement));
						}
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
	 * Parses the parameter into the fields both transform methods read, so it has to run before
	 * either of them. The form is search#replacement#start#end. String.split drops trailing empty
	 * pieces, so "a#" yields only the search text and the replacement stays empty. A char(nnn)
	 * whose closing parenthesis is missing, or whose code is not an integer, makes prepare throw.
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
		// The prefix check is case-insensitive and needs at least one character after "char(". The
		// code is the text between the first '(' and the first ')', so "char(9)" gives searchChar
		// 9.
		if (tmp.length() > 5 && tmp.substring(0, 5).equalsIgnoreCase("char(")) {
			this.searchIsChar = true;
			int first = tmp.indexOf("(");
			int last = tmp.indexOf(")");
			if (first >= 0 && last >= 0) {
				searchChar = Integer.parseInt(tmp.substring(first + 1, last));
			} else {
				throw new RuntimeException("invalid expression :'" + tmp + "'");
			}
		} else {
			// to replace \s search charter
			if (searchText.contains("\\")) {
				// Only the two-character sequence backslash-s becomes a space; other backslash
				// sequences pass unchanged to Constanta.getDelimiter.
				searchText = searchText.replace("\\s", " ");
			}
			
			// search delimiter 
			this.searchText = Constanta.getDelimiter(this.searchText);
		}

		// ###### Special character, char(nnn)
		tmp = replacement.trim();
		// Tested on the replacement as decoded at the top of prepare, so a char(nnn) replacement
		// is recognised the same way as the search one.
		if (tmp.length() > 5 && tmp.substring(0, 5).equalsIgnoreCase("char(")) {
			this.replaceIsChar = true;
			int first = tmp.indexOf("(");
			int last = tmp.indexOf(")");
			if (first >= 0 && last >= 0) {
				replaceChar = Integer.parseInt(tmp.substring(first + 1, last));
			} else {
				throw new RuntimeException("invalid expression :'" + tmp + "'");
			}
		} else {
			// In text mode the replacement is read again from parts[1], overwriting the value
			// decoded above. An exact backslash-s gives a single space; anything else is decoded
			// again. Backslash-s sequences and the delimiter lookup are then applied.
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
			
			// replacement delimiter
			this.replacement = Constanta.getDelimiter(this.replacement);
		}

		// Indexes that are absent or not integers are ignored. They keep Integer.MAX_VALUE, which
		// selects the open-ended branches in transform.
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
	 * Standalone check: builds a line from a few char codes and prints it raw and with code 191
	 * turned into '?'. It then appends the line to special_char.txt in the working directory,
	 * printing the stack trace if writing fails.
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
