/*
 * Returns the number of days in the month of an input date, such as 29 for any date in February
 * 2016. In prepare, the step's parameter is decoded with Constanta.decodeSymbool and handed to a
 * LastDayMap, which then parses each input string and counts the days. The count is returned in a
 * one-element tuple or passed as a string to nextTransform.
 */
package cascading.solusi247.transform.date;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class LastDay extends BaseTransform implements Transformation{
	
	/**
	 * Built only in prepare, so a transform call made before prepare finds null and fails through
	 * the catch.
	 */
	private LastDayMap lastDayMap;

	public LastDay(HGridLabel hGridLabel) {
		super(hGridLabel);
	}

	@Override
	public Tuple transform(TupleEntry input, int[] inPos, byte[] inType, int[] outPos, byte[] outType, String condition) {
		
		try{					
			
			Tuple  o   = null;
			
			// Read as a string because the parsing depends on the mode LastDayMap chose. A bad
			// value throws ParseException, a number error or an index error into the catch.
			String inputStr = input.getString(inPos[0]);										
			int lastDay = lastDayMap.getLastDay(inputStr);
			
			if (nextTransform==null) {
				o = new Tuple();
				o.add(lastDay);
			} else {
				o = nextTransform.transform(lastDay+"", input, inPos, inType, outPos, outType);
				if (o==null) {
					super.setSuccess(false);
					super.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return o;
			
		}catch (Exception e) {
			setSuccess(false);
			if (super.isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			}
			throw new RuntimeException(getErrorMessage(e,input));
			
		}
		
	}

	@Override
	public Tuple transform(Comparable data,TupleEntry input, int[] inPos, byte[] inType,
			int[] outPos, byte[] outType) {
		
		try{
			Tuple  o   = null;			
						
			String inputStr = data.toString();
			int lastDay = lastDayMap.getLastDay(inputStr);
			
			if (nextTransform==null) {
				o = new Tuple();
				o.add(lastDay);
			} else {
				o = nextTransform.transform(lastDay+"", input, inPos, inType, outPos, outType);
				if (o==null) {
					super.setSuccess(false);
					super.setErrMessage(nextTransform.getErrMessage());
				}
			}
			return o;
			
		}catch (Exception e) {
			setSuccess(false);
			if (super.isErrorStreamExist()) {
				setErrMessage(e.getMessage());
				return null;
			}
			throw new RuntimeException(getErrorMessage(e));
			
		}
	}
	
	
	
	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall,
			int[] inPos, byte[] inType, int[] outPos, byte[] outType) {
		
		parameter = Constanta.decodeSymbool(parameter);
		lastDayMap = new LastDayMap(parameter);
		
	}

}
