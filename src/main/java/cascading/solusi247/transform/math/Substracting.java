/*
 * Subtracts each later input value from the first, choosing the arithmetic by a byte type code.
 * transform reads the fields through transformObject, picks the code, calls substractObjects, and
 * then either wraps the result or forwards it to nextTransform. Codes 0, 6 and 9 use double; 1 and
 * 2 use int narrowed to byte or short; 3, 4 and 8 use long; 5 uses float; 7 joins the texts with
 * '-'. addObject combines two values per code but is not called by transform. Failures are
 * printed, then recorded or rethrown like the other steps.
 */
package cascading.solusi247.transform.math;

import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Substracting extends BaseTransform implements
		Transformation {

	public Substracting(HGridLabel lg) {
		super(lg);
	}

	@Override
	public Tuple transform(TupleEntry te, int[] inputFieldIndex,
			byte[] inputFieldType, int[] outputFieldIndex,
			byte[] outputFieldType, String params) {
		try {

			Tuple t = new Tuple();
			Object[] o = new Object[inputFieldIndex.length];
			// With several output fields, the subtraction is repeated once per output index. The
			// inputs do not depend on d, so every slot receives the same value, and nextTransform
			// is not used in this branch.
			if (outputFieldIndex.length > 1) {
				for (int d = 0; d < outputFieldIndex.length; d++) {
					for (int i = 0; i < inputFieldIndex.length; i++) {
						o[i] = transformObject(te.getObject(inputFieldIndex[i]), i, inputFieldType);
					}
					// This branch takes the code from inputFieldType[0], while the single-output
					// branch indexes the types by the first input's field index.
					Object os = substractObjects(o, inputFieldType[0]);
					if (os != null) {
						t.add(os);
					} else {
						t = null;
					}
				}

			} else {
				for (int i = 0; i < inputFieldIndex.length; i++) {
					o[i] = transformObject(te.getObject(inputFieldIndex[i]), i, inputFieldType);
				}
				// Here the type is looked up by the first input's field index. This overload
				// parses type 9 as a number.
				Object os = substractObjects(o, inputFieldType[inputFieldIndex[0]]);

				if (nextTransform == null) {
					if (os != null) {
						t = new Tuple();
						t.add(os);
					} else {
						t = null;
					}

				} else {
					if (os != null) {
						t = nextTransform.transform(os.toString(), te,
								inputFieldIndex, inputFieldType,
								outputFieldIndex, outputFieldType);
					} else {
						// A null result is still forwarded to the next step, which then decides
						// how to handle the missing value.
						t = nextTransform.transform(null, te, inputFieldIndex,
								inputFieldType, outputFieldIndex,
								outputFieldType);
					}

					if (t == null) {
						setSuccess(false);
						setErrMessage(nextTransform.getErrMessage());
					}
				}
			}
			return t;
		} catch (Exception e) {
			setSuccess(false);
			// The stack trace is printed before the error-stream check, so every failure reaches
			// stderr even when it is also recorded.
			e.printStackTrace();
			if (isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			}
			throw new RuntimeException(getErrorMessage(e, te));
		}
	}

	/**
	 * Starts from o[0] and subtracts each remaining element in order: ["10","3","2"] with code 6
	 * gives 5.0. A single element is returned converted to the code's type. Parse failures throw
	 * to the caller, and an unknown code returns null.
	 */
	public Object substractObjects(Object[] o, byte datatype) {
		Object s = null;

		switch (datatype) {

		case 0:
			// "TEXT'
			double f = Double.parseDouble(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				f -= Double.parseDouble(o[t].toString());
			}
			s = new Double(f);
			break;

		case 1:
			// 1 "BYTE'
			int x1 = Integer.parseInt(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				x1 -= Integer.parseInt(o[t].toString());
			}
			// Narrowing wraps around: 100 minus -100 is 200, which becomes the byte -56.
			byte hb = (byte) x1;
			s = new Byte(hb);
			break;

		case 2:
			// 2 "SHORT'
			int xs = Integer.parseInt(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				xs -= Integer.parseInt(o[t].toString());
			}
			short hbs = (short) xs;
			s = new Short(hbs);

			break;

		case 3:
			// 3 "INTEGER'
			long xi = Long.parseLong(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				xi -= Long.parseLong(o[t].toString());
			}
			// Code 3 is computed and returned as a Long, not an Integer.
			s = new Long(xi);
			break;

		case 4:
			// 4 "BIGINT'
			long xl = Long.parseLong(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				xl -= Long.parseLong(o[t].toString());
			}
			s = new Long(xl);
			break;
		case 5:
			// 5 "REAL'
			float xr = Float.parseFloat(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				xr -= Float.parseFloat(o[t].toString());
			}
			s = new Float(xr);
			break;
		case 6:
			// 6 "DOUBLE'
			double d = Double.parseDouble(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				d -= Double.parseDouble(o[t].toString());
			}
			s = new Double(d);
			break;

		case 7:
			// 7 "DATE'
			String strd = o[0].toString();
			for (int t = 1; t < o.length; t++) {
				// Nothing is subtracted for code 7: ["12","05"] becomes the text "12-05".
				strd += "-" + o[t].toString();
			}
			s = strd;
			break;

		case 8:
			// 8 "TIMESTAMP'
			long xts = Long.parseLong(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				xts -= Long.parseLong(o[t].toString());
			}
			s = new Long(xts);
			break;

		case 9:
			// 9 "STRING'
			double ds = Double.parseDouble(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				ds -= Double.parseDouble(o[t].toString());
			}
			s = new Double(ds);
			break;
		default:

		}

		return s;
	}

	/**
	 * Same rules as the single-code overload, except that type 9 parse failures set the error
	 * message and return null instead of throwing.
	 */
	public Object substractObjects(Object[] o, byte[] dt) {
		Object s = null;

		// Only dt[0] is examined, whichever fields are involved. An unmatched code leaves s null.
		switch (dt[0]) {

		case 0:
			// "TEXT'
			double f = Double.parseDouble(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				f -= Double.parseDouble(o[t].toString());
			}
			s = new Double(f);
			break;

		case 1:
			// 1 "BYTE'
			int x1 = Integer.parseInt(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				x1 -= Integer.parseInt(o[t].toString());
			}
			byte hb = (byte) x1;
			s = new Byte(hb);
			break;

		case 2:
			// 2 "SHORT'
			int xs = Integer.parseInt(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				xs -= Integer.parseInt(o[t].toString());
			}
			short hbs = (short) xs;
			s = new Short(hbs);

			break;

		case 3:
			// 3 "INTEGER'
			long xi = Long.parseLong(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				xi -= Long.parseLong(o[t].toString());
			}
			s = new Long(xi);
			break;

		case 4:
			// 4 "BIGINT'
			long xl = Long.parseLong(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				xl -= Long.parseLong(o[t].toString());
			}
			s = new Long(xl);
			break;
		case 5:
			// 5 "REAL'
			float xr = Float.parseFloat(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				xr -= Float.parseFloat(o[t].toString());
			}
			s = new Float(xr);
			break;
		case 6:
			// 6 "DOUBLE'
			double d = Double.parseDouble(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				d -= Double.parseDouble(o[t].toString());
			}
			s = new Double(d);
			break;

		case 7:
			// 7 "DATE'
			String strd = o[0].toString();
			for (int t = 1; t < o.length; t++) {
				strd += "-" + o[t].toString();
			}
			s = strd;
			break;

		case 8:
			// 8 "TIMESTAMP'
			long xts = Long.parseLong(o[0].toString());
			for (int t = 1; t < o.length; t++) {
				xts -= Long.parseLong(o[t].toString());
			}
			s = new Long(xts);
			break;

		case 9:
			// 9 "STRING'
			try {
				double dd = Double.parseDouble(o[0].toString());
				for (int t = 1; t < o.length; t++) {
					dd -= Double.parseDouble(o[t].toString());
				}
				s = new Double(dd);
			} catch (Exception e) {
				// The message is stored but s stays null, so the caller sees a null result rather
				// than an exception.
				setErrMessage(e.toString());
			}
			break;

		}

		return s;
	}

	/**
	 * Combines two values by type code. Code 0 joins the texts with a space, and the numeric codes
	 * add the values. Except for code 8, parse failures record the message and return null instead
	 * of throwing.
	 */
	public Object addObject(Object o1, Object o2, byte dt) {
		Object s = null;
		switch (dt) {

		case 0:
			// "TEXT'
			s = o1.toString() + " " + o2.toString();
			break;

		case 1:
			// 1 "BYTE'
			try {
				int x = Integer.parseInt(o1.toString())
						+ Integer.parseInt(o2.toString());
				// The sum wraps when narrowed: 100 plus 100 is 200, which becomes the byte -56.
				byte hb = (byte) x;
				s = new Byte(hb);
			} catch (Exception e) {
				setErrMessage(e.toString());
			}
			break;

		case 2:
			// 2 "SHORT'
			try {
				int x = Integer.parseInt(o1.toString())
						+ Integer.parseInt(o2.toString());
				short hb = (short) x;
				s = new Short(hb);

			} catch (Exception e) {
				setErrMessage(e.toString());
			}

			break;

		case 3:
			// 3 "INTEGER'
			try {
				// Here code 3 adds as int, so sums beyond the int range wrap, unlike the long
				// arithmetic used in substractObjects.
				int x1 = Integer.parseInt(o1.toString())
						+ Integer.parseInt(o2.toString());
				s = new Integer(x1);
			} catch (Exception e) {
				setErrMessage(e.toString());
			}
			break;

		case 4:
			// 4 "BIGINT'
			try {
				long x1 = Long.parseLong(o1.toString())
						+ Long.parseLong(o2.toString());
				s = new Long(x1);
			} catch (Exception e) {
				setErrMessage(e.toString());
			}
			break;
		case 5:
			// 5 "REAL'
			try {
				float f3 = Float.parseFloat(o1.toString())
						+ Float.parseFloat(o2.toString());
				s = new Float(f3);
			} catch (Exception e) {
				setErrMessage(e.toString());
			}
			break;

		case 6:
			// 6 "DOUBLE'
			try {
				double d3 = Double.parseDouble(o1.toString())
						+ Double.parseDouble(o2.toString());
				s = new Double(d3);
			} catch (Exception e) {
				setErrMessage(e.toString());
			}
			break;

		case 7:
			// 7 "DATE'
			try {
				// Both values are parsed with the day/month/year pattern, and their toString forms
				// are joined with a space.
				String strd = str2UtilDate(o1.toString(), "dd/MM/yyyy")
						.toString()
						+ " "
						+ str2UtilDate(o2.toString(), "dd/MM/yyyy").toString();

				s = strd;
			} catch (Exception e) {
				setErrMessage(e.toString());
			}
			break;

		case 8:
			// 8 "TIMESTAMP'
			String strd = o1.toString();
			// This case has no try, so exceptions from str2Timestamp reach the caller instead of
			// being recorded.
			s = str2Timestamp(strd, "DD/MM/YYYY HH:MI:SS").toString() + " "
					+ str2Timestamp(o2.toString(), "DD/MM/YYYY HH:MI:SS")
							.toString();

			if (s == null) {
				setErrMessage("Can not corvert " + strd + " to Timestamp");
			}

			break;

		case 9:
			// 9 "STRING'
			try {
				double d34 = Double.parseDouble(o1.toString())
						+ Double.parseDouble(o2.toString());
				s = new Double(d34);
			} catch (Exception e) {
				setErrMessage(e.toString());
			}
			break;

		}

		return s;
	}

}
