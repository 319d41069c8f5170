package SolnoFen;

import java.nio.ByteBuffer;

/** An application buffer bound to a column or parameter: C type, data, length and indicator. */
public class ValueBinding
{
    public final short cType;
    public final ByteBuffer data;
    public final long bufferLength;
    public final ByteBuffer indicator;

    public ValueBinding(short cType, ByteBuffer data, long bufferLength, ByteBuffer indicator) {
        this.cType = cType;
        this.data = data;
        this.bufferLength = bufferLength;
        this.indicator = indicator;
    }
}
