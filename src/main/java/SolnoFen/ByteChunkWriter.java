package SolnoFen;

/**
 * Represents an object that receives chunks of binary data.
 */
public interface ByteChunkWriter {
    /**
     * All four methods share one signature and return nothing.
     */
    void writeChunkA(byte[] buffer, int offset, int count, boolean arrayCopy);

    void writeChunkB(byte[] buffer, int offset, int count, boolean arrayCopy);

    void writeChunkC(byte[] buffer, int offset, int count, boolean arrayCopy);

    void writeChunkD(byte[] buffer, int offset, int count, boolean arrayCopy);
}
