/*
 * Computes running (cumulative) statistics within each group a Cascading buffer receives, and
 * emits one output tuple per input tuple whose columns hold each statistic's value so far. prepare
 * turns a comma list of FUNC:argument entries into an ordered list of RunningAble accumulators.
 * Each accumulator reads either one input column or an arithmetic expression over the tuple.
 * operate resets every accumulator at the start of a group, then asks each one, in entry order,
 * for its updated value on every incoming tuple. cleanup publishes input and output record
 * counters under the label, if there is one, and lets each accumulator drop the values it keeps.
 */
package cascading.solusi247.buffer;

import cascading.flow.FlowProcess;
import cascading.operation.BufferCall;
import cascading.operation.OperationCall;
import cascading.solusi247.utility.Helper;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

import java.util.ArrayList;
import java.util.Iterator;
import cascading.solusi247.parser.Expression;
import cascading.solusi247.parser.Lexical;
import cascading.solusi247.parser.Syntax;
import cascading.solusi247.transform.math.ExpressionTree;
import cascading.solusi247.transform.math.TreeElement;
import java.io.Serializable;
import java.util.Collections;

public class Running extends BaseBuffer247{	
	/**
	 * Both tallies count tuples across every group handled since the last cleanup; each rises by
	 * one per tuple, so the two stay equal.
	 */
	private long inputCount = 0;
	private long outputCount = 0;
	/**
	 * Counter group name, filled in by cleanup from getLabel when that method exists; when it is
	 * null or blank, no counters are published.
	 */
	private String label; 
	/**
	 * Accumulators in the same order as the parameter entries; the i-th output column comes from
	 * the i-th element.
	 */
	private ArrayList accumulators;
	public Running(Fields fieldDeclaration) {
		// fieldDeclaration needs one field per accumulator that prepare creates, because every
		// output tuple carries that many values.
		super(1,fieldDeclaration);
		accumulators=new ArrayList();
	}
	@Override
	public void prepare(FlowProcess flowProcess, OperationCall operationCall) {
		// inputField is a comma list of input field names whose positions become column indexes,
		// e.g. "a, b, c" gives b the index 1.
		String[] arrIf=inputField.split(",");
		// Each entry is FUNC or FUNC:argument, e.g. "SUM:price,COUNT,AVG:price*qty"; because of
		// the split on ':', only the text up to a second colon is used as the argument.
		String[] arrParam=parameter.trim().split(",");
		for(int index=0;index<arrParam.length;index++){
			String[] process=arrParam[index].split(":");				
			String func=process[0];
			// idx stays -1 when there is no argument, when the argument contains an operator, or
			// when it names no input field; funval stays empty when there is no argument.
			int idx=-1;
			String funval="";
			if(process.length>1){
				funval = process[1].trim();
				// a plain field name is resolved to its input column; anything with an operator is parsed as an expression
				if(!funval.contains("+") && !funval.contains("-") && !funval.contains("*") && !funval.contains("/") && !funval.contains("^") && !funval.contains("%")){
					// Names are compared after trimming and are case-sensitive; if a name repeats,
					// the first position wins.
					for(int j=0;j<arrIf.length;j++){
						String val=arrIf[j].trim();
						if(funval.equals(val)){
							idx=j;
							break;
						}
					}
					
				}
			}
				 
				
			// Function names match case-insensitively and aliases share one accumulator type; a
			// name that matches none of the branches adds nothing, so that entry produces no
			// output column.
			if(func.equalsIgnoreCase("SUM")){
				RunningAble curMethod  = null;
				// With a resolved column the accumulator reads it directly; otherwise funval is
				// compiled as an expression, which throws a RuntimeException here in prepare if it
				// fails to parse.
				if(idx>=0){
					curMethod = new Sum(idx);
				}
				else{
					curMethod = new Sum(funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("AVERAGE")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Average(idx);
				}
				else{
					curMethod = new Average(funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("AVG")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Average(idx);
				}
				else{
					curMethod = new Average(funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("COUNT")){
				// Any argument given to COUNT is ignored.
				RunningAble curMethod  = null;
				curMethod = new Count();
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("CNT")){
				RunningAble curMethod = null;
				curMethod = new Count();
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("MINIMUM")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Min(idx);
				}
				else{
					curMethod = new Min(funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("MIN")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Min(idx);
				}
				else{
					curMethod = new Min(funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("MAXIMUM")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Max(idx);
				}
				else{
					curMethod = new Max(funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("MAX")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new Max(idx);
				}
				else{
					curMethod = new Max(funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("STDDEV")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new StandardDeviation(idx);
				}
				else{
					curMethod = new StandardDeviation(funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("STANDARD")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new StandardDeviation(idx);
				}
				else{
					curMethod = new StandardDeviation(funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("STD")){
				RunningAble curMethod  = null;
				if(idx>=0){
					curMethod = new StandardDeviation(idx);
				}
				else{
					curMethod = new StandardDeviation(funval);
				}
				accumulators.add(curMethod);
			}
			else if(func.equalsIgnoreCase("RANKING")){
				RunningAble curMethod = null;
				if(idx>=0){
					curMethod = new Rank(idx);
				}
				if(curMethod != null){
					accumulators.add(curMethod);
				}
			}
			else if(func.equalsIgnoreCase("Median")){
				RunningAble curMethod = null;
				if(idx>=0){
					curMethod = new Median(idx);
				}
				else{
					curMethod = new Median(funval);
				}
				accumulators.add(curMethod);
			}
		}
	}
	@Override
	public void operate(FlowProcess flowProcess, BufferCall bufferCall) {
		// Resetting at each group start keeps running values from carrying over from the previous
		// group.
		for(Iterator i=accumulators.iterator();i.hasNext();){
			RunningAble curRunning=(RunningAble)i.next();
			curRunning.reset();
		}
		
		// Tuples are consumed in the order the group delivers them, so any sort within the group
		// decides the running values and the ranks.
		for (Iterator iter = bufferCall.getArgumentsIterator(); iter.hasNext();) {
			TupleEntry entry = (TupleEntry) iter.next();
			
			// Each getValue call also folds this entry into that accumulator's state, so it runs
			// exactly once per accumulator per entry.
			Tuple newTuple=new Tuple(); 
			for(int i=0;i<accumulators.size();i++){
				RunningAble curRunning=(RunningAble)accumulators.get(i);
				Comparable curComp=curRunning.getValue(entry);
				newTuple.add(curComp);
			}
			bufferCall.getOutputCollector().add(newTuple);
			inputCount++;
			outputCount++;
		}	

	}
	@Override
	public void cleanup(FlowProcess flowProcess, OperationCall operationCall) {
		try {
			// The getLabel lookup goes through Helper.methodExist; any exception from the check or
			// the call is swallowed and leaves label unchanged.
			if(Helper.methodExist(this, "getLabel")){
				label = getLabel();
			}
		} catch (Exception e) {
			
		}
		// Counters are published only under a non-blank label, but the counts reset either way, so
		// a later cleanup never publishes them again.
		if(label != null && !label.trim().equals("")){
			flowProcess.increment(label,   "OutputRecord",outputCount);
			flowProcess.increment(label,   "InputRecord" ,inputCount );
		}
		inputCount=0;
		outputCount=0;
		// Median and StandardDeviation clear their stored value lists here; the other accumulators
		// do nothing.
		for(int i=0;i<accumulators.size();i++){
			RunningAble curRunning=(RunningAble)accumulators.get(i);
			curRunning.cleanup();
		}
	}
	

	/**
	 * Running arithmetic mean kept as a sum and a count, so each result is sum/count, e.g. inputs
	 * 2, 4, 9 give 2.0, 3.0, 5.0.
	 */
	class Average implements RunningAble, Serializable {
		private int columnIndex = 0;
		private double sum = 0.0;
		private long count = 0L;
		private ExpressionTree expression = null;
		private boolean hasExpression = false;

		public Average(String str) {
			// Wrapping in 1*( ) guarantees the string contains '*', so the operator test below
			// always passes and even a bare name goes through the parser.
			str = new StringBuilder("1*(").append(str).append(")").toString();
			if(str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/") || str.contains("^") || str.contains("%")) {
				Lexical lex = new Lexical(str);
				Syntax syntax = new Syntax(lex);
				Expression exp = syntax.exp();
				if(!syntax.valid) {
					throw new RuntimeException(syntax.errorMessage);
				}

				String stackOpr = exp.stackExp();
				TreeElement element = new TreeElement(stackOpr);
				this.expression = ExpressionTree.createExpressionTree(element.getOpr(), element.getLeft(), element.getRight());
			}

			this.hasExpression = true;
		}

		public Average(int columnIndex) {
			this.columnIndex = columnIndex;
			this.hasExpression = false;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			// The count rises before evaluation, so a row whose expression throws is still
			// counted, with value 0.0.
			++this.count;
			double value = 0.0D;
			if(this.hasExpression) {
				try {
					value = ExpressionTree.evaluateTree(this.expression, entry);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Column values are parsed from their string form; a null or non-numeric value
				// throws out of operate.
				value = Double.parseDouble(entry.getObject(this.columnIndex).toString());
			}

			this.sum += value;
			return Double.valueOf(this.sum / this.count);
		}

		@Override
		public void reset() {
			this.sum = 0.0D;
			this.count = 0L;
		}

		@Override
		public void cleanup() {}
	}

	/**
	 * Running row count: 1 for the first tuple of the group, 2 for the next, and so on; it reads
	 * nothing from the entry.
	 */
	class Count implements RunningAble, Serializable {
		private long count = 0L;

		public Count() {}

		@Override
		public Comparable getValue(TupleEntry entry) {
			++this.count;
			return Long.valueOf(this.count);
		}

		@Override
		public void reset() {
			this.count = 0L;
		}

		@Override
		public void cleanup() {}
	}

	/**
	 * Running maximum: the first value is returned with its original type, and later ones are
	 * compared as numbers and returned as Double, e.g. 3, 7, 5 give 3, 7.0, 7.0.
	 */
	class Max implements RunningAble, Serializable {
		private int columnIndex = 0;
		/**
		 * maximum holds the largest value so far, and isFirst marks that nothing has been seen
		 * since the last reset.
		 */
		private Comparable maximum = null;
		private boolean isFirst = true;
		private ExpressionTree expression = null;
		private boolean hasExpression = false;

		public Max(String str) {
			str = new StringBuilder("1*(").append(str).append(")").toString();
			if(str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/") || str.contains("^") || str.contains("%")) {
				Lexical lex = new Lexical(str);
				Syntax syntax = new Syntax(lex);
				Expression exp = syntax.exp();
				if(!syntax.valid) {
					throw new RuntimeException(syntax.errorMessage);
				}

				String stackOpr = exp.stackExp();
				TreeElement element = new TreeElement(stackOpr);
				this.expression = ExpressionTree.createExpressionTree(element.getOpr(), element.getLeft(), element.getRight());
			}

			this.hasExpression = true;
		}

		public Max(int columnIndex) {
			this.columnIndex = columnIndex;
			this.hasExpression = false;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			Comparable returnValue = null;
			Comparable cur = null;
			if(this.hasExpression) {
				try {
					cur = ExpressionTree.evaluateTree(this.expression, entry);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				cur = (Comparable)entry.getObject(this.columnIndex);
			}

			if(this.isFirst) {
				returnValue = cur;
				this.maximum = cur;
				this.isFirst = false;
			} else {
				try {
					// Both sides are compared through their string forms parsed as double, so
					// numeric text works too; any exception is swallowed, the call returns null,
					// and maximum is left unchanged.
					double curmax = Double.parseDouble(this.maximum.toString());
					double curval = Double.parseDouble(cur.toString());
					if(curmax > curval) {
						returnValue = Double.valueOf(curmax);
					} else {
						returnValue = Double.valueOf(curval);
						this.maximum = Double.valueOf(curval);
					}
				} catch (Exception e) {
				}
			}

			return returnValue;
		}

		@Override
		public void reset() {
			this.maximum = null;
			this.isFirst = true;
		}

		@Override
		public void cleanup() {}
	}

	/**
	 * Running median over every value seen in the group; all values stay in memory and are
	 * re-sorted on each call.
	 */
	class Median implements RunningAble, Serializable {
		private int columnIndex = 0;
		private int count = 0;
		private ArrayList values = new ArrayList();
		private ExpressionTree expression = null;
		private boolean hasExpression = false;

		public Median(String str) {
			// Bare names are wrapped in 1*( ), so every string reaches the parser below, whether
			// or not it had an operator.
			if(!(str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/") || str.contains("^") || str.contains("%"))) {
				str = new StringBuilder("1*(").append(str).append(")").toString();
			}
			if(str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/") || str.contains("^") || str.contains("%")) {
				Lexical lex = new Lexical(str);
				Syntax syntax = new Syntax(lex);
				Expression exp = syntax.exp();
				if(!syntax.valid) {
					throw new RuntimeException(syntax.errorMessage);
				}

				String stackOpr = exp.stackExp();
				TreeElement element = new TreeElement(stackOpr);
				this.expression = ExpressionTree.createExpressionTree(element.getOpr(), element.getLeft(), element.getRight());
			}

			this.hasExpression = true;
		}

		public Median(int columnIndex) {
			this.columnIndex = columnIndex;
			this.hasExpression = false;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			++this.count;
			Double value = null;
			if(this.hasExpression) {
				try {
					value = ExpressionTree.evaluateTree(this.expression, entry);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				value = Double.valueOf(Double.parseDouble(entry.getObject(this.columnIndex).toString()));
			}

			this.values.add(value);
			Comparable returnValue = null;
			// E.g. 5, 1, 3 give 5.0, then 3.0 (the mean of 1 and 5), then 3.0 (the middle of 1, 3,
			// 5).
			if(this.count == 1) {
				returnValue = (Comparable)this.values.get(0);
			} else {
				Collections.sort(this.values);
				// For count 4, mid is 2, so indexes 1 and 2 are averaged; for count 5, integer
				// division gives mid 2, the exact middle.
				if(this.count % 2 == 0) {
					int mid = this.count / 2;
					double curVal = ((Double)this.values.get(mid - 1)).doubleValue();
					double nextVal = ((Double)this.values.get(mid)).doubleValue();
					returnValue = new Double((curVal + nextVal) / 2.0D);
				} else {
					int mid = this.count / 2;
					returnValue = (Comparable)this.values.get(mid);
				}
			}

			return returnValue;
		}

		@Override
		public void reset() {
			this.count = 0;
			this.values.clear();
		}

		@Override
		public void cleanup() {
			this.values.clear();
		}
	}

	/**
	 * Running minimum, the mirror of Max with the comparison reversed. The first tuple's value
	 * is returned as is; later results are Doubles.
	 */
	class Min implements RunningAble, Serializable {
		/**
		 * Same state as Max: minimum is the smallest value so far, and isFirst marks a group with
		 * nothing seen yet.
		 */
		private int columnIndex = 0;
		private Comparable minimum = null;
		private boolean isFirst = true;
		private ExpressionTree expression = null;
		private boolean hasExpression = false;

		public Min(String str) {
			str = new StringBuilder("1*(").append(str).append(")").toString();
			if(str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/") || str.contains("^") || str.contains("%")) {
				Lexical lex = new Lexical(str);
				Syntax syntax = new Syntax(lex);
				Expression exp = syntax.exp();
				if(!syntax.valid) {
					throw new RuntimeException(syntax.errorMessage);
				}

				String stackOpr = exp.stackExp();
				TreeElement element = new TreeElement(stackOpr);
				this.expression = ExpressionTree.createExpressionTree(element.getOpr(), element.getLeft(), element.getRight());
			}

			this.hasExpression = true;
		}

		public Min(int columnIndex) {
			this.columnIndex = columnIndex;
			this.hasExpression = false;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			Comparable returnValue = null;
			Comparable cur = null;
			if(this.hasExpression) {
				try {
					cur = ExpressionTree.evaluateTree(this.expression, entry);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				cur = (Comparable)entry.getObject(this.columnIndex);
			}

			if(this.isFirst) {
				this.minimum = cur;
				returnValue = cur;
				this.isFirst = false;
			} else {
				try {
					// An exception is swallowed here, so that tuple gets null and minimum keeps
					// its old value; on a tie the value is stored again as a Double.
					double curmin = Double.parseDouble(this.minimum.toString());
					double curval = Double.parseDouble(cur.toString());
					if(curmin < curval) {
						returnValue = Double.valueOf(curmin);
					} else {
						returnValue = Double.valueOf(curval);
						this.minimum = Double.valueOf(curval);
					}
				} catch (Exception e) {
				}
			}

			return returnValue;
		}

		@Override
		public void reset() {
			this.minimum = null;
			this.isFirst = true;
		}

		@Override
		public void cleanup() {}
	}

	/**
	 * Dense rank over consecutive values: the rank grows by one whenever the value differs from
	 * the previous tuple's, so 10, 10, 20, 10 give 1, 1, 2, 3. It matches a true dense rank only
	 * when the group arrives sorted on this column.
	 */
	class Rank implements RunningAble, Serializable {
		private long rank = 0L;
		private int columnIndex = 0;
		private Double lastValue = null;

		public Rank(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			double curVal = Double.parseDouble(entry.getObject(this.columnIndex).toString());
			if(this.lastValue == null) {
				this.lastValue = new Double(curVal);
				++this.rank;
			} else if(this.lastValue.doubleValue() != curVal) {
				this.lastValue = new Double(curVal);
				++this.rank;
			}

			return Long.valueOf(this.rank);
		}

		@Override
		public void reset() {
			this.rank = 0L;
			this.lastValue = null;
		}

		@Override
		public void cleanup() {}
	}

	/**
	 * Running sample standard deviation; every value is kept, so the mean and all deviations are
	 * recomputed in full on each call.
	 */
	class StandardDeviation implements RunningAble, Serializable {
		private ArrayList values = new ArrayList();
		private int columnIndex = 0;
		private long count = 0L;
		private double sum = 0.0D;
		private ExpressionTree expression = null;
		private boolean hasExpression = false;

		public StandardDeviation(String str) {
			if(!(str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/") || str.contains("^") || str.contains("%"))) {
				str = new StringBuilder("1*(").append(str).append(")").toString();
			}
			if(str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/") || str.contains("^") || str.contains("%")) {
				Lexical lex = new Lexical(str);
				Syntax syntax = new Syntax(lex);
				Expression exp = syntax.exp();
				if(!syntax.valid) {
					throw new RuntimeException(syntax.errorMessage);
				}

				String stackOpr = exp.stackExp();
				TreeElement element = new TreeElement(stackOpr);
				this.expression = ExpressionTree.createExpressionTree(element.getOpr(), element.getLeft(), element.getRight());
			}

			this.hasExpression = true;
		}

		public StandardDeviation(int columnIndex) {
			this.columnIndex = columnIndex;
			this.hasExpression = false;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			// Rows whose expression throws are still counted, and they enter both values and sum
			// as 0.0.
			++this.count;
			double value = 0.0D;
			if(this.hasExpression) {
				try {
					value = ExpressionTree.evaluateTree(this.expression, entry);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				value = Double.parseDouble(entry.getObject(this.columnIndex).toString());
			}

			this.sum += value;
			Double curVal = new Double(value);
			this.values.add(curVal);
			// E.g. 2, 4, 6 give 0.0, then about 1.414 (mean 3, squared deviations 2 over 1), then
			// 2.0 (mean 4, squared deviations 8 over 2).
			return this.computeStdDev(this.sum);
		}

		@Override
		public void reset() {
			this.values.clear();
			this.count = 0L;
			this.sum = 0.0D;
		}

		// sample standard deviation of all values seen so far
		private Comparable computeStdDev(double newValue) {
			Double curAverage = new Double(this.sum / this.count);
			double sumOfSquaredDeviance = 0.0D;

			for(int index = 0; index < this.values.size(); ++index) {
				double curValue = Double.parseDouble(this.values.get(index).toString());
				double deviance = curValue - curAverage.doubleValue();
				sumOfSquaredDeviance += deviance * deviance;
			}

			// With a single value the n-1 divisor would be zero, so 0.0 is returned instead.
			if(this.count > 1L) {
				return Double.valueOf(Math.sqrt(sumOfSquaredDeviance / (this.count - 1L)));
			} else {
				return Double.valueOf(0.0D);
			}
		}

		@Override
		public void cleanup() {
			this.values.clear();
		}
	}

	/**
	 * Running total, e.g. 2, 3, 5 give 2.0, 5.0, 10.0.
	 */
	class Sum implements RunningAble, Serializable {
		private int columnIndex = 0;
		private double sum = 0.0D;
		private ExpressionTree expression = null;
		private boolean hasExpression = false;

		public Sum(String str) {
			// When str has no operator, this prebuilt string goes straight to TreeElement without
			// the parser; when it has one, the parser's stack form replaces it.
			String stackOpr = new StringBuilder("*(1 ").append(str).append(")").toString();
			if(str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/") || str.contains("^") || str.contains("%")) {
				Lexical lex = new Lexical(str);
				Syntax syntax = new Syntax(lex);
				Expression exp = syntax.exp();
				if(!syntax.valid) {
					throw new RuntimeException(syntax.errorMessage);
				}

				stackOpr = exp.stackExp();
			}

			TreeElement element = new TreeElement(stackOpr);
			this.expression = ExpressionTree.createExpressionTree(element.getOpr(), element.getLeft(), element.getRight());
			this.hasExpression = true;
		}

		public Sum(int columnIndex) {
			this.columnIndex = columnIndex;
			this.hasExpression = false;
		}

		@Override
		public Comparable getValue(TupleEntry entry) {
			// An expression that throws adds 0.0, leaving the total unchanged for that row.
			double value = 0.0D;
			if(this.hasExpression) {
				try {
					value = ExpressionTree.evaluateTree(this.expression, entry);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				value = Double.parseDouble(entry.getObject(this.columnIndex).toString());
			}

			this.sum += value;
			return Double.valueOf(this.sum);
		}

		@Override
		public void reset() {
			this.sum = 0.0D;
		}

		@Override
		public void cleanup() {}
	}
}
