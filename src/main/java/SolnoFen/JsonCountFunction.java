package SolnoFen;

import java.sql.Types;
import java.util.List;

/** JSON_COUNT: the number of values found, numbers or not. */
public class JsonCountFunction extends JsonAggregateFunction
{
    public JsonCountFunction() {
        super("JSON_COUNT", Types.INTEGER, null);
    }

    @Override
    protected Object aggregate(List<String> values) {
        return values.size();
    }
}
