package SolnoFen;

/** One chunk of a result to read as pages: its id (the chunk index) and the read's parameters. */
public class PageRequest
{
    public final String id;
    public final JsonNode params;

    public PageRequest(String id, JsonNode params) {
        this.id = id;
        this.params = params;
    }
}
