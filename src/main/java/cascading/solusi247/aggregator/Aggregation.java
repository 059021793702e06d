/*
 * Contract for one aggregation run by Aggregator247: its setters are called when it is added,
 * aggregate runs once for each input row of a group, and complete runs once at the end of the
 * group.
 */
package cascading.solusi247.aggregator;

import cascading.operation.BaseOperation;
import cascading.tuple.Fields;
import cascading.tuple.TupleEntry;

import java.io.Serializable;

public interface Aggregation extends Serializable
{
  public void aggregate(TupleEntry entry, int inputFieldIndex, int secondaryIndex, int outputFieldIndex, int typeCode);
  public void complete() ;
  public void setBaseOperation(BaseOperation baseOperation) ;

  public void setLabel(String label) ;
  public String getLabel() ;
  public int getInputFieldIndex() ;
  public void setInputFieldIndex(int inputFieldIndex) ;
  public int getOutputFieldIndex() ;
  public void setOutputFieldIndex(int outputFieldIndex) ;
  public void setOutputFields(Fields outputFields);
}
