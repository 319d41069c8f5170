/*
 * Implements the no-argument LAST_WEEK function, which returns a timestamp seven days before the
 * current date. The time of day is dropped by rebuilding the value from year, month and day only
 * before the days are subtracted.
 */
package SolnoFen;

import java.sql.Types;

public class LastWeekFunction extends ScalarFunction {

    public LastWeekFunction() {
        super("LAST_WEEK",  Types.TIMESTAMP,  0, 0);
    }
    
    @Override
    public Object evaluate(FunctionContext functionContext, Object[] args) throws Exception {
    	
        checkArguments(args);

        DateTimeValue today = DateTimeValue.now();
        // Copies only the date fields, so the current hour, minute and second do not carry over.
        DateTimeValue lastWeek = new DateTimeValue(today.getYear(), today.getMonth(), today.getDay());
        lastWeek.addDays(-7);
        return lastWeek;
    }
}
