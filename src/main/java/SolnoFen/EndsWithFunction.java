package SolnoFen;

import java.sql.Types;

/**
 * Implementation of the ENDSWITH(haystack, needle) function.
 */
public class EndsWithFunction extends ScalarFunction
{
	/**
	 * Constructors.
	 */
	public EndsWithFunction()
	{
		super("ENDSWITH", Types.INTEGER, 2, 2);
	}
	
	/**
	 * Returns 1 if the string expr1 ends with the string specified by
	 * the search string expr2, ignoring case, otherwise 0.
	 */
	@Override
	public Object evaluate(FunctionContext context, Object[] args) throws Exception
	{
		checkArguments(args);
		
		if (isNull(args[0]) || isNull(args[1]))
		{
			// If any arguments are null, return 0.
			return 0;
		}
		
		// Both strings are upper-cased, so the match ignores case. An empty needle always matches
		// and gives 1.
		String haystack = NumberUtils.asString(args[0], "").toUpperCase();
		String needle = NumberUtils.asString(args[1], "").toUpperCase();
		
		return
			haystack.endsWith(needle)
			? 1
			: 0;
	}
}
