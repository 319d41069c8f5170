package SolnoFen;

import java.util.Vector;

/**
 * Makes XmlElements and their attributes (name and value pairs).
 */
public class XmlBuilder {
    public static String[] attribute(String name, Object value) {
        return new String[] { name, String.valueOf(value) };
    }

    /** attrs holds attribute(...) pairs. */
    public static XmlElement element(String name, Vector attrs, String text) {
        return new XmlElement(name, attrs, text);
    }
}
