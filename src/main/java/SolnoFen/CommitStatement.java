/*
 * Represents a COMMIT statement with no further syntax: the parsing constructor requires the
 * COMMIT token followed directly by the end of input.
 */
package SolnoFen;

public class CommitStatement extends BaseExpression {

    public CommitStatement(BaseDialect context) {
        super(context);
    }

    public void accept(ExpressionVisitor visitor) throws Exception {
    }
    
    public CommitStatement(TokenParser tokens, BaseDialect context) throws Exception {
    	super(context);
    	
        tokens.expect("COMMIT");
        Token t = tokens.next();
        // Any trailing token is rejected with a QueryException that quotes its text.
        if (!t.isEnd()) throw ErrorFactory.create("QueryException", "Unexpected token encountered: [{0}].", new Object[]{t.text});
    }
	
	/**
	 * Built with a null dialect, then filled in from this instance through copyFrom.
	 */
	public Object clone() {
		CommitStatement result = new CommitStatement(null);
		result.copyFrom(this);
		return result;
	}

	protected void copyFrom(BaseExpression toCopy) {
		super.copyFrom(toCopy);	
	}
}
