/*
 * Runs a list of aggregations over each group and emits one tuple per group, holding each
 * aggregation's result in the order the aggregations were added. addAggregator registers an
 * aggregation with its field indexes and type code. start resets each aggregation to a typed
 * starting value, aggregate feeds it every row, and complete collects the results and may drop the
 * tuple when all of them are empty. Running results live in the aggregation objects, not in the
 * call context, so start must run before each group. Row counts build up across groups and are
 * reported as counters in cleanup.
 */
package cascading.solusi247.aggregator;

import cascading.flow.FlowProcess;
import cascading.operation.Aggregator;
import cascading.operation.AggregatorCall;
import cascading.operation.BaseOperation;
import cascading.solusi247.operation.BaseOperation247;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Aggregator247 extends BaseOperation247 implements Aggregator
{
  private Fields argumentFields;
  /**
   * Optional type code for each field, used to judge emptiness in complete; when it is null, each
   * aggregation's own type code is used instead.
   */
  private byte[] rejectTypes = null;

  /**
   * When true, a group whose results are all empty produces no output tuple.
   */
  private boolean emptyRejected = false;

  private Fields outputFields;

  private long inputRecordCount = 0;
  private long outputRecordCount = 0;


  /**
   * Row limit checked by isOverGrens; the default of Long.MAX_VALUE means no row count can exceed
   * it.
   */
  private long grens = Long.MAX_VALUE;
  public long getGrens() {
    return grens;
  }

  public void setGrens(long grens) {
    this.grens = grens;
  }

  public boolean isOverGrens(long rowCount) {
    if (rowCount > this.grens) {
      return true;
    }
    return false;
  }



  public Fields getOutputFields() {
    return outputFields;
  }

  public void setOutputFields(Fields outputFields) {
    this.outputFields = outputFields;
  }

  public boolean isEmptyRejected() {
    return emptyRejected;
  }

  public void setEmptyRejected(boolean emptyRejected) {
    this.emptyRejected = emptyRejected;
  }

  private String label;

  /**
   * Holds AggregatorParam entries in the order they were added, which fixes the order of values in
   * each output tuple.
   */
  private List aggregatorParams = new ArrayList();

  public Aggregator247(Fields argumentFields)
  {
    super(argumentFields);
    this.argumentFields = argumentFields;
  }

  public Aggregator247(Fields argumentFields, byte[] rejectTypes)
  {
    super(argumentFields);
    this.argumentFields = argumentFields;
    this.rejectTypes = rejectTypes;
  }
  public Aggregator247(Fields argumentFields, byte[] filterTypes, byte[] rejectTypes)
  {
    super(argumentFields);
    this.argumentFields = argumentFields;
    this.rejectTypes = rejectTypes;
  }
  public Aggregator247(Fields argumentFields, byte[] filterTypes, byte[] rejectTypes, boolean emptyRejected)
  {
    super(argumentFields);
    this.argumentFields = argumentFields;
    this.rejectTypes = rejectTypes;
    this.emptyRejected = emptyRejected;
  }

  /**
   * Links the aggregation to this operation and records its indexes and type code. The aggregation
   * receives outputFields as they are set at this moment, so setOutputFields must be called first
   * for the aggregation to see them.
   */
  public void addAggregator(Aggregation aggregation, int inputFieldIndex, int secondaryIndex, int outputIndex, int type)
  {
    aggregation.setBaseOperation(this);
    aggregation.setInputFieldIndex(inputFieldIndex);
    aggregation.setOutputFieldIndex(outputIndex);
    aggregation.setOutputFields(outputFields);

    AggregatorParam aggregatorParam = new AggregatorParam(this);
    aggregatorParam.inputFieldIndex = inputFieldIndex;
    aggregatorParam.secondaryIndex = secondaryIndex;
    aggregatorParam.outputIndex = outputIndex;
    aggregatorParam.typeCode = type;
    aggregatorParam.aggregation = aggregation;
    aggregatorParams.add(aggregatorParam);
  }

  public void addAggregator(Aggregation aggregation, int inputFieldIndex, int secondaryIndex, int outputIndex, int type, String label)
  {
    aggregation.setBaseOperation(this);
    aggregation.setInputFieldIndex(inputFieldIndex);
    aggregation.setOutputFieldIndex(outputIndex);
    aggregation.setLabel(label);
    aggregation.setOutputFields(outputFields);


    AggregatorParam aggregatorParam = new AggregatorParam(this);
    aggregatorParam.inputFieldIndex = inputFieldIndex;
    aggregatorParam.secondaryIndex = secondaryIndex;
    aggregatorParam.outputIndex = outputIndex;
    aggregatorParam.typeCode = type;
    aggregatorParam.aggregation = aggregation;
    aggregatorParams.add(aggregatorParam);
  }

  /**
   * Every registered aggregation must extend BaseAggregation, because it is cast here. Its output
   * is reset to a starting value chosen by type code: for example, 0 for INT and an empty string
   * for an unknown code, while DATE and TIMESTAMP start at the current time.
   */
  public void start(FlowProcess flowProcess, AggregatorCall aggregatorCall)
  {
    aggregatorCall.setContext(new Context());

    for (int a = 0, size = aggregatorParams.size(); a < size; a++)
    {
      Comparable init = null;
      AggregatorParam aggregatorParam = (AggregatorParam)aggregatorParams.get(a);
      Aggregation aggregation = aggregatorParam.aggregation;
      BaseAggregation baseAggregation = (BaseAggregation)aggregation;
      switch (aggregatorParam.typeCode)
      {
        case BaseAggregation.STRING : init = ""; 						break;
        case BaseAggregation.BYTE : init = new Byte((byte)0);			break;
        case BaseAggregation.SHORT : init = new Short((short)0);		break;
        case BaseAggregation.INT : init = new Integer(0);			break;
        case BaseAggregation.LONG : init = new Long(0);				break;
        case BaseAggregation.FLOAT : init = new Float(0.0);			break;
        case BaseAggregation.DOUBLE : init = new Double(0.0);			break;
        case BaseAggregation.DATE : init = new Date();				break;
        case BaseAggregation.TIMESTAMP : init = new Timestamp(System.currentTimeMillis());	break;
        default: init = "";						break;
      }

      baseAggregation.setOutput(init);
      baseAggregation.resetRowCount();
    }
  }

  /**
   * Counts the row for this group and for the whole task, then passes the same argument entry to
   * every aggregation along with its stored indexes.
   */
  public void aggregate(FlowProcess flowProcess, AggregatorCall aggregatorCall)
  {
    aggregatorCall.getArguments();
    Context aggregatorContext = (Context)aggregatorCall.getContext();
    aggregatorContext.rowCount++;
    inputRecordCount++;


    for (int a = 0, size = aggregatorParams.size(); a < size; a++)
    {
      AggregatorParam aggregatorParam = (AggregatorParam)aggregatorParams.get(a);
      Aggregation aggregation = aggregatorParam.aggregation;


      aggregation.aggregate(aggregatorCall.getArguments(), aggregatorParam.inputFieldIndex, aggregatorParam.secondaryIndex, aggregatorParam.outputIndex, aggregatorParam.typeCode);
    }
  }

  /**
   * Builds the group's tuple in registration order. The row counts as rejected only if every
   * result is empty, so a single non-empty value keeps it; with no aggregations registered, the
   * tuple is empty and counts as rejected.
   */
  public void complete(FlowProcess flowProcess, AggregatorCall aggregatorCall)
  {
    aggregatorCall.getContext();
    int size = aggregatorParams.size();
    Tuple tuple = new Tuple();
    boolean rowRejected = true;
    int rejectLength =  rejectTypes == null ? 0 : rejectTypes.length;
    int inputFieldCount =  argumentFields.size();

    for (int a = 0; a < size; a++)
    {
      AggregatorParam aggregatorParam = (AggregatorParam)aggregatorParams.get(a);
      Aggregation aggregation = aggregatorParam.aggregation;
      aggregation.complete();

      Comparable value = ((BaseAggregation)aggregation).getOutput();

      tuple.add(value);

      // When rejectTypes is set, aggregation a uses the entry shifted by the difference between
      // its length and the argument field count. For example, 5 reject types and 3 argument fields
      // give an offset of 2, so aggregations 0, 1 and 2 use entries 2, 3 and 4.
      rowRejected = rowRejected && isEmptyValue(value, rejectTypes == null ? aggregatorParam.typeCode : rejectTypes[a+(rejectLength-inputFieldCount)]);
    }

    // A rejected row is still emitted unless emptyRejected is set; outputRecordCount counts only
    // the rows actually sent.
    if (rowRejected == false)
    {
      outputRecordCount++;
      aggregatorCall.getOutputCollector().add(tuple);
    }
    else
    {
      if (emptyRejected == false) {
        outputRecordCount++;
        aggregatorCall.getOutputCollector().add(tuple);
      }
    }
  }

  /**
   * Null is always empty. Date, timestamp, string and unknown types are empty when their string
   * form equals an empty string, and numeric types are empty when their value is zero. A value
   * that cannot be read as the expected number counts as not empty, and INT also checks Long
   * values directly.
   */
  private static boolean isEmptyValue(Comparable comparable, int type)
  {
    boolean empty = false;
    if (comparable == null) {
      empty = true;
      return empty;
    }
    switch (type)  {

      case BaseAggregation.DATE :
      case BaseAggregation.TIMESTAMP : if (comparable.toString().equals("")) empty = true; break;
      case BaseAggregation.STRING : if (comparable.toString().equals("")) empty = true; break;
      case BaseAggregation.BYTE : try{if (((Byte)comparable).byteValue() == 0) empty = true;}catch(Exception e){try{if (Byte.parseByte(comparable.toString()) == 0) empty = true;}catch(Exception ee){}}; break;
      case BaseAggregation.SHORT : try{if (((Short)comparable).shortValue() == 0) empty = true;}catch(Exception e){try{if (Short.parseShort(comparable.toString()) == 0) empty = true;}catch(Exception ee){}}; break;
      case BaseAggregation.INT : if (comparable instanceof Integer) {if (((Integer)comparable).intValue() == 0) empty = true;} else if (comparable instanceof Long) {if (((Long)comparable).longValue() == 0) empty = true;} else try{if (Integer.parseInt(comparable.toString()) == 0) empty = true;}catch(Exception ee){};  break;
      case BaseAggregation.LONG : try{if (Long.parseLong(comparable.toString()) == 0) empty = true;}catch(Exception e){}; break;
      case BaseAggregation.FLOAT : try{if (Float.parseFloat(comparable.toString()) == 0) empty = true;}catch(Exception e){}; break;
      case BaseAggregation.DOUBLE : try{if (Double.parseDouble(comparable.toString()) == 0) empty = true;}catch(Exception e){}; break;
      default: if (comparable.toString().equals("")) empty = true; break;
    }
    return empty;
  }

  /**
   * Adds the task's input and output row counts to counters grouped under the label, then resets
   * both counts so later counting starts from zero.
   */
  public void cleanup(FlowProcess flowProcess, OperationCall _call) {
    super.cleanup(flowProcess, _call);

    try {
      // The label is refreshed through getLabel only when Helper reports that the method exists,
      // and any exception leaves the current label. A null or blank label skips the counters.
      if (Helper.methodExist(this, "getLabel") == true) {
        this.label = this.getLabel();
      }
    }
    catch (Exception e) {
    }


    if (this.label != null && this.label.trim().equals("") != true) {
      flowProcess.increment(this.label, "OutputRecord",	this.outputRecordCount);
      flowProcess.increment(this.label, "InputRecord",	this.inputRecordCount);
    }
    this.inputRecordCount = 0;
    this.outputRecordCount = 0;
  }

  /**
   * Indexes and type code for one aggregation, handed to Aggregation.aggregate on every row.
   */
  static class AggregatorParam implements Serializable
  {
    Aggregation aggregation;
    int inputFieldIndex;
    int secondaryIndex;
    int outputIndex;
    int typeCode;

    AggregatorParam(Aggregator247 aggregator)
    {
    }
  }

  /**
   * Context for each group, created in start; rowCount counts the rows aggregated for the current
   * group.
   */
  public static class Context
  {
    long rowCount = 0;
  }
}
