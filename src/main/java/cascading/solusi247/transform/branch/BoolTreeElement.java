/*
 * Parses one prefix-notation boolean node such as "&(a b)" into an operator and two operand
 * strings, which SwitchCase.init hands to BoolExpressionTree.createExpTree. The string constructor
 * and TreeElement1 both take the first character as the operator, strip it and the outer
 * parentheses, then split the rest at the first space not nested in parentheses. Text without
 * parentheses becomes a leaf: the whole text is the operator and both operands are null.
 */
package cascading.solusi247.transform.branch;

import java.io.Serializable;

public class BoolTreeElement implements Serializable{
	
	
	String opr,left,right;
	
	
	public String getLeft() {
		return left;
	}
	public void setLeft(String left) {
		this.left = left;
	}
	public String getOpr() {
		return opr;
	}
	public void setOpr(String opr) {
		this.opr = opr;
	}
	public String getRight() {
		return right;
	}
	public void setRight(String right) {
		this.right = right;
	}
	public BoolTreeElement(){
		
	}
	public BoolTreeElement(String expr){
		expr=expr.trim();
		if(expr.contains("(")){
			String t_opr=expr.substring(0,1);	//take the operator
			// Assumes a one-character operator directly followed by "(" and a closing ")" at the
			// end; "&(a b)" leaves "a b".
			String expr2=expr.substring(2, expr.length()-1); //remove parantheses
			//operation type , right expression, left expression
			String [] expressions=splitAtTopLevelSpace(expr2);
			// No top-level space means a single operand: it becomes right and left is the literal
			// "true".
			if(expressions == null){
				left = "true";
				opr = t_opr;
				right = expr2;
			}else{
				opr=t_opr;
			
				// Text before the split becomes right and text after becomes left: "x (a b)" gives
				// right "x" and left "(a b)".
				right=expressions[0];
				left=expressions[1];
				
			
			}
		}else{
			opr=expr;
			left=null;
			right=null;
		}
	}
	private static String[] splitAtTopLevelSpace(String expr){
		String [] expressions=new String[2];
		int open=0, close=0,idx=0;
		for(idx=0;idx<expr.length(); idx++){	//start from beginning
			if(expr.charAt(idx)=='('){
				open++;
			}else if(expr.charAt(idx)==')'){
				close++;
			}else 
			if(expr.charAt(idx)==' '){
				// Only a space where every '(' seen so far has been closed separates the two
				// operands.
				if(open==close){//split
					break;
				}
			
			}
		}
		if(idx<expr.length()){
			expressions[1]=expr.substring(idx+1, expr.length());
			expressions[0]=expr.substring(0,idx);
		}else{
			return null;
		}
		return expressions;
	}
	
	
	public void TreeElement1(String expr){
		
		expr = expr.trim();
		if( expr.contains(" ") ){
			String t_token;
		
			
			String t_opr = expr.substring(0,1);;
			String rtExpr="";
			String expr2 = expr.substring(2,expr.length()-1);
			
			int depth=0;
			// stays 0 when no top-level space is found
			int splitIdx=0;
			int i;
			for(i = 0; i < expr2.length(); i++){
				t_token = expr2.substring(i,i+1);
				
				if( t_token.equals("(") ){
					depth++;
				}else if( t_token.equals(")") ){
					depth--;
				}else if( t_token.equals(" ")&&(depth==0) ){
					splitIdx = i;
					break;
				}
			}
			 
			
			if(i == expr2.length()){
				opr = t_opr;
				right = expr2;
				left = "true";
				return;
			}
			rtExpr = expr2.substring(0,splitIdx);
			
			
			String lt_expr = expr2.substring(splitIdx+1,expr2.length());
			
			opr = t_opr;
			right = rtExpr;
			left = lt_expr;
			
			
		}else if( expr.contains("(") ){
			String t_opr,rtExpr,lt_expr="true";
			expr = expr.trim();
			t_opr = expr.substring(0,1);
			rtExpr = expr.substring(2,expr.length()-1);
			opr = t_opr;
			left = lt_expr;
			right = rtExpr;
		}else{
			opr = expr;
			left = null;
			right = null;
		}
	}


}
