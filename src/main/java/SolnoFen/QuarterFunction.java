/*
 * Implements the QUARTER scalar function, which returns an INTEGER from one date argument. A null
 * argument gives null; otherwise the argument's month is converted to its quarter.
 */
package SolnoFen;

import java.sql.Types;

/* ** **************************************************
 * This class handles the QUARTER function
 * which returns the quarter (1-4) of a date value.
 * *************************************************** */
public class QuarterFunction extends ScalarFunction {
  public QuarterFunction() {
    super("QUARTER", Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(FunctionContext ctxt, Object[] args) throws Exception {

    checkArguments(args);

    if (isNull(args[0])) {
      return null;
    }

    // Months map to quarters by the thresholds 3, 6, 9 and 12. For example, month 5 fails month <=
    // 3 and passes month <= 6, giving 2.
    int month = NumberUtils.toDateTime(args[0], new DateTimeValue()).getMonth();

    // A month outside 1 to 12 raises a Function error.
    if (month < 1 || month > 12) {
      throw ErrorFactory.create("Function", ErrorFactory.localize("Month is not a valid value."));
    }

    if (month <= 3) {
      return 1;
    }
    else if (month <= 6) {
      return 2;
    }
    else if (month <= 9) {
      return 3;
    }
    else if (month <= 12) {
      return 4;
    }
    else {
      throw ErrorFactory.create("Function", ErrorFactory.localize("Month is not a valid value."));
    }
  }
}
