/*
 * Rewrites a string using a table of key/value pairs that ReplacementMap loads from a file or
 * directory. prepare must run first: it parses the comma-separated parameter string into the table
 * location, column indexes, delimiter and matching options, then builds the map. Each transform
 * call walks the table in list order and replaces a key found at the start, at the end or anywhere
 * in the text, depending on matchMode. The result is returned as a one-column tuple or handed to
 * the next transform in the chain, and cleanup empties the loaded table.
 */
package cascading.solusi247.transform.special;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.ArrayList;

public class ReferenceReplacement extends BaseTransform implements Transformation {

	private static final long serialVersionUID = 8939059857449852700L;
	/**
	 * Null until prepare runs, so a transform call before that fails with a NullPointerException
	 * and goes to the error handling.
	 */
	private ReplacementMap map;
	private String mapPath = "";
	private int keyIndex = 0;
	private int valueIndex = 1;
	private String delimiter = ",";
	private String[] params;
	/**
	 * 0 matches a prefix, 1 matches a suffix, and any other value matches a substring anywhere.
	 */
	private int matchMode = 0;
	/**
	 * Caps how many table entries may match in substring mode; zero or a negative value means no
	 * cap.
	 */
	private int maxReplacements = -1;
	/**
	 * In substring mode, 0 replaces only the first occurrence of each key, and any other value
	 * replaces every occurrence.
	 */
	private int replaceAllFlag = 0;

	public ReferenceReplacement(HGridLabel hgridLabel) {
		super(hgridLabel);
	}

	public ReferenceReplacement(HGridLabel hgridLabel, String jtIdentifier) {
		super(hgridLabel, jtIdentifier);
	}

