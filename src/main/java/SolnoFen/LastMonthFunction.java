/*
 * LAST_MONTH takes no arguments and returns today's year, month and day, with the time left out,
 * moved back one month by addMonths(-1).
 */
package SolnoFen;

import java.sql.Types;

public class LastMonthFunction extends ScalarFunction  {
   public LastMonthFunction() {
      super("LAST_MONTH", Types.TIMESTAMP, 0, 0);
   }

   public Object evaluate(FunctionContext ctx, Object[] arguments) throws Exception {
      checkArguments(arguments);

      DateTimeValue date = DateTimeValue.now();
      DateTimeValue to = new DateTimeValue(date.getYear(), date
            .getMonth(), date.getDay());
      to.addMonths(-1);

      return to;
   }
}
