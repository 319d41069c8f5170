/*
 * Returns the last day of a date's quarter, after first moving the date by whole quarters. For
 * example, May 10 gives offset (5-1)%3 = 1; adding 2-1 = 1 month reaches June, and the result is
 * June 30.
 */
package SolnoFen;

import java.sql.Types;

public class LdQuarterFunction extends ScalarFunction {

	public LdQuarterFunction() {
		super("LDQUARTER", Types.TIMESTAMP, 1, 2);
	}

	@Override
	public Object evaluate(FunctionContext ctx, Object values[]) throws Exception {
		checkArguments(values);
		DateTimeValue date = converter.toDateTime(values[0], DateTimeValue.now());
		if (values.length >= 2) {
			// Each quarter moves the date by three months; when the argument is missing, 0 is
			// used.
			date.addMonths(converter.toInt(values[1], 0) * 3);
		}
		// move to the last month of the quarter
		int offset = (date.getMonth() - 1) % 3;
		date.addMonths(2 - offset);
		return new DateTimeValue(date.getYear(), date.getMonth(), date.getLastDay());	
	}
}
