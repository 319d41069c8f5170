package SolnoFen;

import java.util.HashMap;

/**
 * The command framework's request: runs an operation (Operation) with its parameters and hands
 * each row it commits to a row sink. An operation started from another gets its connection
 * properties and a copy of its named objects.
 */
public class CommandExecutor implements CommandRequest
{
    private final JsonNode properties;
    private final JsonNode params;
    private final RowSink sink;
    private final HashMap<String, Object> attributes;
    private JsonNode resultRow;

    public CommandExecutor(JsonNode properties, JsonNode params, RowSink sink) {
        this(properties, params, sink, new HashMap<String, Object>());
    }

    private CommandExecutor(JsonNode properties, JsonNode params, RowSink sink, HashMap<String, Object> attributes) {
        this.properties = properties;
        this.params = params == null ? new ChunkRow() : params;
        this.sink = sink;
        this.attributes = attributes;
    }

    @Override
    public JsonNode getProperties() {
        return this.properties;
    }

    @Override
    public JsonNode getParams() {
        return this.params;
    }

    @Override
    public String getProperty(String name) {
        return this.properties.getProperty(name);
    }

    @Override
    public String getParameter(String name) {
        return this.params.getProperty(name);
    }

    @Override
    public int getCount(String name) throws CoreException {
        return this.params.getElementCount(name);
    }

    @Override
    public String getParameterAt(String name, int index) throws CoreException {
        return this.params.getElementAt(name, index);
    }

    @Override
    public Object getAttribute(String name) {
        return this.attributes.get(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
        this.attributes.put(name, value);
    }

    @Override
    public JsonNode createParameters() {
        return new ChunkRow();
    }

    @Override
    public JsonNode getResultRow() {
        if (this.resultRow == null) {
            this.resultRow = new ChunkRow();
        }
        return this.resultRow;
    }

    @Override
    public void putParameter(String name, String value) throws CoreException {
        getResultRow().setString(name, value);
    }

    @Override
    public void commitResult() throws CoreException {
        JsonNode row = getResultRow();
        this.resultRow = null;
        // The engine keeps the count a statement commits as the connection's last result info.
        if (row.getString("@affectedrows") != null && getAttribute("connection") instanceof Connection2)
            ((Connection2) getAttribute("connection")).getResultWriter().writeResult(row.getString("@affectedrows"));
        if (this.sink != null) {
            this.sink.addRow(row);
        }
    }

    @Override
    public void execute(Operation operation, JsonNode params, RowSink sink) throws CoreException {
        operation.execute(new CommandExecutor(this.properties, params, sink, new HashMap<String, Object>(this.attributes)));
    }

    @Override
    public void execute(Operation operation, JsonNode params) throws CoreException {
        execute(operation, params, this.sink);
    }

    @Override
    public void execute(Operation operation) throws CoreException {
        operation.execute(this);
    }

    /** The application the rows of a paged read are posted to: this request's row sink. */
    public WebAppContext getContext() {
        WebAppContext context = new WebAppContext(null, null);
        context.setSink(this.sink);
        return context;
    }

    /**
     * Starts the operation on a thread of its own, with its parameters and a copy of this
     * request's named objects; the task it returns is told of each row (page) it commits.
     */
    public ChunkTask startTask(final Operation operation, JsonNode params) {
        final ChunkTask task = new ChunkTask();
        final CommandExecutor child = new CommandExecutor(this.properties, params, task, new HashMap<String, Object>(this.attributes));
        Thread thread = new Thread(() -> {
            CoreException error = null;
            try {
                operation.execute(child);
            } catch (CoreException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new CoreException("CoreException", StringUtils.getMessage(e), e);
            }
            task.finish(error);
        }, "chunk-download");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    @Override
    public void reset() {
        this.resultRow = null;
    }

    @Override
    public void close() {
        this.resultRow = null;
    }
}
