package SolnoFen;

import java.sql.Types;

/** JSON_MIN: the smallest of the numbers found. */
public class JsonMinFunction extends JsonAggregateFunction
{
    public JsonMinFunction() {
        super("JSON_MIN", Types.DOUBLE, v -> v.isEmpty() ? null : (Object) v.stream().mapToDouble(Double::doubleValue).min().getAsDouble());
    }
}
