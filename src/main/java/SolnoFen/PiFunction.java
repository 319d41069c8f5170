/*
 * SQL scalar function PI, typed DOUBLE, which validates its arguments and returns π.
 */
package SolnoFen;

import java.sql.Types;

public class PiFunction
  extends ScalarFunction
{
  public PiFunction()
  {
    super("PI", Types.DOUBLE, 0, 0);
  }
  
  @Override
  public Object evaluate(FunctionContext ctx, Object[] args)
    throws Exception
  {
    validateArguments(args);
    return Double.valueOf(3.141592653589793D);
  }
}
