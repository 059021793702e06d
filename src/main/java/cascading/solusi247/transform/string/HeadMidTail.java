/*
 * Splits one string field on a regex and returns three parts in a tuple. The head is the first
 * segments up to the start position, the middle is the segments after the start up to the end
 * position, and the tail is the segments after the end position. prepare must run first: it parses
 * the comma-separated parameter into the split regex, the delimiter used to rejoin segments, and
 * the two positions. A negative position counts back from each record's segment count. Both
 * transform overloads run the same computation, and any failure yields a null tuple with success
 * cleared.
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

import java.util.regex.Pattern;

/**
 * Split input string using splitSign
 * then concatenate input field starting with start and ending with end.
 */
public class HeadMidTail extends BaseTransform implements Transformation {
	/**
	 * Compiled by getPattern on the first record and reused for every later record.
	 */
	private Pattern compiledPattern;
	/**
	 * Positions are 1-based segment counts set by prepare. A direction becomes -1 only when its
	 * position is negative, and that position then counts back from each record's segment count.
	 */
	private int startPosition = 1, startDirection = 1, endPosition = 1, endDirection = 1;
	/**
	 * splitRegex is what the data is split on, and delimiter is the text put back between segments
	 * when they are rejoined. The output therefore uses delimiter rather than the text the regex
	 * actually matched.
	 */
	private String splitRegex = "", delimiter = "";

	public HeadMidTail(HGridLabel label) {
		super(label);
	}

	@Override
	public Tuple transform(TupleEntry input, int[] inputIndexes, byte[] inputTypes, int[] outputIndexes, byte[] outputTypes,
			String errMsg) {
		try {
			String data = input.getString(inputIndexes[0]);
			String head, middle, tail;
			
			// Handling di data yg terakhir nya splitSign
			boolean keepEmptyLast = data.substring(data.length() - 1, data.length()).equals(delimiter);

			// Pattern.split drops trailing empty strings, so a negative limit is passed when the
			// input ends with the delimiter to keep an empty last segment counted. Empty or null input fails before this point and
			// ends in the catch with a null result.
			Pattern pattern = getPattern(splitRegex);
			String[] steps = pattern.split(data, keepEmptyLast ? -1 : 0);

			middle = "";
			tail = "";
			String temp = "";

			// Head is the first startPosition segments rejoined, e.g. "a|b|c|d" with start 2 gives
			// "a|b". A start at or past the segment count gives the whole input, and a start of 0
			// gives null.
			if (startDirection > 0) {
				if (startPosition >= steps.length) {
					head = data;
				} else if (startPosition > 0) {
					temp = "";
					for (int i = 0; i < startPosition - 1; i++) {
						temp = temp + steps[i] + delimiter;
					}
					head = temp + steps[startPosition - 1];
				} else {
					head = null;
				}
			} else {
				// This local shadows the field only for the head; the middle and tail code below
				// uses the field and resolves the offset itself. Start -1 on four segments gives
				// 3, so head is "a|b|c". A result of 0 or less gives null.
				int startPosition = this.startPosition + steps.length;
				if (startPosition > 0) {
					if (startPosition >= steps.length) {
						head = data;
					} else {
						temp = "";
						for (int i = 0; i < startPosition - 1; i++) {
							temp = temp + steps[i] + delimiter;
						}
						head = temp + steps[startPosition - 1];
					}
				} else {
					head = null;
				}
			}

			// Middle takes segments from 0-based index start up to index end-1, with end clipped
			// to the segment count. Start 1 and end 3 on "a|b|c|d" give "b|c". An empty or
			// inverted range gives null.
			if((startDirection > 0) && (endDirection > 0)) {
				if (startPosition > (steps.length - 1)) {
					middle = null;
				} else if (startPosition <= 0) {
					middle = null;
				} else if (endPosition <= startPosition) {
						middle = null;
				} else {
					int end = minOf(endPosition, steps.length);

					for (int i = startPosition; i < end - 1; i++) {
						middle = middle + steps[i] + delimiter;
					}
					middle = middle + steps[end - 1];
				}
			} else if((startDirection > 0) && (endDirection < 0)) {
				// End -1 on four segments gives endPos 3, so start 1 yields "b|" from the loop and
				// then "c", giving "b|c". When start is not below endPos, the loop adds nothing
				// and the empty middle becomes null.
				int endPos = endPosition + steps.length;
				if (endPos <= 0) {
					middle = null;
				} else {
					for (int i = startPosition; i < endPos - 1; i++) {
						middle = middle + steps[i] + delimiter;
					}
					if (startPosition < endPos) {
						middle = middle + steps[endPos - 1];
					} else {
						if(middle.equals("")) {
							middle = null;
						}
					}
				}
			} else if((startDirection < 0) && (endDirection > 0)) {
				// Start -3 on four segments resolves to index 1, and with end 3 the middle is
				// "b|c". The end is taken as given and clipped to the segment count.
				int startPos = startPosition + steps.length;
				if (startPos <= 0) {
					middle = null;
				} else {
					if(startPos >= endPosition) {
						middle = null;
					} else {
						int end = minOf(endPosition, steps.length);
						for (int i = startPos; i < end - 1; i++) {
							middle = middle + steps[i] + delimiter;
						}
						middle = middle + steps[end - 1];
					}
				}
			} else if((startDirection < 0) && (endDirection < 0)) {
				// Both ends count back: start -3 and end -1 on four segments give indexes 1 and 3,
				// so middle is "b|c". If either resolves to 0 or less, the middle is null.
				int startPos = startPosition + steps.length;
				int endPos = endPosition + steps.length;
				if ((startPos > 0) && (endPos > 0)) {
					if(startPos >= endPos) {
						middle = null;
					} else {
						for (int i = startPos; i < endPos - 1; i++) {
							middle = middle + steps[i] + delimiter;
						}
						middle = middle + steps[endPos - 1];
					}
				} else {
					middle = null;
				}
			}
			
			// Tail is every segment after the end position: end 1 on "a|b|c|d" gives "b|c|d". An
			// end at or past the segment count gives null.
			if (endDirection > 0) {
				if (endPosition >= steps.length) {
					tail = null;
				} else {
					for (int i = endPosition; i < steps.length - 1; i++) {
						tail = tail + steps[i] + delimiter;
					}
					if (endPosition < steps.length) {
						tail = tail + steps[steps.length - 1];
					}
				}
			} else {
				// End -1 on four segments gives endPos 3, so tail is "d". When the end reaches
				// back to or before the first segment, the whole input is returned.
				int endPos = endPosition + steps.length;
				if (endPos > 0) {
					for (int i = endPos; i < steps.length - 1; i++) {
						tail = tail + steps[i] + delimiter;
					}
					if (endPos < steps.length) {
						tail = tail + steps[steps.length - 1];
					}
				} else {
					tail = data;
				}
			}

			// Init Tuple
			Tuple tuple = new Tuple();
			// The tuple always has three fields, in the order head, middle, tail, and any of them
			// may be null.
			tuple.add(head);
			tuple.add(middle);
			tuple.add(tail);
			return tuple;
		} catch (Exception e) {
			// Any exception marks this transform unsuccessful and records a message built from the
			// exception and the input entry. The null return tells the caller that the record
			// failed.
			setSuccess(false);
			if (isErrorStreamExist()) {
				setErrMessage(getErrorText(e.getMessage(), input));
			} else {
				setErrMessage(getErrorText(e.getMessage(), input));
			}
			return null;
		}
	}

