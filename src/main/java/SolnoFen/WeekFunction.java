package SolnoFen;

import java.util.Calendar;

public class WeekFunction extends ScalarFunction
{
    public WeekFunction() {
        super("WEEK", 4, 1, 1);
    }
    
    @Override
    public Object evaluate(final FunctionContext functionContext, final Object[] array) throws Exception {
        this.checkArguments(array);
        // Null input yields null.
        if (isNull(array[0])) {
            return null;
        }
        final DateTimeValue dateTimeValue = NumberUtils.convert(array[0], new DateTimeValue());
        final Calendar instance = Calendar.getInstance();
        // 1 is Calendar.SUNDAY and 3 is WEEK_OF_YEAR. Weeks start on Sunday, and the other week
        // rules follow the default locale.
        instance.setFirstDayOfWeek(1);
        instance.setTime(dateTimeValue.toDate());
        return instance.get(3);
    }
}
