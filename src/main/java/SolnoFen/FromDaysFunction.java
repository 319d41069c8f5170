/*
 * Implements FROM_DAYS. It turns a day number into a date by counting forward from 1582-10-15,
 * which is taken as day 578101, and rejects any smaller number with an error.
 */
package SolnoFen;

import java.sql.Types;

public class FromDaysFunction extends ScalarFunction {
	private static int GREGORIAN_START_DAYS = 578101;

	public FromDaysFunction() {
		super("FROM_DAYS", Types.DATE, 1, 1);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] args) throws Exception {
		this.checkArguments(args);
		if (this.isNull(args[0])) {
			return null;
		} else {
			// A value that cannot be read as an int becomes 0, which is below the limit and so
			// raises the error.
			int day = this.numberUtils.toInt(args[0], 0);
			DateTimeValue dt = new DateTimeValue(1582, 10, 15, 0, 0, 0);
			if (day >= GREGORIAN_START_DAYS) {
				// Example: 578102 adds one day and gives 1582-10-16.
				dt.addDays(day - GREGORIAN_START_DAYS);
				dt.setKind(1);
				return dt;
			} else {
				throw ErrorFactory.create("Function", "The date should not be earlier than 1582-10-15, since the FROM_DAYS function is not reliable for date earlier than 1582-10-15.", new Object[0]);
			}
		}
	}
}
