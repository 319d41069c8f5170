/*
 * WEEK scalar function: takes one argument and returns INTEGER. A null input gives null; otherwise
 * the result is the week of the year of the argument converted to a date.
 */
package SolnoFen;

import java.sql.Types;
import java.util.Calendar;

public class WeekFunction extends ScalarFunction
{
    public WeekFunction() {
        super("WEEK", Types.INTEGER, 1, 1);
    }
    
    @Override
    public Object evaluate(final FunctionContext functionContext, final Object[] array) throws Exception {
        this.checkArguments(array);
        if (isNull(array[0])) {
            return null;
        }
        final DateTimeValue dateTimeValue = NumberUtils.convert(array[0], new DateTimeValue());
        // getInstance also takes the default time zone, and a late-December date may fall in week
        // 1.
        final Calendar instance = Calendar.getInstance();
        // Weeks start on Sunday, and the other week rules follow the default locale.
        instance.setFirstDayOfWeek(Calendar.SUNDAY);
        instance.setTime(dateTimeValue.toDate());
        return instance.get(Calendar.WEEK_OF_YEAR);
    }
}
