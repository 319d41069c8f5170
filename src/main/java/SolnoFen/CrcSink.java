package SolnoFen;

import java.util.zip.CRC32;

/**
 * A ByteSink that keeps the CRC-32 of the bytes written; position() gives it as a signed int
 * value, as a 32-bit expected CRC compares with it.
 */
class CrcSink implements ByteSink
{
    private final CRC32 crc = new CRC32();

    @Override
    public void write(byte[] data, int offset, int length) {
        this.crc.update(data, offset, length);
    }

    @Override
    public long position() {
        return (int) this.crc.getValue();
    }
}