	/**
	 * Same computation as the tuple-entry overload, applied to the toString of a value passed on
	 * by an earlier transform. Here the error text is built without the input entry.
	 */
	@Override
	public Tuple transform(Comparable input, TupleEntry inputTuple, int[] inputIndexes, byte[] inputTypes, int[] outputIndexes,
			byte[] outputTypes) {
		try {
			String data = input.toString();
			String head, middle, tail;

			// Handling di data yg terakhir nya splitSign
			boolean keepEmptyLast = data.substring(data.length() - 1, data.length()).equals(delimiter);
			
			Pattern pattern = getPattern(splitRegex);
			String[] steps = pattern.split(data, keepEmptyLast ? -1 : 0);

			middle = "";
			tail = "";
			String temp = "";

			if (startDirection > 0) {
				if (startPosition >= steps.length) {
					head = data;
				} else if (startPosition > 0) {
					temp = "";
					for (int i = 0; i < startPosition - 1; i++) {
						temp = temp + steps[i] + delimiter;
					}
					head = temp + steps[startPosition - 1];
				} else {
					head = null;
				}
			} else {
				int startPosition = this.startPosition + steps.length;
				if (startPosition > 0) {
					if (startPosition >= steps.length) {
						head = data;
					} else {
						temp = "";
						for (int i = 0; i < startPosition - 1; i++) {
							temp = temp + steps[i] + delimiter;
						}
						head = temp + steps[startPosition - 1];
					}
				} else {
					head = null;
				}
			}

			if((startDirection > 0) && (endDirection > 0)) {
				if (startPosition > (steps.length - 1)) {
					middle = null;
				} else if (startPosition <= 0) {
					middle = null;
				} else if (endPosition <= startPosition) {
						middle = null;
				} else {
					int end = minOf(endPosition, steps.length);

					for (int i = startPosition; i < end - 1; i++) {
						middle = middle + steps[i] + delimiter;
					}
					middle = middle + steps[end - 1];
				}
			} else if((startDirection > 0) && (endDirection < 0)) {
				int endPos = endPosition + steps.length;
				if (endPos <= 0) {
					middle = null;
				} else {
					for (int i = startPosition; i < endPos - 1; i++) {
						middle = middle + steps[i] + delimiter;
					}
					if (startPosition < endPos) {
						middle = middle + steps[endPos - 1];
					} else {
						if(middle.equals("")) {
							middle = null;
						}
					}
				}
			} else if((startDirection < 0) && (endDirection > 0)) {
				int startPos = startPosition + steps.length;
				if (startPos <= 0) {
					middle = null;
				} else {
					if(startPos >= endPosition) {
						middle = null;
					} else {
						int end = minOf(endPosition, steps.length);
						for (int i = startPos; i < end - 1; i++) {
							middle = middle + steps[i] + delimiter;
						}
						middle = middle + steps[end - 1];
					}
				}
			} else if((startDirection < 0) && (endDirection < 0)) {
				int startPos = startPosition + steps.length;
				int endPos = endPosition + steps.length;
				if ((startPos > 0) && (endPos > 0)) {
					if(startPos >= endPos) {
						middle = null;
					} else {
						for (int i = startPos; i < endPos - 1; i++) {
							middle = middle + steps[i] + delimiter;
						}
						middle = middle + steps[endPos - 1];
					}
				} else {
					middle = null;
				}
			}
			
			if (endDirection > 0) {
				if (endPosition >= steps.length) {
					tail = null;
				} else {
					for (int i = endPosition; i < steps.length - 1; i++) {
						tail = tail + steps[i] + delimiter;
					}
					if (endPosition < steps.length) {
						tail = tail + steps[steps.length - 1];
					}
				}
			} else {
				int endPos = endPosition + steps.length;
				if (endPos > 0) {
					for (int i = endPos; i < steps.length - 1; i++) {
						tail = tail + steps[i] + delimiter;
					}
					if (endPos < steps.length) {
						tail = tail + steps[steps.length - 1];
					}
				} else {
					tail = data;
				}
			}

			// Init Tuple
			Tuple tuple = new Tuple();
			tuple.add(head);
			tuple.add(middle);
			tuple.add(tail);
			return tuple;
		} catch (Exception e) {
			setSuccess(false);
			if (isErrorStreamExist()) {
				setErrMessage(getErrorText(e.getMessage()));
			} else {
				setErrMessage(getErrorText(e.getMessage()));
			}
			return null;
		}
	}

