package SolnoFen;

/**
 * Makes the empty nodes that requests, payloads and rows are built in.
 */
public class HttpClientFactory
{
    public static JsonNode create() { return new ChunkRow(); }
    public static JsonNode createBody() { return create(); }
    public static JsonNode createPayload() { return create(); }
    public static JsonNode createNode() { return create(); }
    public static JsonNode newNode() { return create(); }
}
