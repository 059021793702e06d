/*
 * Removes each span from a '<' up to the next '>' after it and keeps the text between such spans.
 * Both transform overloads strip their input, either a tuple column or a value from a previous
 * transform. The result is returned as a one-column tuple, or passed to the next transform, whose
 * tuple is returned unchanged.
 */
package cascading.solusi247.transform.special;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class RemoveHtmlTag extends BaseTransform implements Transformation {

	public RemoveHtmlTag(HGridLabel hgridLabel) {
		super(hgridLabel);
	}

	public RemoveHtmlTag() {
	}

	/**
	 * No error handling here, so a null column value throws from stripHtmlTags straight to the
	 * caller.
	 */
	@Override
	public Tuple transform(TupleEntry tuple, int[] inList, byte[] typeArray,
			int[] outList, byte[] outTypeArray, String params) {
		Tuple newTuple = new Tuple();
		String input = tuple.getString(inList[0]);
		String newString = stripHtmlTags(input);

		if (hasNextTransformation()) {
			Tuple tp = nextTransform.transform(newString, tuple, inList,
					typeArray, outList, outTypeArray);
			return tp;
		}

		newTuple.add(newString);
		return newTuple;
	}

	@Override
	public Tuple transform(Comparable transformed, TupleEntry tuple,
			int[] inList, byte[] typeArray, int[] outList, byte[] outTypeArray) {
		Tuple newTuple = new Tuple();
		String newString = stripHtmlTags(transformed.toString());

		if (hasNextTransformation()) {
			Tuple tp = nextTransform.transform(newString, tuple, inList,
					typeArray, outList, outTypeArray);
			return tp;
		}

		newTuple.add(newString);
		return newTuple;
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall,
			int[] inList, byte[] typeArray, int[] outList, byte[] outTypeArray) {

		super.prepare(flowProcess, operationCall, inList, typeArray, outList,
				outTypeArray);
	}

	private static String stripHtmlTags(String str) {

		final StringBuilder builder = new StringBuilder();
		int begin = 0;
		int open = str.indexOf("<", begin);
		// the closing bracket is searched after the opening one
		int close = str.indexOf(">", open);
		// The loop needs both brackets. For "a<b>c<d" it drops "<b>", then finds no '>' after the
		// second '<' and stops, giving "ac<d".
		boolean hasOpen = open >= 0;
		boolean hasClose = close >= 0;
		while (hasOpen & hasClose) {
			String replace = null;
			if (begin < open) {
				replace = str.substring(begin, open);
				builder.append(replace);
			}
			begin = close + 1;
			// String.indexOf treats the -1 from a missing '<' as 0, so close can be set while open
			// is negative, and the loop test rejects that case.
			open = str.indexOf("<", begin);
			close = str.indexOf(">", open);
			hasOpen = open >= 0;
			hasClose = close >= 0;
		}
		// keep the text after the last tag
		if (begin < str.length()) {
			builder.append(str.substring(begin));
		}

		return builder.toString();

	}
}
