package SolnoFen;

import java.util.List;

/** JSON_COUNT: the number of values found, numbers or not. */
public class JsonCountFunction extends JsonAggregateFunction
{
    public JsonCountFunction() {
        super("JSON_COUNT", 4, null);
    }

    @Override
    protected Object aggregate(List<String> values) {
        return values.size();
    }
}
