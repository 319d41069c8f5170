/*
 * Implements a two-argument SQL POSITION that returns an integer: the 1-based index of the first
 * argument within the second, or null when either argument is null.
 */
package SolnoFen;

import java.sql.Types;

public class PositionFunction extends ScalarFunction {
    
	public PositionFunction() {
        super("POSITION", Types.INTEGER , 2, 2);
	}
    
    @Override
    public Object evaluate(FunctionContext ctx, Object[] p) throws Exception {
    	checkArguments(p);  
    	
    	if(isNull(p[0]) || isNull(p[1]))
            return null;    	   	
    	String functionString = converter.asString(p[1], (String) null);
    	String substringToSearch = converter.asString(p[0], (String) null);
    	// 1-based position, 0 when not found
    	int tempPos = functionString.indexOf(substringToSearch,0);
    	// Example: searching "lo" in "hello" gives indexOf 3, so the result is 4.
    	return tempPos + 1;
    }    
}
