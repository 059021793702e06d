/*
 * Replaces empty values with a configured constant or with another field's value, where a value
 * counts as empty when it is null, "" or the text "null". prepare reads the parameter once and
 * sets isConstanta and fieldIndex, which both transform methods read on every record. The
 * entry-based transform handles several input columns at once and returns their tuple directly. A
 * single column goes through nextTransform when one is chained. The Comparable-based transform,
 * the chained entry point, takes its constant from the prepared parameter instead of
 * constantaWords.
 */
package cascading.solusi247.transform.field;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.solusi247.utility.Constanta;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class NVL extends BaseTransform implements Transformation{

	/**
	 * True means the constant text is the replacement. False means the value at field index
	 * fieldIndex is used.
	 */
	private boolean isConstanta = true;
	/**
	 * Position of the replacement field; prepare sets it only for a "[n]" parameter, otherwise it
	 * stays -1.
	 */
	private int fieldIndex = -1;
	
	public NVL (HGridLabel gridLabel){
		super(gridLabel);
	}

	@Override
	public Tuple transform(TupleEntry entry, int[] inputs,
			byte[] inputsTypes, int[] outputs, byte[] outputsTypes,
			String constantaWords) {
		
		try {
			int inx[] = inputs;
			
			entry.getFields();
			String value = null;
			
			// Any count but one, zero included, takes this branch; with no inputs the loop is
			// skipped and an empty tuple is returned.
			if ( inx.length != 1 ) // mode banyak kolom
			{
				Tuple tx = new Tuple();
				
				for (int i = 0; i < inx.length; i++) {
					
					value = entry.getString( inx[ i ] );
					
					if ( value != null ) {
				
						if ( (value.equals("")) || (value.equals("null")) ) {
							
							if (isConstanta) {
								tx.add( constantaWords );
							}
							else {
								// In this mode the other field's object is added as it is.
								// Single-column mode reads it as a string.
								tx.add( entry.getObject( fieldIndex ) );
							}
						}
						else {
							tx.add( value );				
						}
					}
					else {
						if (isConstanta) {
							tx.add( constantaWords );
						}
						else {
							tx.add( entry.getObject( fieldIndex ) );
						}						
					}
					
					// Stops once the tuple holds one value per output, so with three inputs and
					// two outputs only the first two appear. With no outputs this never matches
					// and every input is kept.
					if ( (i+1) == outputs.length ) {
						return tx;
					}
				}
				
				return tx;
				
			}
			else // mode 1 kolom (default)	
			{
				value = entry.getString( inx[ 0 ] );
				
				if ( value != null ) {
			
					if ( (value.equals("")) || (value.equals("null")) ) {
						
						if (isConstanta) {
							value = constantaWords;
						}
						else {
							value = entry.getString( fieldIndex );
						}
					}
					
				}
				else {
					if (isConstanta) {
						value = constantaWords;
					}
					else {
						value = entry.getString( fieldIndex );
					}
				}
				
				// Without a chained transform the replaced value is the whole result; otherwise
				// the next transform's tuple is returned.
				Tuple tx;
										
				if (nextTransform == null)
				{
					tx = new Tuple();
					tx.add(value);
				}
				else
				{
					tx = nextTransform.transform(value, entry, inputs,  inputsTypes, outputs, outputsTypes );
					// A null tuple from the next transform marks this one failed, copies its
					// message and is passed back as null.
					if (tx == null) 
					{
						this.setSuccess(false);
						setErrMessage(nextTransform.getErrMessage());
					}
				}
				
				return tx;				
			}

		} 
		catch (Exception e) {
           // Any exception, including one from the chained transform, marks failure and is
           // rethrown unchecked with the entry in the message.
           setSuccess(false);
           throw new RuntimeException(getErrorMessage(e, entry));           
       }
	}

	
	@Override
	public Tuple transform(Comparable value, TupleEntry entry, int[] inputs,
			byte[] inputsTypes, int[] outputs, byte[] outputsTypes) {
		
		try 
		{
			// The value is cast to String, so a non-String Comparable raises ClassCastException
			// and lands in the catch below.
			String strValue = null;
			if (value != null)
				strValue = (String) value;
		
			if (strValue != null) {
		
				if ((strValue.equals("")) || (strValue.equals("null")) ) {
					
					if (isConstanta) {
						strValue = this.parameter;
					}
					else {
						strValue = entry.getString( fieldIndex );
					}
					
				}
			}
			else {
				if (isConstanta) {
					strValue = this.parameter;
				}
				else {
					strValue = entry.getString( fieldIndex );
				}				
			}
			
			Tuple tx;
									
			if (nextTransform == null)
			{
				tx = new Tuple();
				tx.add(strValue);
			}
			else
			{
				tx = nextTransform.transform(strValue, entry, inputs,  inputsTypes, outputs, outputsTypes );
				if (tx == null) 
				{
					this.setSuccess(false);
					setErrMessage(nextTransform.getErrMessage());
				}
			}
			return tx;
						
		} catch (Exception e) {
				setSuccess(false);
				throw new RuntimeException(getErrorMessage(e));
		}
	}
	
	
	@Override
	public void prepare(FlowProcess process, OperationCall call,
			int[] inputs, byte[] inputsTypes, int[] outputs, byte[] outputsTypes ) {
		// A parameter of the form "[n]" selects field n as the replacement source. Anything else
		// is used as the constant. If n does not parse, fieldIndex keeps its previous value (-1 at
		// first).
		this.parameter = Constanta.decodeSymbool(this.parameter);
		
		// Both brackets are needed; "[3" or "3]" is used as a constant.
		if (this.parameter.startsWith("[") && this.parameter.endsWith("]"))
		{
			this.isConstanta= false;
			try
			{
				this.fieldIndex = Integer.parseInt(this.parameter.substring(1, this.parameter.length()-1) );	
			}
			catch (Exception e)
			{
				;
			}
			
		}
		else
			this.isConstanta= true;		
		
	}

}
