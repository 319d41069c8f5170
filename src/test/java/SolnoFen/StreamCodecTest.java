/*
 * Checks the program's stream codecs against the JDK. The Base64 stream's output must match the
 * JDK MIME encoder. The buffered reader must fill a whole block from a source that returns few
 * bytes per call. The decoding stream must inflate raw deflate data, check a given CRC-32 on
 * close, fail on cut input, and leave the trailing bytes to a subclass's footer reader. Inputs
 * come from a seeded Random or the text helper, so every run sees the same bytes.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;

/** Stream codecs. */
class StreamCodecTest
{
    @Test
    void base64StreamDecodesWithTheJdkAndBreaksLinesAt76() throws Exception {
        // 1000 bytes is 333 full groups of 3 plus 1 byte, so the encoding must end with padding,
        // giving 1336 characters over 18 lines.
        byte[] data = new byte[1000];
        new Random(7).nextBytes(data);
        byte[] encoded = new Base64InputStream(new ByteArrayInputStream(data)).readAllBytes();
        String text = new String(encoded, "US-ASCII");
        assertArrayEquals(data, Base64.getMimeDecoder().decode(text));
        // MIME lines are separated by CRLF, and none may pass 76 characters, the same limit the
        // JDK MIME encoder uses.
        for (String line : text.split("\r\n")) {
            assertTrue(line.length() <= 76, line);
        }
        // trim drops a trailing line break the stream may add but the JDK string lacks; everything
        // before it must match exactly.
        assertEquals(Base64.getMimeEncoder().encodeToString(data), text.trim());
    }

    @Test
    void base64StreamCarriesShortReadsOnInsteadOfPaddingThem() throws Exception {
        // 100 bytes is 33 full groups and 1 leftover byte, so only the final group may carry
        // padding.
        byte[] data = new byte[100];
        new Random(5).nextBytes(data);
        // A source that hands out one byte a call, as a pipe may.
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        String text = new String(new Base64InputStream(trickle).readAllBytes(), "US-ASCII");
        // Comparing with the JDK catches padding emitted after a one-byte read, which would show
        // up as '=' in the middle of the text.
        assertEquals(Base64.getMimeEncoder().encodeToString(data), text.trim());
    }

    @Test
    void bufferedReaderFillsABlockFromAShortReadingSource() throws Exception {
        byte[] data = new byte[300];
        new Random(3).nextBytes(data);
        // A source that hands out at most 7 bytes a call.
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 7));
            }
        };
        // The 7-byte source needs 15 reads (14 of 7 bytes and 1 of 2) to give 100 bytes, so one
        // read call must loop until the block is full.
        BufferedByteReader reader = new BufferedByteReader(trickle);
        byte[] block = new byte[100];
        assertEquals(100, reader.read(block));
        assertArrayEquals(java.util.Arrays.copyOf(data, 100), block);
        // read() returns the next byte as an unsigned int from 0 to 255, so the signed byte is
        // masked with 0xFF before comparing.
        assertEquals(data[100] & 0xFF, reader.read());
    }

    private static byte[] text(int n) {
        StringBuilder sb = new StringBuilder();
        Random r = new Random(11);
        while (sb.length() < n) sb.append("word").append(r.nextInt(500)).append(' ');
        return sb.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static byte[] deflate(byte[] data) {
        // nowrap true gives raw deflate with no zlib header or Adler-32, the same form GZIP
        // carries.
        Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        d.setInput(data);
        d.finish();
        // The buffer is 100 bytes larger than the input, so one deflate call can hold all the
        // output for this compressible text; the copy then trims it to the n bytes written.
        byte[] buf = new byte[data.length + 100];
        int n = d.deflate(buf);
        return java.util.Arrays.copyOf(buf, n);
    }

    @Test
    void decodingStreamInflatesDeflaterOutputAndChecksTheCrc() throws Exception {
        byte[] plain = text(50000);
        byte[] packed = deflate(plain);
        CRC32 crc = new CRC32();
        crc.update(plain);

        // The cast keeps the CRC's low 32 bits as a signed int, the form the decoder takes.
        DecodingInputStream in = new DecodingInputStream(new ByteArrayInputStream(packed), new StreamDecoder(), 512, (int) crc.getValue(), true);
        assertArrayEquals(plain, in.readAllBytes());
        in.close();
        assertTrue(in.isClosed());

        in = new DecodingInputStream(new ByteArrayInputStream(packed), new StreamDecoder(), 512, (int) crc.getValue() ^ 1, true);
        assertArrayEquals(plain, in.readAllBytes());
        DriverException e = assertThrows(DriverException.class, in::close);
        assertEquals(127, e.getErrorCode());

        // Cut short, the data ends before the deflate end: an error, not a silent short result.
        InputStream cut = new DecodingInputStream(new ByteArrayInputStream(java.util.Arrays.copyOf(packed, packed.length / 2)));
        assertThrows(IOException.class, cut::readAllBytes);
    }

    @Test
    void decodingStreamHandsTheBytesAfterTheDataToTheFooterReader() throws Exception {
        byte[] plain = text(3000);
        java.io.ByteArrayOutputStream gz = new java.io.ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(plain);
        }
        // A GZIP reader: 10 header bytes, the deflate data, then CRC-32 and size from the footer.
        class Gunzip extends DecodingInputStream {
            Gunzip(InputStream in) throws IOException {
                super(in);
                for (int i = 0; i < 10; i++) readHeader();
            }
            int[] footer() throws IOException {
                byte[] f = readFooter(8);
                return new int[] {bytesToInt(f, 0, 4), bytesToInt(f, 4, 4)};
            }
        }
        Gunzip in = new Gunzip(new ByteArrayInputStream(gz.toByteArray()));
        // The footer can only be read after the data, so the decoder must keep whatever bytes it
        // read past the deflate end.
        assertArrayEquals(plain, in.readAllBytes());
        CRC32 crc = new CRC32();
        crc.update(plain);
        assertArrayEquals(new int[] {(int) crc.getValue(), plain.length}, in.footer());
    }
}
