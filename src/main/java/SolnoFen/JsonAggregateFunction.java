package SolnoFen;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

/**
 * A JSON aggregate (as JSON_MAX): over the values at a path of parsed JSON given first (each [x]
 * in the path stands for every element of that array), or over the values of the arguments (each
 * one item, a comma list or a JSON array). Path errors are logged and give NULL; a value that is
 * no number is an error.
 */
public class JsonAggregateFunction extends ScalarFunction
{
    private final Function<List<Double>, Object> aggregate;

    public JsonAggregateFunction(String name, int sqlType, Function<List<Double>, Object> aggregate) {
        super(name, sqlType, 1, 2);
        this.aggregate = aggregate;
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        List<String> values = new ArrayList<String>();
        if (args[0] instanceof JsonNavigator) {
            try {
                collect((JsonNavigator) args[0], JsonPaths.normalize(NumberUtils.asString(args.length > 1 ? args[1] : null, "$")), values);
                return aggregate(values);
            } catch (Exception ex) {
                Connection connection = context.getConnection();
                if (connection != null && connection.getLog() != null) {
                    connection.getLog().log(3, "[2|Q-Id]\t[FUNC|Errmsg] ", "{0}: {1}", new String[] {getName(), StringUtils.getMessage(ex)});
                }
                return null;
            }
        }
        String[] texts = new String[args.length];
        for (int i = 0; i < args.length; i++) texts[i] = NumberUtils.asString(args[i], null);
        for (String v : (Vector<String>) ValueLists.flatten(texts)) {
            if (!StringUtils.isNullOrEmpty(v)) values.add(v);
        }
        return aggregate(values);
    }

    /** The result over the values found (as text). */
    protected Object aggregate(List<String> values) throws CoreException {
        List<Double> numbers = new ArrayList<Double>();
        for (String v : values) {
            if (!StringUtils.isNumeric(v)) throw ErrorFactory.create("Function", "The value {0} is not a numeric.", new Object[] {v});
            numbers.add(Double.parseDouble(v.trim()));
        }
        return aggregate.apply(numbers);
    }

    private static void collect(JsonNavigator root, String path, List<String> values) throws CoreException {
        int marker = path.indexOf(JsonMaxFunction.ARRAY_MARKER);
        if (marker < 0) {
            if (root.hasPath(path)) {
                root.select(path);
                values.add(root.getText());
            }
            return;
        }
        String prefix = path.substring(0, marker);
        String postfix = path.substring(marker + JsonMaxFunction.ARRAY_MARKER.length());
        if (!root.hasPath(prefix)) return;
        root.select(prefix);
        int count = root.getCount();
        for (int i = 0; i < count; i++) collect(root, prefix + "[" + i + "]" + postfix, values);
    }
}
