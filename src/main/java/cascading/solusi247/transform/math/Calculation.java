/*
 * Evaluates an arithmetic expression against each row and returns its double value, or passes that
 * value on to the next transform as text. The expression tree is built once from the parameter in
 * prepare and reused for every row. prepare must run before transform, because the tree starts as
 * null.
 */
package cascading.solusi247.transform.math;

import cascading.flow.FlowProcess;
import cascading.operation.OperationCall;
import cascading.solusi247.transform.BaseTransform;
import cascading.solusi247.transform.HGridLabel;
import cascading.solusi247.transform.Transformation;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;

public class Calculation extends BaseTransform implements Transformation {

    private ExpressionTree expressionTree = null;

    public Calculation(HGridLabel hGrid) {
       super(hGrid);
    }

    @Override
	public Tuple transform(TupleEntry rowTuple, int[] inColSeqs, byte[] inDatatypes, int[] outColSeqs, byte[] outDatatypes, String params) {

        try{
                this.setSuccess(true);
                // The tree reads whatever it needs from rowTuple itself; inColSeqs is not
                // consulted here.
                double floatExpression=ExpressionTree.evaluateTree(expressionTree, rowTuple);
                Tuple resTuple;
                if (nextTransform==null) {
                    resTuple=new Tuple();
                    // Without a next transform the result is stored as a Double, not as text as in
                    // the sibling transforms.
                    resTuple.add(Double.valueOf(floatExpression));
                } else {
                	// The next transform receives the result as text, as from the sibling transforms.
                	if ((resTuple=nextTransform.transform(String.valueOf(floatExpression), rowTuple, inColSeqs, inDatatypes, outColSeqs, outDatatypes))==null) {
                		this.setSuccess(false);
                		this.setErrMessage(this.nextTransform.getErrMessage());
                	}
                }

                return resTuple;
        }catch(Exception e) {
            this.setSuccess(false);
            if (isErrorStreamExist()){
                this.setErrMessage(e.getMessage());
                return null;
            } else {
                throw new RuntimeException(getErrorMessage(e,rowTuple));
            }
        }
	}

    @Override
    public void prepare(FlowProcess flowProcess,OperationCall operationCall,int[] inColSeqs,byte[] inDatatypes,int[] outColSeqs,byte[] outDatatypes){
    	// The parameter is wrapped in a TreeElement, and its operator and two operands become the
    	// root of the tree.
    	TreeElement element = new TreeElement(this.parameter);
    	this.expressionTree = ExpressionTree.createExpressionTree(element.getOpr(), element.getLeft(), element.getRight());
    }

}
