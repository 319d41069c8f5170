/*
 * Implements the two-argument EXTRACT scalar function, which returns one integer field of a
 * date-time value. The first argument names the field and is matched case-insensitively against a
 * static table of six supported names. The second argument is either a DateTimeValue already or
 * text that is parsed into one. A null or empty date gives a null result; a missing part name or
 * an unknown one raises a "Function" error.
 */
package SolnoFen;

import java.sql.Types;
import java.util.Hashtable;

public class DatePartFunction extends ScalarFunction {

    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY = 2;
    private static final int HOUR = 3;
    private static final int MINUTE = 4;
    private static final int SECOND = 5;
	
	/**
	 * Maps the lowercase part names to the private codes used by the switch in evaluate; it is
	 * filled once by the static block below.
	 */
	private static Hashtable datePartCodes = new Hashtable();
	
	static {
		datePartCodes.put("year", YEAR);
		datePartCodes.put("month", MONTH);
		datePartCodes.put("day", DAY);
		datePartCodes.put("hour", HOUR);
		datePartCodes.put("minute", MINUTE);
		datePartCodes.put("second", SECOND);
	}
    
    public DatePartFunction() {
    	// Registered as EXTRACT with an INTEGER result and exactly two arguments; checkArguments
    	// enforces that count.
    	super("EXTRACT", Types.INTEGER, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext functionContext, Object[] args) throws Exception {
    	checkArguments(args);
        // A null part name, or one whose text is empty, fails at once, before the date argument is
        // looked at.
        if( isNull(args[0]) || NumberUtils.toStringValue(args[0],null).length() <= 0)
            throw ErrorFactory.create("Function", ErrorFactory.message("The date part cannot be null."), new Object[0]);

        String partName = NumberUtils.toStringValue(args[0], null).toLowerCase();
        int datePart = -1;
        DateTimeValue dti = null;
        
        // A null date returns null before the part name is validated, so EXTRACT('week', NULL)
        // yields null rather than the "not supported" error.
        if( isNull(args[1]) )
            return null;
        else if( args[1] instanceof DateTimeValue )
        	dti = (DateTimeValue)args[1];
        else
        {
            String s = NumberUtils.toStringValue(args[1], null);
            if( StringUtils.isEmpty(s) )
                return null;
            // Text dates go through NumberUtils.toDateTime with no fallback value.
            dti = NumberUtils.toDateTime(s, (DateTimeValue)null);
        }
        
        // The name was lowercased above, so 'Year' and 'YEAR' both resolve to code 0.
        if( datePartCodes.containsKey(partName))
            datePart = (Integer) datePartCodes.get(partName);
        else
            throw ErrorFactory.create("Function", ErrorFactory.formatMessage("The parameter '{0}' is not supported!", new Object[]{partName}), new Object[0]);

        switch( datePart )
        {
            case YEAR:
                return dti.getYear();
            case MONTH:
                return dti.getMonth();
            case DAY:
                return dti.getDay();
            case HOUR:
                return dti.getHour();
            case MINUTE:
                return dti.getMinute();
            case SECOND:
                return dti.getSecond();
            default:
                throw ErrorFactory.create("Function", ErrorFactory.message("Invalid date-part string."), new Object[0]);
        }
    }
}
