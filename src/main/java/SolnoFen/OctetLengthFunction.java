/*
 * Returns the byte count of its argument after turning it into text and then into binary with
 * StringUtils.toBinary; a null argument gives null. Any conversion failure becomes a Function
 * error naming the argument's class.
 */
package SolnoFen;

import java.sql.Types;

public class OctetLengthFunction extends ScalarFunction
{
	public OctetLengthFunction ()
	{
		super(
          "OCTET_LENGTH", 
			Types.INTEGER, 
			1, 
			1);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] parameters) throws Exception
	{
		checkParameters(parameters);
		if (isNull(parameters[0]))
		{
			return null;
		}
		
		String result = NumberUtils.asString(parameters[0], "");
		byte[] bearr;
		try {
			bearr = StringUtils.toBinary(result);
			return bearr.length;
		} catch (Exception e) {
			throw ErrorFactory.create("Function", ErrorFactory.format("It doesn't support to convert the '{0}' to '{1}'.", new Object[] {parameters[0].getClass().toString(), "BINARY"}), new Object[0]);
		}
	}
}
