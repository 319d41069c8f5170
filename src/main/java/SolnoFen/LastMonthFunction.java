package SolnoFen;

/**
 * Takes no arguments. Returns today's date with the time of day dropped, moved back one month.
 */
public class LastMonthFunction extends ScalarFunction  {
   public LastMonthFunction() {
      super("LAST_MONTH", 93, 0, 0);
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
