package SolnoFen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client context sent with a log-in request: a JSON object of name and value pairs, empty
 * here. Outside that content it carries a transfer's state for its file listeners: the files
 * transferred, named attributes (such as "NormalizedFileName[0]"), whether events are suppressed
 * and whether it is closed; none of these is sent.
 */
public class ClientContext extends ArrayList<Object>
{
    public boolean suppressEvents;
    private boolean closed;
    private final List<String> fileList = new ArrayList<String>();
    private final Map<String, String> attributes = new HashMap<String, String>();

    public boolean isClosed() { return this.closed; }
    public void close() { this.closed = true; }

    public List<String> getFileList() { return this.fileList; }

    public String getAttribute(String name) { return this.attributes.get(name); }
    public void setAttribute(String name, String value) { this.attributes.put(name, value); }
}
