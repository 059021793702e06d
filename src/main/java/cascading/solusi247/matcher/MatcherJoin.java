/*
 * Joins Cascading streams as a cross product within each group and attaches a similarity score to
 * every combined tuple. Callers register Similarity matchers with addMatcher; each matcher names a
 * field index in the left and right tuple plus a weight. getIterator locates the optional join
 * field by name and hands the matchers to a MatcherIterator. That iterator walks every combination
 * of the grouped tuple lists like an odometer. For each combination it scores the pair with all
 * matchers and writes the score text into the join field's slot, either as one weighted percentage
 * or as dash-separated percentages, one per matcher.
 */
package cascading.solusi247.matcher;

import cascading.pipe.joiner.InnerJoin;
import cascading.pipe.joiner.JoinerClosure;
import cascading.tuple.Fields;
import cascading.tuple.Tuple;
import cascading.tuple.Tuples;
import cascading.tuple.util.TupleViews;

import com.solusi247.matcher.Similarity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatcherJoin extends InnerJoin {
	static final Logger LOG = LoggerFactory.getLogger( InnerJoin.class );
	/**
	 * Registered matchers in order. The same list object goes to every MatcherIterator, so the
	 * unweighted score string follows this order.
	 */
	private ArrayList matchers = new ArrayList();
	private String joinFieldName;
	/**
	 * Side index (0 for the left side, above 0 for a later side) and position within that side's
	 * fields where joinFieldName was found. Both stay -1 until found and are then reused for later
	 * groups.
	 */
	private int valueFieldIndex = -1;
	private int fieldPosition = -1;
	/**
	 * True yields one weighted-average score; false yields one score per matcher, joined by
	 * dashes.
	 */
	private boolean weighted = true;
	
	public MatcherJoin() {
	}
	
	public MatcherJoin( boolean weighted ) {
		this.weighted = weighted;
	}
	
	public MatcherJoin(String joinFieldName) {
		this.joinFieldName = joinFieldName;
	}
	
	public MatcherJoin(String joinFieldName, boolean weighted) {
		this.joinFieldName = joinFieldName;
		this.weighted = weighted;
	}

	/**
	 * The Similarity is configured with its tuple indexes, weight and parameter before prepare
	 * runs, so prepare can read the parameter (NGramSimilarity parses its n-gram size there). The
	 * object itself is stored, so later changes to it affect this join.
	 */
	public void addMatcher(Similarity similarity, int firstTupleIndex, int secondTupleIndex, double weight, String parameter){
		similarity.setFirstTupleIndex(firstTupleIndex);
		similarity.setSecondTupleIndex(secondTupleIndex);
		similarity.setWeight(weight);
		similarity.setParameter(parameter);
		similarity.prepare();
		matchers.add(similarity);
	}
	
	/**
	 * Same as the five-argument form, but the from and to field names are also set before prepare.
	 */
	public void addMatcher(Similarity similarity, int firstTupleIndex, int secondTupleIndex, double weight, String parameter, String fromField, String toField){
		similarity.setFirstTupleIndex(firstTupleIndex);
		similarity.setSecondTupleIndex(secondTupleIndex);
		similarity.setWeight(weight);
		similarity.setParameter(parameter);
		similarity.setFromField(fromField);
		similarity.setToField(toField);
		similarity.prepare();
		matchers.add(similarity);
	}

	/**
	 * joinFieldName stays null here, so scores are computed but never written into the output
	 * tuples.
	 */
	public MatcherJoin(Fields declaredFields) {
		super(declaredFields);
		
	}
	
	@Override
	public Iterator getIterator(JoinerClosure closure) {
		// locate the field that receives the match score
		if( joinFieldName != null && !joinFieldName.trim().equals("") && fieldPosition < 0 ){
			Fields[] valueFields = closure.getValueFields();
			
			// Fields are matched by their string form. The break leaves only the inner loop, so if
			// several sides contain the name, the last such side's first occurrence wins.
			for (int valIndex = 0; valIndex < valueFields.length; valIndex++) {
				Fields fields = valueFields[valIndex];
				
				for (int fieldIndex = 0; fieldIndex < fields.size(); fieldIndex++) {
					String field = fields.get(fieldIndex).toString();
					
					if( field.equals( joinFieldName ) ){
						valueFieldIndex = valIndex;
						fieldPosition = fieldIndex;
						break;
					}
				}
			}
		}
		
		// A new iterator is built for each group, sharing this join's matchers list and the cached
		// field location.
		return new MatcherIterator( closure, valueFieldIndex, fieldPosition, matchers, weighted );
	}
	
	/**
	 * Returning -1 marks the joiner as accepting any number of joined pipes.
	 */
	public int numJoins() {
		return -1;
	}
	

	   /**
	    * Keeps one iterator and one current tuple per side to produce every combination.
	    * buildTuple scores only sides 0 and 1, so matcher indexes refer to those two tuples.
	    */
	   public static class MatcherIterator implements Iterator {
	        final JoinerClosure closure;
	        private Iterator[] iterators;
	        private Tuple[] currentTuples;
	        private ArrayList matchers = new ArrayList();
	        private int valueFieldIndex = -1;
	        private int fieldPosition = -1;
	        private boolean weighted = true;
	        /**
	         * Chosen once in init: plain concatenation when any side's fields are unknown,
	         * otherwise a reusable composite view over the declared fields.
	         */
	        private MatcherJoin.TupleBuilder tupleBuilder;

	        private Tuple resultTuple = new Tuple();

			/**
			 * This constructor keeps the default of true for weighted.
			 */
			public MatcherIterator( JoinerClosure closure, int valueFieldIndex, int fieldPosition, ArrayList matchers) {
				this.closure = closure;
				this.valueFieldIndex = valueFieldIndex;
				this.fieldPosition = fieldPosition;
				this.matchers = matchers;

				LOG.debug("cogrouped size: {}", closure.size());
				init();
			}
			
			public MatcherIterator( JoinerClosure closure, int valueFieldIndex, int fieldPosition, ArrayList matchers, boolean weighted) {
				this.closure = closure;
				this.valueFieldIndex = valueFieldIndex;
				this.fieldPosition = fieldPosition;
				this.matchers = matchers;
				this.weighted = weighted;

				LOG.debug("cogrouped size: {}", closure.size());
				init();
			}
	        protected void init() {
	        	// init takes one iterator per joined side from the closure and must run before
	        	// hasNext or next.
	        	iterators = new Iterator[closure.size()];

	            for (int i = 0; i < closure.size(); i++)
	                iterators[i] = getIterator(i);

	            boolean isUnknown = false;

	            for (Fields fields : closure.getValueFields())
	                isUnknown |= fields.isUnknown();

	            // With unknown fields no composite view can be laid out, so values are copied into
	            // one Tuple that is cleared and reused on each call.
	            if (isUnknown)
	                tupleBuilder =
	                        new TupleBuilder() {
	                            private Tuple result = new Tuple();

	                            public final Tuple build(Tuple[] tuples) {
	                                result.clear();

	                                for (Tuple tuple : tuples)
	                                    result.addAll(tuple);

	                                return result;
	                            }
	                        };
	            else
	                tupleBuilder =
	                        new TupleBuilder() {
	                            private Tuple result;

	                            {
	                                Fields[] valueFields = closure.getValueFields();

	                                // For a self join, the first side's fields are repeated once
	                                // per side so the composite view has a set of slots for every
	                                // side.
	                                if( closure.isSelfJoin() ) {
	                                    valueFields = new Fields[ closure.size() ];

	                                    Arrays.fill( valueFields, closure.getValueFields()[ 0 ] );
	                                }

	                                result = TupleViews.createComposite( valueFields );
	                            }

	                            public final Tuple build(Tuple[] tuples) {
	                                // Resets the same composite view over the new tuples instead
	                                // of copying values.
	                                return TupleViews.reset(result, tuples);
	                            }
	                        };
	        }

	        protected Iterator getIterator(int pos) {
	            return closure.getIterator(pos);
	        }

	        public final boolean hasNext() {
	            // Before the first next, a combination exists only if every side has at least one
	            // tuple, so any empty side makes the group yield nothing.
	            if (currentTuples == null) {
	                for (Iterator iterator : iterators) {
	                    if (!iterator.hasNext())
	                        return false;
	                }

	                return true;
	            }

	            // After that, combinations remain while any side still has tuples, because next
	            // restarts the sides it exhausts.
	            for (Iterator iterator : iterators) {
	                if (iterator.hasNext())
	                    return true;
	            }

	            return false;
	        }

	        public Tuple next() {
	            if (currentTuples == null) {
	                currentTuples = new Tuple[iterators.length];

	                for (int i = 0; i < iterators.length; i++)
	                    currentTuples[i] = (Tuple) iterators[i].next();

	                return buildTuple(currentTuples);
	            }

	            // Advances like an odometer from the last side: an exhausted side is restarted
	            // from the closure and the loop moves to the previous side. With left tuples A, B
	            // and right tuples X, Y the order is AX, AY, BX, BY.
	            for (int i = iterators.length - 1; i >= 0; i--) {
	                if (iterators[i].hasNext()) {
	                    currentTuples[i] = (Tuple) iterators[i].next();
	                    break;
	                }

	                iterators[i] = getIterator(i);
	                currentTuples[i] = (Tuple) iterators[i].next();
	            }

	            return buildTuple(currentTuples);
	        }

		
	        private Tuple buildTuple(Tuple[] tuples) {
	        	Tuples.asModifiable( resultTuple );	        	
	        	Tuple intermediateTuple = new Tuple();
	        	double totalWeight = 0.0;
	        	double totalFinalWeight = 0.0;
	        	String strMatchScore = null;
	        	
	        	// Negative weights count as 1, and the weighted sum is divided by the total weight
	        	// and scaled to a percentage. Scores 0.8 and 0.5 with weights 3 and 1 give
	        	// (2.4+0.5)/4, about 72.5.
	        	if( weighted ){
	        		for( int i=0; i<matchers.size(); i++ ){
		        		Similarity sim = (Similarity) matchers.get(i);
		        		int firstIndex = sim.getFirstTupleIndex();
		        		int secondIndex = sim.getSecondTupleIndex();
		        		double weight = sim.getWeight();
		        	
		        		if( weight < 0 ){ weight = 1; }
		        	
		        		totalWeight = totalWeight + weight;
		        		// Only tuples[0] and tuples[1] are read, so the first index addresses the
		        		// left tuple and the second index the right tuple.
		        		totalFinalWeight = totalFinalWeight + weight * sim.getSimilarity(tuples[0].getString(firstIndex), tuples[1].getString(secondIndex));
	        		}
	        	
	        		// A zero total (all weights 0, or no matchers) is replaced by 1, so the
	        		// division gives 0 instead of NaN.
	        		if( totalWeight == 0 ){
	        			totalWeight = 1;
	        		}
	        	
	        		strMatchScore = ""+ totalFinalWeight / totalWeight * 100;
	        	}
	        	else{
	        		// Each matcher's percentage is appended in registration order, separated by
	        		// dashes; for example, scores 0.8 and 0.5 produce "80.0-50.0".
	        		StringBuilder builder = new StringBuilder();
	        		
	        		for( int i=0; i<matchers.size(); i++ ){
		        		Similarity sim = (Similarity) matchers.get(i);
		        		int firstIndex = sim.getFirstTupleIndex();
		        		int secondIndex = sim.getSecondTupleIndex();
		        	
		        		double similarity = sim.getSimilarity(tuples[0].getString(firstIndex), tuples[1].getString(secondIndex)) * 100;
		        	
		        		if( i == 0 ){
		        			builder.append( similarity );
		        		}
		        		else{
		        			builder.append( "-" + similarity );
		        		}
		        	
		        	}
	        		
	        		strMatchScore = builder.toString();
	        	}
	        	
	        	// Built after scoring. With the composite builder, this returns the same reused
	        	// view on every call.
	        	resultTuple = tupleBuilder.build( tuples );
	        	
	        	int matchScoreFieldIndex = -1;
	        	
	        	// put the match score in place of the join field
	        	if( valueFieldIndex >= 0 && fieldPosition >= 0 ){
	        		// A later side's position is offset by the left tuple's width, while the left
	        		// side uses the position directly. With a 3-field left tuple and the join
	        		// field at right position 1, the score lands at index 4.
	        		if( valueFieldIndex > 0 ){
		        		matchScoreFieldIndex = tuples[0].size() + fieldPosition;
		        	}
	        		else{
	        			matchScoreFieldIndex = fieldPosition;
	        		}
	        		
	        		// Copies every value into a new Tuple and puts the score string at the
	        		// computed index, so the returned tuple does not depend on the reused view.
	        		for( int i=0; i < resultTuple.size(); i++ ){
	        			if( i != matchScoreFieldIndex ){
	        				intermediateTuple.add( resultTuple.getObject( i ) );
	        			}
	        			else{
	        				intermediateTuple.add( strMatchScore );
	        			}
	        		}
	        		
	        		return intermediateTuple;
	        	}
	        	
	            // Without a located join field, the combined tuple is returned with no score in
	            // it.
	            return resultTuple;
	        }
	        

	        /**
	         * Does nothing, so removal requests are ignored.
	         */
	        public void remove() {
	            // not implemented
	        }
	    }

	/**
	 * Strategy, chosen in init, for merging one tuple per side into one output tuple.
	 */
	private interface TupleBuilder {
		Tuple build(Tuple[] tuples);
	}
}
