/*
 * MASK(value, char [, start [, end]]) keeps start leading and end trailing characters of value and
 * replaces every character between them with the single mask character. A null or empty value or
 * mask character gives null.
 */
package SolnoFen;

import java.sql.Types;

public class MaskFunction extends ScalarFunction
{
	public MaskFunction()
	{
		super("MASK", Types.VARCHAR, 2, 4);
	}

	@Override
	public Object evaluate(FunctionContext fc, Object[] args) throws Exception
	{
		checkArgs(args);

		if (isNullArg(args[0]) || isNullArg(args[1]) )
		{
			return null;
		}

		String value = NumberUtils.toStringOrDefault(args[0], null);
		if (StringUtils.isEmpty(value))
		{
			return null;
		}

		String template = NumberUtils.toStringOrDefault(args[1], null);
		if (StringUtils.isEmpty(template))
		{
			return null;
		}

		// The mask must be exactly one character; a longer string is an error, not a repeated
		// pattern.
		if (template.length() > 1)
		{
			throw ErrorFactory.create("Function", ErrorFactory.create("The value for mask_character must be a single character"), new Object[0]);
		}

		int startIdx = 0;
		int endIdx = 0;
		if (args.length > 2)
		{
			startIdx = NumberUtils.toIntOrDefault(args[2], 0);
			if (startIdx < 0)
			{
				throw ErrorFactory.create("Function", ErrorFactory.create("You must provide a positive number for {0} index.", new Object[] {"start"}), new Object[0]);
			}
		}

		if (args.length > 3)
		{
			endIdx = NumberUtils.toIntOrDefault(args[3], 0);
			if (endIdx < 0)
			{
				throw ErrorFactory.create("Function", ErrorFactory.create("You must provide a positive number for {0} index.", new Object[] {"end"}), new Object[0]);
			}
		}

		// E.g. MASK('123456789', '*', 2, 3) gives remain 4 and '12****789'. When start plus end
		// covers the whole value, the value comes back unchanged.
		int remain = value.length() - endIdx - startIdx;
		if (remain < 1)
		{
			return value;
		}

		StringBuilder sb = new StringBuilder(value.substring(0, startIdx));

		for (int i = 0; i < remain; i++)
		{
			sb.append(template);
		}

		// With end 0 no trailing characters are kept.
		if (endIdx > 0)
		{
			sb.append(value.substring(value.length() - endIdx));
		}

		return  sb.toString();
	}
}
