/*
 * Computes the sine of the first argument as a DOUBLE, returning null when that argument is null.
 */
package SolnoFen;

import java.sql.Types;

public class SinFunction extends ScalarFunction {
   public SinFunction() {
      super("SIN", Types.DOUBLE, 1, 1);
   }

   @Override
   public Object evaluate(FunctionContext context, Object[] args) throws Exception {
      this.checkArguments(args);
      return this.isNull(args[0]) ? null : Math.sin(NumberUtils.toDouble(args[0], 0.0D));
   }
}
