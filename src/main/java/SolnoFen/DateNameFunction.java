package SolnoFen;

import java.sql.Types;

/** DATENAME(part, date): a part of a date as text: the English name for month and weekday, else the number of DATEPART. */
public class DateNameFunction extends ScalarFunction
{
    public DateNameFunction() {
        super("DATENAME", Types.VARCHAR, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        String part = DatePartFunction2.part(args[0]);
        DateTimeValue date = DatePartFunction2.date(args[1]);
        if (date == null) return null;
        if (part.equals("month")) return date.format("MMMM");
        if (part.equals("weekday")) return date.format("dddd");
        return String.valueOf(DatePartFunction2.value(part, date));
    }
}
