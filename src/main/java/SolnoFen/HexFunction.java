/*
 * HEX takes one argument and returns upper-case hexadecimal text. Long, Integer, Double and
 * BigDecimal values go through a long, strings go through their UTF-8 bytes, and null yields the
 * text NULL.
 */
package SolnoFen;

import java.sql.Types;

public class HexFunction extends ScalarFunction {
    public HexFunction() {
        super("HEX", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext functionCtx, Object[] args) throws Exception {
        validateArgs(args);
        String hexString = "";
        if (isNull(args[0])) {
            hexString = "null";
        } else if (args[0] instanceof Long || args[0] instanceof Integer || args[0] instanceof Double || args[0] instanceof java.math.BigDecimal) {
            // Long.toHexString treats the value as unsigned, so 255 gives FF and -1 gives sixteen
            // Fs.
            hexString = Long.toHexString(converter.convert(args[0], 0L));
        } else if (args[0] instanceof String) {
            String s = converter.convert(args[0], (String) null);
            byte[] bytes = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            for (int i = 0; i < bytes.length; i = i + 1) {
                // Each UTF-8 byte contributes exactly two hex digits, so "AB" gives "4142".
                String ascii = String.format("%02x", bytes[i] & 0xFF);
                hexString += ascii;
            }
        } else {
            // Any other type, such as Float, Short or a byte array, is rejected.
            throw ErrorFactory.create("Function", ErrorFactory.formatMessage("The parameter is not a valid value."), new Object[0]);
        }
        return hexString.toUpperCase();
    }
}
