/*
 * Decodes bytes with a CharsetDecoder into a fixed-size CharBuffer and hands each filled or
 * finished run of chars to the listener. Each write call puts the bytes left undecoded by the
 * previous call ahead of its own, so a character split across calls is decoded once the rest of it
 * arrives. finish must come last: it decodes the remainder with end of input set, flushes the
 * decoder and resets it for reuse. The out buffer is reused for every emit, so the listener sees
 * its backing array only during onChars.
 */
package SolnoFen;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes response bytes to characters as they arrive, a character split between two blocks
 * included, and hands them to a ResultEventListener. Given a replacement, invalid bytes become it;
 * otherwise they are an error.
 */
public class ResponseStreamWriter
{
    private final CharsetDecoder decoder;
    private final ResultEventListener listener;
    /**
     * Bytes the decoder could not use yet, such as the first two bytes of a three-byte UTF-8
     * character at the end of a block.
     */
    private ByteBuffer pending = ByteBuffer.allocate(0);
    private final CharBuffer out;

    public ResponseStreamWriter(String charset, ResultEventListener listener) {
        this(4096, charset, null, listener);
    }

    public ResponseStreamWriter(int bufferSize, String charset, String replacement, ResultEventListener listener) {
        // REPORT makes invalid input a CoderResult error, which decode turns into a CoreException;
        // REPLACE substitutes the replacement string instead.
        CodingErrorAction action = replacement == null ? CodingErrorAction.REPORT : CodingErrorAction.REPLACE;
        this.decoder = Charset.forName(charset).newDecoder().onMalformedInput(action).onUnmappableCharacter(action);
        if (replacement != null) this.decoder.replaceWith(replacement);
        this.listener = listener;
        this.out = CharBuffer.allocate(bufferSize);
    }

    public void write(byte[] data, int offset, int length) throws CoreException {
        // For example, 2 pending bytes plus 4096 new ones give a 4098-byte buffer.
        ByteBuffer in = ByteBuffer.allocate(this.pending.remaining() + length);
        in.put(this.pending).put(data, offset, length).flip();
        decode(in, false);
        // After decoding, the buffer's position is past the consumed bytes, so what remains is the
        // incomplete tail for the next call.
        this.pending = in;
    }

    /** Decodes what is left; an incomplete character at the end is an error or the replacement. */
    public void finish() throws CoreException {
        decode(this.pending, true);
        this.pending = ByteBuffer.allocate(0);
        this.decoder.reset();
    }

    private void decode(ByteBuffer in, boolean last) throws CoreException {
        try {
            java.nio.charset.CoderResult r;
            while ((r = this.decoder.decode(in, this.out, last)).isOverflow()) emit();
            if (r.isError()) r.throwException();
            while (last && this.decoder.flush(this.out).isOverflow()) emit();
            emit();
        } catch (CharacterCodingException e) {
            throw new CoreException("CoreException", "The response is not valid " + this.decoder.charset() + " text.", e);
        }
    }

    private void emit() throws CoreException {
        // flip sets the limit to the chars written, so onChars gets exactly those; clear
        // afterwards readies the buffer for the next decode.
        this.out.flip();
        if (this.out.hasRemaining()) {
            try {
                this.listener.onChars(this.out.array(), 0, this.out.limit());
            } catch (CoreException e) {
                throw e;
            } catch (Exception e) {
                throw new CoreException("CoreException", StringUtils.getMessage(e), e);
            }
        }
        this.out.clear();
    }
}
