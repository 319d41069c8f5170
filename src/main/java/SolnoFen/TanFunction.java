package SolnoFen;

import java.sql.Types;

/* ** **************************************************
 * This class handles the TAN function
 * which returns a tangent value from a radian value.
 * *************************************************** */
public class TanFunction extends ScalarFunction {
  public TanFunction() {
    super("TAN", Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(FunctionContext ctxt, Object[] args) throws Exception {
    checkArguments(args);

    if (isNull(args[0])) {
      return null;
    }

    // Math.tan takes radians. NaN or infinite input gives NaN.
    return toResult(Math.tan(NumberUtils.toDouble(args[0], 0.0)));
  }
}
