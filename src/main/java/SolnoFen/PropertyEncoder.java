/*
 * Encodes and decodes the MQTT 5 property block of a PUBLISH packet, mapping property names to ids
 * through the paired NAMES and IDS arrays. writeProperties builds the properties first so their
 * byte length can lead them; readProperties reads that length and stops at its end.
 */
package SolnoFen;

/**
 * The MQTT 5 properties of a PUBLISH packet by name: the property length (a variable byte
 * integer), then each property's id and value. Numbers are held as decimal text and a user
 * property as "name:value".
 */
public class PropertyEncoder
{
    private static final String[] NAMES = {"PayloadFormatIndicator", "MessageExpInterval", "ContentType", "ResponseTopic",
        "CorrelationData", "SubscriptionIdentifier", "TopicAlias", "UserProperty"};
    /**
     * IDS[k] is the property id of NAMES[k]; the two arrays must stay the same length and order.
     */
    private static final int[] IDS = {1, 2, 3, 8, 9, 11, 35, 38};

    public static void writeProperties(ByteBuilder writer, StringList names, StringList values) {
        ByteBuilder content = new ByteBuilder();
        for (int i = 0; i < names.size(); i++) {
            int kind = StringUtils.indexOf(NAMES, names.get(i));
            if (kind < 0) throw new DriverException(132, "Unknown MQTT property: " + names.get(i));
            String value = values.get(i);
            content.append(new byte[] {(byte) IDS[kind]});
            switch (IDS[kind]) {
                // Value widths by id: 1 is one byte, 2 four bytes, 11 a variable byte integer, 35
                // two bytes; the rest are length-prefixed strings.
                case 1: content.append(ByteSlicer.toBytes(Integer.parseInt(value), 1)); break;
                case 2: content.append(ByteSlicer.toBytes(Integer.parseInt(value), 4)); break;
                case 11: content.append(MqttPacket.encodeVariableInt(Integer.parseInt(value))); break;
                case 35: content.append(ByteSlicer.toBytes(Integer.parseInt(value), 2)); break;
                case 38:
                    int colon = value.indexOf(':');
                    // A user property without a colon is treated as a name with an empty value:
                    // "lang" becomes "lang:" and writes name "lang" and value "".
                    if (colon < 0) colon = (value += ":").length() - 1;
                    content.append(text(value.substring(0, colon)));
                    content.append(text(value.substring(colon + 1)));
                    break;
                default: content.append(text(value));
            }
        }
        writer.append(MqttPacket.encodeVariableInt(content.getLength()));
        writer.append(content.toByteArray());
    }

    private static byte[] text(String value) {
        byte[] bytes = ByteSlicer.toBytes(value);
        // A string goes out as a two-byte length followed by its bytes.
        return ByteSlicer.concat(ByteSlicer.toBytes(bytes.length, 2), bytes);
    }

    /** Reads the properties at the packet's position into names and values. */
    public static void readProperties(MqttPacket packet, StringList names, StringList values) {
        int length = packet.readVariableInt();
        int end = packet.getPosition() + length;
        while (packet.getPosition() < end) {
            int id = packet.readBytes(1)[0] & 0xFF;
            int kind = -1;
            for (int k = 0; k < IDS.length; k++) if (IDS[k] == id) kind = k;
            // An id outside the PUBLISH set means the block cannot be read further, since the
            // width of its value is unknown.
            if (kind < 0) throw new DriverException(133, "Malformed MQTT packet: property id " + id + " is not a PUBLISH property.");
            names.add(NAMES[kind]);
            switch (id) {
                case 1: values.add(String.valueOf(packet.readBytes(1)[0] & 0xFF)); break;
                case 2: values.add(String.valueOf(ByteSlicer.toInt(packet.readBytes(4), 0, 4))); break;
                case 11: values.add(String.valueOf(packet.readVariableInt())); break;
                case 35: values.add(String.valueOf(packet.readShort())); break;
                // The two strings of a user property are joined back into the "name:value" text
                // that writeProperties takes.
                case 38: values.add(packet.readString() + ":" + packet.readString()); break;
                default: values.add(packet.readString());
            }
        }
    }
}
