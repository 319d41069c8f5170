/*
 * Implements LOCATE(substring, string [, start]). It returns null if either of the first two
 * arguments is null. Otherwise it passes the substring, plus a zero-based start when one is given,
 * to a shared StringSearcher and returns the searcher's numeric result plus 1.
 */
package SolnoFen;

import java.sql.Types;

public class LocateFunction extends ScalarFunction {
	private static final StringSearcher splitter = new StringSearcher();

	public LocateFunction() {
		this("LOCATE");
	}

	/** CHARINDEX is this function under its own name. */
	protected LocateFunction(String name) {
		super(name, Types.INTEGER, 2, 3);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] args) throws Exception {
		this.checkArguments(args);
		if (!this.isNull(args[0]) && !this.isNull(args[1])) {
			String substr = this.numberUtils.toStr(args[0], (String)null);
			String str = this.numberUtils.toStr(args[1], (String)null);
			String result;
			if (args.length == 2) {
				result = splitter.search(str, new String[]{substr});
			} else {
				// Converts the 1-based start to zero-based and passes it as text: 3 becomes "2".
				int start = this.numberUtils.toInt(args[2], 0) - 1;
				result = splitter.search(str, new String[]{substr, start + ""});
			}

			// A result that cannot be parsed becomes -1, so the function returns 0.
			int pos = this.numberUtils.toInt(result, -1);
			return pos + 1;
		} else {
			return null;
		}
	}
}
