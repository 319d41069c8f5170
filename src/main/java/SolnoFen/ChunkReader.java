/*
 * read() wraps download() in a retry loop. download() builds HTTP settings from the connection,
 * copies the chunk's headers onto the request, and writes the response bytes into a pool buffer
 * sized to fit them exactly.
 */
package SolnoFen;

import java.util.Hashtable;
import java.util.Map;

/**
 * Downloads one result chunk into a pooled buffer: a GET of the chunk's URL with the headers the
 * service named for it, its gzip body inflated. A failure worth a retry (RetryableException) is
 * tried again as RetrySettings say.
 */
public class ChunkReader
{
    private final String queryId;
    private final BufferPool pool;
    private final ChunkInfo chunk;
    private final Hashtable<String, String> headers;
    private final Connection2 connection;

    public ChunkReader(String queryId, BufferPool pool, ChunkInfo chunk, Hashtable<String, String> headers, Connection2 connection) {
        this.queryId = queryId;
        this.pool = pool;
        this.chunk = chunk;
        this.headers = headers;
        this.connection = connection;
    }

    public ByteChunk read() throws Exception {
        int attempt = 0;
        int interval = RetrySettings.getRetryInterval(this.connection);
        while (true) {
            try {
                // The attempt count rises before each try, so with a maximum of 3 retries the
                // fourth failure is rethrown: up to four downloads in all.
                attempt++;
                return download();
            } catch (RetryableException e) {
                if (attempt > RetrySettings.getMaxRetries(this.connection)) throw e;
                // A positive retry-after from the service replaces the interval and stays in force
                // for later waits.
                if (e.getRetryAfter() > 0) interval = e.getRetryAfter();
                this.connection.getLogger().log(2, "[Connection: " + this.connection.getSessionId() + "] ",
                    "Retrying chunk #" + this.chunk.index + " of query " + this.queryId + " after: " + e.getMessage());
                Thread.sleep(interval);
            }
        }
    }

    private ByteChunk download() throws Exception {
        JsonNode settings = HttpClientFactory.create();
        RequestHeaderConfigurer.configure(settings, this.connection);
        HttpRequestContext request = new HttpRequestContext(settings);
        request.setUrl(this.chunk.url);
        for (Map.Entry<String, String> h : this.headers.entrySet()) request.setHeader(h.getKey(), h.getValue());
        HttpRequestBuilder builder = new HttpRequestBuilder(request, true);
        builder.execute();
        byte[] data = builder.getResponseBytes();
        ByteChunk buffer = this.pool.acquire(data.length);
        buffer.write(data, 0, data.length);
        return buffer;
    }
}
