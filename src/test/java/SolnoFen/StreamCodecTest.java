package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Random;
import org.junit.jupiter.api.Test;

/** J21: stream codecs. */
class StreamCodecTest
{
    @Test
    void base64StreamDecodesWithTheJdkAndBreaksLinesAt76() throws Exception {
        byte[] data = new byte[1000];
        new Random(7).nextBytes(data);
        byte[] encoded = new Base64InputStream(new ByteArrayInputStream(data)).readAllBytes();
        String text = new String(encoded, "US-ASCII");
        assertArrayEquals(data, Base64.getMimeDecoder().decode(text));
        for (String line : text.split("\r\n")) {
            assertTrue(line.length() <= 76, line);
        }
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
        BufferedByteReader reader = new BufferedByteReader(trickle);
        byte[] block = new byte[100];
        assertEquals(100, reader.read(block));
        assertArrayEquals(java.util.Arrays.copyOf(data, 100), block);
        assertEquals(data[100] & 0xFF, reader.read());
    }
}