	/**
	 * Once a pattern is cached, this returns it and ignores the argument, so the regex in effect
	 * is the one set when the first record is processed.
	 */
	protected Pattern getPattern(String regex) {
		if (compiledPattern != null) {
			return compiledPattern;
		}
		compiledPattern = Pattern.compile(regex);
		return compiledPattern;
	}

	/**
	 * Parses the trimmed text. Any failure, including null or non-numeric text, yields 0 instead
	 * of an exception.
	 */
	public int getInt(String intString) {
		int result = 0;

		try {
			result = Integer.parseInt(intString.trim());
		} catch (Exception ex) {
		}

		return result;
	}

	private static int minOf(int a, int b) {
		if (a < b) {
			return a;
		} else {
			return b;
		}
	}
	
	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall, int[] inputIndexes, byte[] inputTypes,
			int[] outputIndexes, byte[] outputTypes) {
		// The parameter is split on commas into split sign, start position and end position, so a
		// raw comma cannot appear in the split sign. A blank sign falls back to a comma below.
		String[] values = parameter.split(",");
		splitRegex = Constanta.decodeSymbool(values[0]);
		// Escaped single characters map to their literal text for rejoining, and \s maps to a
		// space.
		if(splitRegex.equals("\\|"))
			delimiter = "|";
		else if(splitRegex.equals("\\^"))
			delimiter = "^";
		else if(splitRegex.equals("\\["))
			delimiter = "[";
		else if(splitRegex.equals("\\]"))
			delimiter = "]";
		else if(splitRegex.equals("\\?"))
			delimiter = "?";
		else if(splitRegex.equals("\\s"))
			delimiter = " ";
		else if(splitRegex.trim().equals("")) {
			delimiter = ",";
			splitRegex = ",";
		} else
			delimiter = splitRegex;
		// A lone backslash is doubled so that it compiles as a literal backslash rather than
		// failing as an incomplete escape.
		if(splitRegex.equals("\\"))
			splitRegex = "\\\\";
		splitRegex = Constanta.getSplitter(splitRegex);
		delimiter = Constanta.getDelimiter(splitRegex);
		
		// An unparsable start becomes 0. A negative start flips its direction so that it counts
		// back from the end.
		startPosition = getInt(values[1]);
		if (startPosition < 0) {
			startDirection = -1;
		}
		endPosition = getInt(values[2]);
		if (endPosition < 0) {
			endDirection = -1;
		}
	}
}
