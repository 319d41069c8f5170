/*
 * Returns the largest numeric value, from one of two sources. When the first argument is a
 * JsonNavigator, the value comes from the path in the optional second argument, default "$".
 * Otherwise it comes from the string forms of all arguments, flattened into one list. A failing
 * path is logged at level 3 and gives null; a non-numeric plain value raises an error.
 */
package SolnoFen;

import java.sql.Types;
import java.util.Vector;

/**
 * Implementation of the JSON_MAX function.
 */
public class JsonMaxFunction extends ScalarFunction
{
	public static final String FUNCTION_NAME = "JSON_MAX";
	/**
	 * Marks an array step in a path, which evaluateNode expands into every index of that array.
	 */
	public static final String ARRAY_MARKER = "[x]";
	
	/**
	 * Constructors.
	 */
	public JsonMaxFunction()
	{
		super("JSON_MAX", Types.DOUBLE, 1, 2);
	}
	
	@Override
	public Object evaluate(FunctionContext context, Object[] args) throws Exception
	{
		JsonNavigator oySto = null;
		
		checkArguments(args);
		
		String[] strArray = new String[args.length];
		
		for (int i = 0; i < args.length; i++)
		{
			Object arg = args[i];
			
			if (i == 0 &&
				arg instanceof JsonNavigator)
			{
				oySto = (JsonNavigator)arg;
			}
			else
			{
				strArray[i] = 
					NumberUtils.asString(arg, (String)null);
			}
		}
		
		// The JSON branch never throws. Any failure while evaluating the path becomes a logged
		// message and a null result.
		if (oySto != null)
		{
			try
			{
				// The second argument holds the path into the JSON data.
				String jsonPath =
					JsonPaths.normalize(args.length > 1 ? strArray[1] : "$");
				
				return evaluatePath(oySto, jsonPath);
			}
			catch (Exception ex)
			{
				Connection connection = context.getConnection();
				if (connection != null)
				{
					Log log = connection.getLog();
					if (log != null)
					{
						log.log(
							3, 
							"[2|Q-Id]\t[FUNC|Errmsg] ", 
							"{0}: {1}",
							new String[] 
							{
								"JSON_MAX",
								StringUtils.getMessage(ex)
							});
					}
				}
			}
			
			return null;
		}
		else
		{
			Vector values = 
				ValueLists.flatten(strArray);
			
			Double max = null;
			
			// Null and empty entries are skipped, so with no values left the result is null. For
			// example, "3", "7" and "5" give 7.0.
			for (String value : (Vector<String>)values)
			{
				if (!StringUtils.isNullOrEmpty(value))
				{
					try
					{
						double val = NumberUtils.asDouble(value, 0.0);
						
						if (max == null)
						{
							max = val;
						}
						else if (val > max)
						{
							max = val;
						}
					}
					catch (Exception ex)
					{
						throw ErrorFactory.create(
							"Function", ErrorFactory.format(
								"The value {0} is not a numeric.", new Object[] {value}),
							new Object[0]);
					}
				}
			}
			
			return max;
		}
	}

	private static double evaluatePath(
		JsonNavigator root, String path)
			throws Exception
	{
		Object nodeVal = 
			evaluateNode(root, path);
		
		// A path that matches nothing, or only non-numeric text, yields 0.0 rather than null.
		if (nodeVal == null)
		{
			nodeVal = 0.0;
		}
		
		return (Double)nodeVal;
	}
	
	private static Object evaluateNode(
		JsonNavigator root, String path)
			throws Exception
	{
		// Missing paths and non-numeric text return null, so array elements like these are left
		// out of the comparison.
		if (!path.contains(ARRAY_MARKER))
		{
			// This is a non-array path.  Use the expression value.
			if (!root.hasPath(path))
			{
				return null;
			}
			
			// Select the node.
			root.select(path);
			
			// Get the double value.
			if (StringUtils.isNumeric(root.getText()))
			{
				 return StringUtils.parseDouble(root.getText(), 0.0);
			}
			
			return null;
		}
		
		Object max = null;
		
		// Decompose the path.
		int pathLen = path.length();
		
		// For example, "$.items[x].price" over three items becomes "$.items[0].price" through
		// "$.items[2].price". Only the first marker is replaced per step, so recursion expands any
		// later markers.
		int markerIndex = path.indexOf(ARRAY_MARKER);
		
		String prefix = path.substring(0, markerIndex);
		String postfix = path.substring(
			markerIndex + ARRAY_MARKER.length(), pathLen);
		
		// Select the array.
		root.select(prefix);
		
		int arraySize = root.getCount();
		
		for (int i = 0; i < arraySize; i++)
		{
			StringBuilder builder = 
				new StringBuilder();
			
			builder.append(prefix);
			builder.append("[");
			builder.append(i);
			builder.append("]");
			builder.append(postfix);
			
			Object nodeVal =
				evaluateNode(root, builder.toString());
			
			if (nodeVal != null)
			{
				if (max == null)
				{
					max = nodeVal;
				}
				else if ((Double)nodeVal > (Double)max)
				{
					max = nodeVal;
				}
			}
		}
		
		return max;
	}
}
