/*
 * SQL scalar function SPLIT that returns one piece of a string split on a separator character. It
 * returns null when any argument is null, the separator is empty or the piece does not exist.
 */
package SolnoFen;

import java.sql.Types;

public class SplitFunction extends ScalarFunction {
	public SplitFunction() {
		super("SPLIT", Types.VARCHAR, 3, 3);
	}

  @Override
  public Object evaluate(FunctionContext context, Object[] args) throws Exception {
    checkArgs(args);
    if(isNull(args[0]) || isNull(args[1]) || isNull(args[2])) {
      return null;
    } else {
      final String str = SplitFunction.convertor.asString(args[0], (String)null);
      final String separator = SplitFunction.convertor.asString(args[1], (String)null);
      if(StringUtils.isEmpty(separator)) {
        return null;
      }

      final int part = SplitFunction.convertor.asInt(args[2], 1);

      // Only the separator's first character is used, so a separator "ab" splits on 'a'.
      String[] parts = StringUtils.split(str, separator.charAt(0));
      // negative parts count from the end, positive parts are 1-based
      int pos = part;
      if(pos < 0) {
        pos = pos + parts.length;
      } else {
        pos = pos - 1;
      }

      // For "a,b,c" split on ',', part 2 gives "b", part -1 gives "c", and part 0 or 4 gives null.
      if(pos >= 0 && pos < parts.length) {
        return parts[pos];
      } else {
        return null;
      }
    }
  }
}
