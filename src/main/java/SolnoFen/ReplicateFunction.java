/*
 * REPLICATE scalar function returning its first argument's text repeated as many times as its
 * second argument says.
 */
package SolnoFen;

import java.sql.Types;

public class ReplicateFunction extends ScalarFunction {
    public ReplicateFunction() {
        super("REPLICATE", Types.VARCHAR, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        this.checkArguments(args);
        // Null text gives an empty string, while a count below 1, or one toInt cannot read
        // (fallback 0), gives null: ("ab", 3) gives "ababab" and ("ab", 0) gives null.
        if (this.isNull(args[0])) {
            return "";
        } else {
            int count = NumberUtils.toInt(args[1], 0);
            if (count < 1) {
                return null;
            } else {
                StringBuffer buffer = new StringBuffer();
                String text = NumberUtils.toText(args[0], (String)null);

                for(int i = 0; i < count; ++i) {
                    buffer.append(text);
                }

                return buffer.toString();
            }
        }
    }
}
