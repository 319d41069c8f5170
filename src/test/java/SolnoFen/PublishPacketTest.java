/*
 * Round-trips MQTT PUBLISH packets through PublishPacket. A packet is built from flags, QoS,
 * topic, message id, payload and properties, then serialized, parsed back from its bytes and
 * checked field by field and byte for byte. Properties reach the parsed packet in two steps:
 * PropertyEncoder reads them into parallel name and value lists, and setUserProperties loads them
 * back. Each test sets the dirty flag after changing properties and before serializing or reading
 * them. Failures surface as DriverException error codes.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** MQTT PUBLISH packets, built and parsed. */
class PublishPacketTest
{
    /**
     * Builds a StringList of the given items in order, used for the parallel property name and
     * value lists.
     */
    private static StringList list(String... items) {
        StringList l = new StringList();
        l.addAll(Arrays.asList(items));
        return l;
    }

    @Test
    void mqtt5PacketParsesBackTheSame() {
        PublishPacket out = new PublishPacket(true, 1, true, "sensors/t1", 42, "21.5".getBytes());
        // Entries under these names come back through the typed getters below. The two
        // SubscriptionIdentifier entries come back joined in their order as "3,200".
        out.setUserProperties(list("ContentType", "MessageExpInterval", "SubscriptionIdentifier", "SubscriptionIdentifier", "TopicAlias"),
            list("text/plain", "3600", "3", "200", "9"));
        // A name added here comes back through extractUserProperties, and it is the only entry
        // that does.
        out.addUserProperties(list("unit"), list("C"));
        out.setPropertiesDirty(true);
        byte[] wire = out.serialize();

        PublishPacket in = new PublishPacket(wire);
        StringList names = new StringList(), values = new StringList();
        // Names and values are appended pairwise, so the two lists stay the same length.
        PropertyEncoder.readProperties(in, names, values);
        in.setUserProperties(names, values);
        in.setPropertiesDirty(true);
        assertEquals("sensors/t1", in.getTopicName());
        assertTrue(in.isDuplicate() && in.isRetained());
        assertEquals(1, in.getQos());
        assertEquals(42, in.getMessageId());
        assertEquals("text/plain", in.getContentType());
        assertEquals(3600, in.getMessageExpiryInterval());
        assertEquals("3,200", in.getSubscriptionIdentifiers());
        assertEquals(9, in.getTopicAlias());
        StringList userNames = new StringList(), userValues = new StringList();
        in.extractUserProperties(userNames, userValues);
        assertEquals(list("unit"), userNames);
        assertEquals(list("C"), userValues);
        assertArrayEquals("21.5".getBytes(), in.readPayload());
        // Serializing the parsed packet gives exactly the original bytes, so the parse keeps
        // everything serialize wrote.
        assertArrayEquals(wire, in.serialize());
    }

    /** QoS 0 without properties, as MQTT 3.1.1 writes it: no message id, and DUP forced off. */
    @Test
    void qos0PacketHasTheSpecBytes() {
        // The remaining length 7 counts the 2-byte topic length, the 3 topic bytes and the 2
        // payload bytes. The message id 5 given below is not written, so the payload follows the
        // topic directly.
        byte[] expected = {0x30, 7, 0, 3, 'a', '/', 'b', 'h', 'i'};
        assertArrayEquals(expected, new PublishPacket(true, 0, false, "a/b", 5, "hi".getBytes()).serialize());
        PublishPacket in = new PublishPacket(expected);
        assertFalse(in.isDuplicate());
        assertArrayEquals("hi".getBytes(), in.readPayload());
    }

    @Test
    void truncatedPacketIsRefused() {
        byte[] wire = new PublishPacket(false, 1, false, "a/b", 1, "payload".getBytes()).serialize();
        // Six bytes are fewer than the seven-byte payload alone, so the parse is refused with code
        // 130 before any field is returned.
        assertEquals(130, assertThrows(DriverException.class, () -> new PublishPacket(Arrays.copyOf(wire, 6))).getErrorCode());
        StringList names = list("Colour");
        PublishPacket out = new PublishPacket(false, 0, false, "a", 0, new byte[0]);
        out.setUserProperties(names, list("red"));
        out.setPropertiesDirty(true);
        // The failure with code 132 comes from serialize, not from the constructor or
        // setUserProperties.
        assertEquals(132, assertThrows(DriverException.class, out::serialize).getErrorCode());
    }
}
