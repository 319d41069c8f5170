/*
 * Returns a date's day number, counting days from 1582-10-15 and adding DAY_OFFSET, so 1582-10-15
 * itself gives 578101. Input that does not convert to a date gives null, and dates before the
 * cutover throw.
 */
package SolnoFen;

import java.sql.Types;

/**
 * Implementation of the built-in function 'TO_DAYS'.
 * 
 *
 */
public class ToDaysFunction extends ScalarFunction
{
    /**
     * Earliest date the function accepts.
     */
    private static DateTimeValue GREGORIAN_CUTOVER = new DateTimeValue(1582, 10, 15, 0, 0, 0);

    
    /**
     * Day number returned for '1582-10-15'.
     */
    private static int DAY_OFFSET = 578101;
    
    /**
     * Constructs a function instance with the function name 'TO_DAYS'.
     */
    public ToDaysFunction()
    {
        super("TO_DAYS", Types.INTEGER, 1, 1);
    }
    
    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception
    {
        checkArguments(args);
        
        // The null default turns an unconvertible argument into a null result rather than an
        // error.
        DateTimeValue dateTime = NumberUtils.toDateTime(args[0], (DateTimeValue) null);
        if (null == dateTime)
        {
            return null;
        }
        // Ticks are compared, so any time of day on 1582-10-15 still passes the check.
        if (dateTime.getTicks() >= GREGORIAN_CUTOVER.getTicks())
        {
            return (int)dateTime.daysBetween(GREGORIAN_CUTOVER, 0) + DAY_OFFSET;
        }
        else
        {
            throw ErrorFactory.create("Function", "The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TO_DAYS function is not reliable.", new Object[] { dateTime.toString() });
        }
    }
}
