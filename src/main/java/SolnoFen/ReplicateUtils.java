package SolnoFen;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Names, ids and the stored form of statements for the replicate tables. */
public class ReplicateUtils {

    /** The source's name the session is given (setting "source"). */
    public static String getSourceName(Connection2 session) {
        return session.getProperty("source");
    }

    /** The destination's name the session is given (setting "destination"). */
    public static String getDestinationName(Connection2 session) {
        return session.getProperty("destination");
    }

    /** A stable id from the text of id: the name-based UUID of it; null stays null. */
    public static String toId(Object id) {
        return id == null ? null : UUID.nameUUIDFromBytes(String.valueOf(id).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The id qualified by the source's and destination's names: source|destination|id. */
    public static String composeId(String id, String source, String destination) {
        return StringUtils.nullToEmpty(source, "") + "|" + StringUtils.nullToEmpty(destination, "") + "|" + id;
    }

    /** The stored form of a serialized statement: its UTF-8 bytes in Base64. */
    public static String encode(String text) {
        return StringUtils.toBase64(text);
    }

    /** The statement written back as SQL by the dialect it was parsed with; its text when it has no syntax tree. */
    public static String serialize(Statement statement) throws Exception {
        BaseExpression e = statement.getExpression();
        return e == null ? statement.getSql() : Dialect.forDialect(e.getDialect()).toSql(e);
    }
}
