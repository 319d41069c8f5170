package SolnoFen;

/**
 * An MQTT control packet: the fixed header (type, DUP, QoS, RETAIN and the remaining length) and
 * the bytes after it, read in order from a received packet or written in order to a new one.
 */
public class MqttPacket
{
    private final int type;
    private boolean dup;
    private int qos;
    private boolean retain;
    private int messageId;
    /** The bytes after the fixed header: received, or written so far. */
    private byte[] data = ByteConstants.EMPTY_BYTES;
    private final ByteBuilder written = new ByteBuilder();
    private int position;
    /** -1 while a new packet is being written; serialize fixes it. */
    private int remainingLength = -1;

    public MqttPacket(byte[] received) {
        if (received == null || received.length < 2) throw truncated();
        this.type = (received[0] & 0xFF) >> 4;
        this.dup = (received[0] & 8) != 0;
        this.qos = (received[0] >> 1) & 3;
        this.retain = (received[0] & 1) != 0;
        this.data = received;
        this.position = 1;
        this.remainingLength = readVariableInt();
        if (received.length - this.position < this.remainingLength) throw truncated();
        this.data = ByteSlicer.slice(received, this.position, this.remainingLength);
        this.position = 0;
    }

    public MqttPacket(int type) {
        this.type = type;
    }

    public int getQos() { return this.qos; }
    public void setQos(int qos) { this.qos = qos; }
    public boolean isDup() { return this.dup; }
    public void setDup(boolean dup) { this.dup = dup; }
    public boolean isRetain() { return this.retain; }
    public void setRetain(boolean retain) { this.retain = retain; }
    public int getMessageId() { return this.messageId; }
    public void setMessageId(int messageId) { this.messageId = messageId; }
    public int getRemainingLength() { return this.remainingLength; }
    public int getPosition() { return this.position; }
    public void rewind() { this.position = 0; }

    public byte[] readBytes(int count) {
        if (count < 0 || this.position + count > this.data.length) throw truncated();
        this.position += count;
        return ByteSlicer.slice(this.data, this.position - count, count);
    }

    public int readShort() { return ByteSlicer.toInt(readBytes(2), 0, 2); }
    public String readString() { return ByteSlicer.toText(readBytes(readShort())); }

    /** A variable byte integer: 7 bits a byte, low bits first, at most 4 bytes. */
    public int readVariableInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = readBytes(1)[0] & 0xFF;
            value |= (b & 127) << (7 * i);
            if (b < 128) return value;
        }
        throw new DriverException(131, "Malformed MQTT packet: variable byte integer longer than 4 bytes.");
    }

    public void writeBytes(byte[] bytes) { this.written.append(bytes); }
    public void writeShort(int value) { writeBytes(ByteSlicer.toBytes(value, 2)); }
    public void writeString(String value) {
        byte[] bytes = ByteSlicer.toBytes(value);
        writeShort(bytes.length);
        writeBytes(bytes);
    }

    public static byte[] encodeVariableInt(int value) {
        ByteBuilder out = new ByteBuilder();
        do {
            int b = value & 127;
            value >>>= 7;
            out.append(new byte[] {(byte) (value > 0 ? b | 128 : b)});
        } while (value > 0);
        return out.toByteArray();
    }

    /** The whole packet. The first call on a new packet fixes what was written as its content. */
    public byte[] serialize() {
        if (this.remainingLength < 0) {
            this.data = this.written.toByteArray();
            this.remainingLength = this.data.length;
        }
        byte first = (byte) (this.type << 4 | (this.dup ? 8 : 0) | this.qos << 1 | (this.retain ? 1 : 0));
        return ByteSlicer.concat(ByteSlicer.concat(new byte[] {first}, encodeVariableInt(this.remainingLength)), this.data);
    }

    private static DriverException truncated() {
        return new DriverException(130, "Malformed MQTT packet: it ends before its content does.");
    }
}