	@Override
	public Tuple transform(TupleEntry tuple, int[] inList, byte[] typeArray,
			int[] outList, byte[] outTypeArray, String params) {
		try {
			String transformed = tuple.getString(inList[0]);
			// This is the map's own list, in the order ReplacementMap left it after sorting.
			ArrayList l = map.getList();
			int found = 0;
			for (int i = 0; i < l.size(); i++) {
				KeyVal kv = (KeyVal) l.get(i);
				String word = kv.getKey();
				// Prefix and suffix modes stop at the first entry that matches. Substring mode
				// keeps going, so later keys are matched against text already rewritten by earlier
				// ones.
				if (matchMode == 0) {
					if (transformed.startsWith(word)) {
						String rep = kv.getValue();
						// An entry with no value deletes the key.
						if (rep == null) {
							rep = "";
						}
						transformed = replaceOccurrences(transformed, word,
								rep, matchMode);
						break;
					}
				} else if (matchMode == 1) {
					if (transformed.endsWith(word)) {
						String rep = kv.getValue();
						if (rep == null) {
							rep = "";
						}
						transformed = replaceOccurrences(transformed, word,
								rep, matchMode);
						break;
					}
				} else {
					if (transformed.contains(word)) {
						String rep = kv.getValue();
						if (rep == null) {
							rep = "";
						}
						transformed = replaceOccurrences(transformed, word,
								rep, matchMode);
						found++;
					}
				}

				// found only grows in substring mode, so this cap never ends the loop early in the
				// other modes; with maxReplacements 2, the loop stops right after the second entry
				// that matched.
				if (maxReplacements > 0) {
					if (found >= maxReplacements) {
						break;
					}
				}
			}
			Tuple newTuple = null;
			if (nextTransform == null) {
				newTuple = new Tuple();
				newTuple.add(transformed);
			} else {
				// When chained, the next transform builds the tuple, and a null from it marks this
				// step failed with the next transform's message.
				newTuple = nextTransform.transform(transformed, tuple, inList,
						typeArray, outList, outTypeArray);
				if (newTuple == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return newTuple;

		} catch (Exception e) {
			setSuccess(false);
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e, tuple));
			}
		}
	}

	/**
	 * Same lookup as above, for a value handed on by a previous transform; a non-String value
	 * fails the cast and is reported through the error handling.
	 */
	@Override
	public Tuple transform(Comparable g, TupleEntry tuple, int[] inList,
			byte[] typeArray, int[] outList, byte[] outTypeArray) {
		try {
			String transformed = (String) g;
			ArrayList l = map.getList();
			int found = 0;
			for (int i = 0; i < l.size(); i++) {
				KeyVal kv = (KeyVal) l.get(i);
				String word = kv.getKey();
				if (matchMode == 0) {
					if (transformed.startsWith(word)) {
						String rep = kv.getValue();
						if (rep == null) {
							rep = "";
						}
						transformed = replaceOccurrences(transformed, word,
								rep, matchMode);
						break;
					}
				} else if (matchMode == 1) {
					if (transformed.endsWith(word)) {
						String rep = kv.getValue();
						if (rep == null) {
							rep = "";
						}
						transformed = replaceOccurrences(transformed, word,
								rep, matchMode);
						break;
					}
				} else if (transformed.contains(word)) {
					String rep = kv.getValue();
					if (rep == null) {
						rep = "";
					}
					transformed = replaceOccurrences(transformed, word, rep,
							matchMode);
					found++;
				}

				if (maxReplacements > 0) {
					if (found >= maxReplacements) {
						break;
					}
				}
			}

			Tuple newTuple = null;
			if (nextTransform == null) {
				newTuple = new Tuple();
				newTuple.add(transformed);
			} else {
				newTuple = nextTransform.transform(transformed, tuple, inList,
						typeArray, outList, outTypeArray);
				if (newTuple == null) {
					setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return newTuple;
		} catch (Exception e) {
			setSuccess(false);
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			} else {
				throw new RuntimeException(getErrorMessage(e));
			}
		}
	}

	@Override
	public void cleanup() {
		if (map != null) {
			map.cleanup();
		}
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall,
			int[] inList, byte[] typeArray, int[] outList, byte[] outTypeArray) {
		// Fields, in order, are path, key column, value column, delimiter, max replacements, match
		// mode and replace-all flag. Only the path is required, and a field that fails to parse
		// keeps its default.
		params = parameter.split(",");
		mapPath = params[0];
		if (params.length >= 2) {
			try {
				if (params[1].trim().equals("")) {
					keyIndex = 0;
				} else {
					keyIndex = Integer.parseInt(params[1]);
				}
			} catch (Exception e) {
			}
		}

		if (params.length >= 3) {
			try {
				if (params[2].trim().equals("")) {
					valueIndex = 1;
				} else {
					valueIndex = Integer.parseInt(params[2]);
				}
			} catch (Exception e) {
			}
		}

		if (params.length >= 4) {
			delimiter = params[3];
			// Collapses a doubled bslash_sign token into a single one before decoding.
			delimiter = delimiter.replace("bslash_signbslash_sign", "bslash_sign");
		}

		if (params.length >= 5) {
			try {
				maxReplacements = Integer.parseInt(params[4]);
			} catch (Exception e) {
			}
		}

		if (params.length >= 6) {
			try {
				matchMode = Integer.parseInt(params[5]);
			} catch (Exception e) {
			}
		}

		if (params.length >= 7) {
			try {
				replaceAllFlag = Integer.parseInt(params[6]);
			} catch (Exception e) {
			}
		}

		if (delimiter.trim().equals("")) {
			delimiter = ",";
		}

		// A lone backslash becomes an escaped backslash before the Constanta conversions, because
		// ReplacementMap splits lines with a regular expression.
		if (delimiter.equals("\\")) {
			delimiter = "\\\\";
		}
		delimiter = Constanta.decodeSymbool(delimiter);
		delimiter = Constanta.getSplitter(delimiter);
		// Built last, so the table is read during prepare, after every option is settled.
		map = new ReplacementMap(mapPath, keyIndex, delimiter, valueIndex);
	}

	/**
	 * Applies one key to the text; prefix and suffix modes change the text at most once.
	 */
	private String replaceOccurrences(String work, String word, String rep,
			int matchMode) {
		String transformed = work;
		if (matchMode == 0) {
			if (transformed.startsWith(word)) {
				transformed = rep + transformed.substring(word.length());
			}
		} else if (matchMode == 1) {
			if (transformed.endsWith(word)) {
				transformed = transformed.substring(0, transformed.length()
						- word.length())
						+ rep;
			}
		} else {
			int center = transformed.indexOf(word);
			while (center >= 0) {
				String before = transformed.substring(0, center);
				String after = transformed.substring(center + word.length());
				StringBuilder bu = new StringBuilder(before);
				bu.append(rep);
				bu.append(after);
				// The search resumes after the inserted value, so replacement text is never
				// rescanned. With word "a", rep "aa" and text "a-a", the result is "aa-a", the
				// search resumes at 2, finds index 3 and ends with "aa-aa". Loaded keys are never
				// empty, so each pass consumes a real match.
				int fromIndex = before.length() + rep.length();
				transformed = bu.toString();

				if (replaceAllFlag == 0) {
					center = -1;
				} else
					center = transformed.indexOf(word, fromIndex);
			}

		}
		return transformed;
	}
}
