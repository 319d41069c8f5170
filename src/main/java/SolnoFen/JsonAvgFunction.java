package SolnoFen;

import java.sql.Types;

/** JSON_AVG: the average of the numbers found. */
public class JsonAvgFunction extends JsonAggregateFunction
{
    public JsonAvgFunction() {
        super("JSON_AVG", Types.DOUBLE, v -> v.isEmpty() ? null : (Object) (v.stream().mapToDouble(Double::doubleValue).sum() / v.size()));
    }
}
