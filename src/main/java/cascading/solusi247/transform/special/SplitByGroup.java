/*
 * Splits an input string into a group name and the rest, using a list of names that FamilyNameMap
 * loads from the path in the parameter. prepare decodes the path and an optional default name and
 * builds the list. transform finds the first listed name contained in the input, removes it and
 * returns both parts, falling back to the default when nothing matches. cleanup hands off to the
 * list's own cleanup.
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

public class SplitByGroup extends BaseTransform implements Transformation {

	private static final long serialVersionUID = 8939059857449852700L;
	
	private String mapPath = "";
	private String defaultValue = "";
	private String[] params;
	/**
	 * Created in prepare, and its list entries are read as Strings.
	 */
	private FamilyNameMap familyNameMap;

	public SplitByGroup(HGridLabel hgridLabel) {
		super(hgridLabel);
	}

	public SplitByGroup(HGridLabel hgridLabel, String jtIdentifier) {
		super(hgridLabel, jtIdentifier);
	}

	@Override
	public Tuple transform(TupleEntry tuple, int[] inList, byte[] typeArray,
			int[] outList, byte[] outTypeArray, String params) {
		try {
			String transformed = tuple.getString(inList[0]);
			ArrayList l = familyNameMap.getList();
			String fname = defaultValue;
			System.out.println("DEFUALT VALUE +++++++++++++++++++++ : "+defaultValue);
			String temp = transformed;
			int isFound = 0;
			// The first listed name found wins, so order matters. With names "AB" then "ABC",
			// input "ABC123" yields name "AB" and rest "C123", while listing "ABC" first gives
			// rest "123".
			for (int i = 0; i < l.size(); i++) {
				String word = (String)l.get(i);
				if (temp.contains(word)) {
					fname = word;
					// String.replace removes every occurrence of the name, not just the first.
					temp = temp.replace(word, "");
					isFound = 1;
					break;
				}
			}
			System.out.println("DEFUALT VALUE ----------------------- : "+defaultValue);
			if(isFound == 0)
				fname = defaultValue;
			System.out.println("fname +++++++++++++++++++++ : "+fname);
			Tuple newTuple = null;
			// Without a next transform the output has two columns, name then rest; both branches
			// below add the same value, since fname equals defaultValue when nothing matched.
			if (nextTransform == null) {
				newTuple = new Tuple();
				if (isFound != 0)
					newTuple.add(fname);
				else
					newTuple.add(defaultValue);
				newTuple.add(temp);
			} else {
				// A chained transform gets one string, the name and the rest joined by a comma,
				// instead of two columns.
				newTuple = nextTransform.transform(fname + "," + temp, tuple,
						inList, typeArray, outList, outTypeArray);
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
	 * Same split for a value passed on by a previous transform, without the console output.
	 */
	@Override
	public Tuple transform(Comparable g, TupleEntry tuple, int[] inList,
			byte[] typeArray, int[] outList, byte[] outTypeArray) {
		try {
			String transformed = (String) g;
			ArrayList l = familyNameMap.getList();
			String fname = defaultValue;
			String temp = transformed;
			int isFound = 0;
			for (int i = 0; i < l.size(); i++) {
				String word = (String)l.get(i);
				if (temp.contains(word)) {
					fname = word;
					temp = temp.replace(word, "");
					isFound = 1;
					break;
				}
			}
			if(isFound == 0)
				fname = defaultValue;
			
			Tuple newTuple = null;
			if (nextTransform == null) {
				newTuple = new Tuple();
				newTuple.add(fname);
				newTuple.add(temp);
			} else {
				newTuple = nextTransform.transform(fname + "," + temp, tuple,
						inList, typeArray, outList, outTypeArray);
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
		if (familyNameMap != null) {
			familyNameMap.cleanup();
		}
	}

	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall,
			int[] inList, byte[] typeArray, int[] outList, byte[] outTypeArray) {
		System.out.println("PARAMETER ======================= "+parameter);
		// params[0] is the map path and the optional params[1] is the default name. Both pass
		// through Constanta.decodeSymbool, and without params[1] the default stays empty.
		params = parameter.split(",");
		mapPath = Constanta.decodeSymbool(params[0]);
		if(params.length > 1)
			defaultValue = Constanta.decodeSymbool(params[1]);
		
		System.out.println("DEFUALT VALUE ======================= "+defaultValue);
		
		// The list is built during prepare, so a transform call before it fails on a null map and
		// goes to the error handling.
		familyNameMap = new FamilyNameMap(mapPath);
	}

	
}
