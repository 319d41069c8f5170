package SolnoFen;

import java.util.Base64;

/**
 * Decodes bytes held in a text encoding: format 1 is Base64 (line breaks allowed), 0 leaves the
 * bytes as they are.
 */
class Decoder
{
    private byte[] input;
    private byte[] output;
    private int format;

    Decoder(Object listener, Object syncRoot) {
    }

    public void setInput(byte[] input) {
        this.input = input;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void decode() {
        this.output = this.format == 1 ? Base64.getMimeDecoder().decode(this.input) : this.input.clone();
    }

    public byte[] getOutput() {
        return this.output;
    }
}
