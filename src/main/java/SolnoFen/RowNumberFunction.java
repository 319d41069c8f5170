/*
 * Registers the _ROW_NUMBER_ function with an INTEGER result and marks it non-deterministic;
 * evaluating it here yields -1 whatever the arguments.
 */
package SolnoFen;

import java.sql.Types;

public class RowNumberFunction extends ScalarFunction {
   public static final String ROW_NUMBER_NAME = "_ROW_NUMBER_";

   public RowNumberFunction() {
      super("_ROW_NUMBER_", Types.INTEGER, 0, 1);
   }

   @Override
   public Object evaluate(FunctionContext context, Object[] args) throws Exception {
      return -1;
   }

   @Override
   public boolean isDeterministic() {
      return false;
   }
}
