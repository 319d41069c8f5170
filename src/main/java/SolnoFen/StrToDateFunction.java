/*
 * Turns its first two arguments into text and parses them with DateTimeValue.parse as value and
 * format. A null first argument or any parse failure gives null instead of an error.
 */
package SolnoFen;

import java.sql.Types;

public class StrToDateFunction extends ScalarFunction
{
	public StrToDateFunction()
	{
		super(
        "STRTODATE", 
			Types.TIMESTAMP,
			2, 
			2);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] parameters) throws Exception
	{
		checkParameters(parameters);
		if (isNull(parameters[0]))
		{
			return null;
		}
		
		String s = NumberUtils.asString(parameters[0], "");
		String format = NumberUtils.asString(parameters[1], "");
		try
		{
			return DateTimeValue.parse(s, format);
		}
		catch (Exception e)
		{
		}
		
		return null;
	}
}
