package SolnoFen;

import java.sql.Types;

/** JSON_SUM: the sum of the numbers found. */
public class JsonSumFunction extends JsonAggregateFunction
{
    public JsonSumFunction() {
        super("JSON_SUM", Types.DOUBLE, v -> v.isEmpty() ? null : (Object) v.stream().mapToDouble(Double::doubleValue).sum());
    }
}
