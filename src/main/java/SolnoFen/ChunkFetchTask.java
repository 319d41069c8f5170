package SolnoFen;

/**
 * A fetch worker's job: it takes the result's chunks from the shared set one after another and
 * downloads each, waiting while the reader has enough chunks it has not read yet. A downloaded
 * chunk is marked ready (state 2), a failed one gets its error; either way the chunk is notified.
 */
public class ChunkFetchTask implements NamedHandler
{
    private final int id;
    private final BaseResultSet results;
    private final ChunkSet chunks;

    public ChunkFetchTask(int id, BaseResultSet results, ChunkSet chunks) {
        this.id = id;
        this.results = results;
        this.chunks = chunks;
    }

    @Override
    public String getName() {
        return "ChunkFetchTask#" + this.id;
    }

    @Override
    public void handle(AsyncTask task) throws Exception {
        ChunkInfo chunk;
        while ((chunk = this.chunks.next()) != null) {
            this.results.throttle(getName() + " Chunk#" + chunk.index);
            this.results.acquire();
            try {
                ByteChunk buffer = this.results.createChunkReader(chunk).read();
                synchronized (chunk) {
                    chunk.buffer = buffer;
                    chunk.state = 2;
                    ThreadUtils.wakeAll(chunk);
                }
            } catch (Exception e) {
                synchronized (chunk) {
                    chunk.error = e;
                    ThreadUtils.wakeAll(chunk);
                }
                throw e;
            }
        }
    }
}
