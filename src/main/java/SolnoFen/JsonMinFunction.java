package SolnoFen;

/** JSON_MIN: the smallest of the numbers found. */
public class JsonMinFunction extends JsonAggregateFunction
{
    public JsonMinFunction() {
        super("JSON_MIN", 8, v -> v.isEmpty() ? null : (Object) v.stream().mapToDouble(Double::doubleValue).min().getAsDouble());
    }
}
