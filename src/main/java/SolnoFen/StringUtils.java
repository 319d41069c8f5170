/*
 * Static helpers with no shared state beyond two constants, grouped into comparison, parsing,
 * formatting, escaping, splitting, byte and path sections. The parse helpers turn null, badly
 * formed or out-of-range text into the caller's default instead of throwing, while formatSize,
 * format and the JSON escapes build text in Locale.ROOT or by plain character work, so the output
 * does not depend on the platform locale. The two split helpers cover plain separators and
 * separators inside quotes. The base64, hex and URL helpers wrap the JDK encoders, and the file
 * helpers wrap java.io.File and NIO paths, where listFiles walks folders through collectFiles.
 */
package SolnoFen;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Text, number, byte and file helpers shared by the whole code base. Where the files call one helper
 * under several names, the other names hand on to the one that does the work.
 */
public class StringUtils
{
    /**
     * The platform's line break, unlike NEWLINE, which is always CRLF whatever the platform.
     */
    public static final String LINE_SEPARATOR = System.lineSeparator();
    public static final String NEWLINE = "\r\n";

    // ---- comparison and emptiness

    public static boolean isNullOrEmpty(String s) { return s == null || s.length() == 0; }
    public static boolean isEmpty(String s) { return isNullOrEmpty(s); }
    /**
     * String.trim removes every character up to and including the space, so text of only tabs,
     * line breaks or control characters counts as blank.
     */
    public static boolean isBlank(String s) { return s == null || s.trim().length() == 0; }

    /**
     * null equals only null; a non-null a against a null b is false, since String.equalsIgnoreCase
     * gives false for null.
     */
    public static boolean equalsIgnoreCase(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }
    public static boolean textEquals(String a, String b) { return equalsIgnoreCase(a, b); }
    public static boolean sameText(String a, String b) { return equalsIgnoreCase(a, b); }
    public static boolean equalsText(String a, String b, boolean ignoreCase) { return ignoreCase ? equalsIgnoreCase(a, b) : isEqual(a, b); }

    public static boolean isEqual(String a, String b) { return a == null ? b == null : a.equals(b); }
    public static boolean areEqual(String a, String b) { return isEqual(a, b); }
    public static boolean areEqual(String a, String b, boolean ignoreCase) { return equalsText(a, b, ignoreCase); }
    public static boolean equals(String a, String b) { return isEqual(a, b); }

    /**
     * An empty prefix always matches a non-null s. A prefix longer than s is turned down before
     * regionMatches, and with ignoreCase "SELECT x" starts with "select".
     */
    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        if (s == null || prefix == null || prefix.length() > s.length()) return false;
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
    public static boolean startsWithIgnoreCase(String s, String prefix, boolean ignoreCase) { return startsWith(s, prefix, ignoreCase); }

    /**
     * With ignoreCase both sides are lower-cased in Locale.ROOT first, so the result does not
     * change with the default locale. A null s or part gives false.
     */
    public static boolean contains(String s, String part, boolean ignoreCase) {
        if (s == null || part == null) return false;
        return ignoreCase ? s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : s.contains(part);
    }
    public static boolean containsIgnoreCase(String s, String part, boolean ignoreCase) { return contains(s, part, ignoreCase); }

    /**
     * Case-insensitive linear search giving the first matching index; a null array gives -1, and a
     * null value matches only a null element.
     */
    public static int indexOf(String[] values, String value) {
        for (int i = 0; values != null && i < values.length; i++) {
            if (equalsIgnoreCase(values[i], value)) return i;
        }
        return -1;
    }

    /** True when the first word of typeName is the type name asked for: TIME does not match TIMESTAMP. */
    public static boolean matchesTypeName(String typeName, String name) { return equalsIgnoreCase(normalizeTypeName(typeName), name); }
    public static boolean isTypeOf(String typeName, String name) { return matchesTypeName(typeName, name); }

    /** The base name of a SQL type: "NUMBER(38,0)" gives "NUMBER", "TIMESTAMP_TZ(9)" gives "TIMESTAMP_TZ". */
    public static String normalizeTypeName(String typeName) {
        // null passes through as null, so matchesTypeName then matches only a null name.
        if (typeName == null) return null;
        String t = typeName.trim();
        int cut = t.length();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            // The base name ends at the first '(' or whitespace: "timestamp with time zone" gives
            // "TIMESTAMP" and "  varchar(10)" gives "VARCHAR" after the trim.
            if (c == '(' || Character.isWhitespace(c)) { cut = i; break; }
        }
        return t.substring(0, cut).toUpperCase(Locale.ROOT);
    }

    /** Identifier normalization: trims and upper-cases. */
    public static String normalize(String name) { return name == null ? null : name.trim().toUpperCase(Locale.ROOT); }

    public static boolean isNumeric(String s) {
        if (isBlank(s)) return false;
        // BigDecimal takes signs, decimals and exponents, so "-0.5", "+3" and "1e5" are numeric,
        // while "1,000", "0x10" and "NaN" throw and give false.
        try { new BigDecimal(s.trim()); return true; } catch (NumberFormatException e) { return false; }
    }

    // ---- defaults and conversion

    public static String nullToEmpty(String s, String defaultValue) { return s == null ? defaultValue : s; }
    /**
     * Unlike nullToEmpty just above, an empty string also falls back to the default.
     */
    public static String defaultIfEmpty(String s, String defaultValue) { return isNullOrEmpty(s) ? defaultValue : s; }
    public static String coalesce(String first, String second) { return isNullOrEmpty(first) ? second : first; }

    public static int parseInt(String s, int defaultValue) {
        if (s == null) return defaultValue;
        // Text is trimmed first, so " 42 " gives 42. "4.2" and values beyond int range such as
        // "3000000000" fail to parse and give the default.
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return defaultValue; }
    }
    public static int parseInt(String s) { return parseInt(s, 0); }
    public static int toInt(String s, int defaultValue) { return parseInt(s, defaultValue); }
    public static int parseIntOrDefault(String s, int defaultValue) { return parseInt(s, defaultValue); }

    public static long parseLong(String s, long defaultValue) {
        if (s == null) return defaultValue;
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return defaultValue; }
    }
    /**
     * Out-of-short-range values are caught here: "40000" parses as an int and then gives the
     * default, just as text parseInt rejects does.
     */
    public static short parseShort(String s, short defaultValue) { int v = parseInt(s, defaultValue); return v < Short.MIN_VALUE || v > Short.MAX_VALUE ? defaultValue : (short) v; }
    public static double parseDouble(String s, double defaultValue) {
        // Double.parseDouble also takes "NaN", "Infinity" and exponents, so these come back as
        // values, not as the default.
        if (s == null) return defaultValue;
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return defaultValue; }
    }
    /** The digits of s from start, len characters long. */
    public static long parseNumber(String s, int start, int len) { return Long.parseLong(s.substring(start, start + len).trim()); }

    /** A date and time read from text: in the format when one is given (names in the culture's language), else in any usual form. */
    public static DateTimeValue parseDate(String s, CultureInfo culture, String format) {
        // The culture is read only when a format is given, and there it must not be null, since
        // its locale names the month and day words.
        return format == null ? DateTimeValue.parse(s) : DateTimeValue.parse(s, format, culture.getLocale());
    }

    /** "true", "yes", "on" and "1" are true, "false", "no", "off" and "0" are false; anything else gives the default. */
    public static boolean parseBoolean(String s, boolean defaultValue) {
        if (s == null) return defaultValue;
        String v = s.trim().toLowerCase(Locale.ROOT);
        // Matching is case-insensitive after the trim, and the single letters "y" and "n" count
        // too: "Y" is true, "N" is false, "maybe" gives the default.
        if (v.equals("true") || v.equals("yes") || v.equals("y") || v.equals("on") || v.equals("1")) return true;
        if (v.equals("false") || v.equals("no") || v.equals("n") || v.equals("off") || v.equals("0")) return false;
        return defaultValue;
    }
    public static boolean toBoolean(String s, boolean defaultValue) { return parseBoolean(s, defaultValue); }
    public static boolean toBoolean(String s) { return parseBoolean(s, false); }
    public static boolean getBoolean(String s, boolean defaultValue) { return parseBoolean(s, defaultValue); }

    public static String booleanToString(boolean b) { return b ? "true" : "false"; }
    public static String fromBoolean(boolean b) { return booleanToString(b); }
    public static String asFlag(boolean b) { return booleanToString(b); }
    public static String toText(boolean b) { return booleanToString(b); }

    public static String intToString(int i) { return Integer.toString(i); }
    public static String fromInt(int i) { return intToString(i); }
    public static String valueOf(int i) { return intToString(i); }
    public static String toText(int i) { return intToString(i); }
    public static String toStringValue(int i) { return intToString(i); }

    public static String longToString(long l) { return Long.toString(l); }
    public static String fromLong(long l) { return longToString(l); }
    public static String toText(long l) { return longToString(l); }
    /** The text, "" for null. */
    public static String toText(String s) { return s == null ? "" : s; }
    /**
     * Ticks are written as a plain decimal long, with no unit or grouping.
     */
    public static String formatTicks(long ticks) { return longToString(ticks); }

    /**
     * toPlainString never uses exponent notation: 1E+3 is written "1000".
     */
    public static String decimalToString(BigDecimal d) { return d == null ? null : d.toPlainString(); }

    /** Size in bytes as text, in KB or MB once it is that large. */
    public static String formatSize(long size) {
        // Values below 1024 stay in bytes, negatives included: 1023 gives "1023 B". Above that one
        // decimal is kept with a dot: 1536 gives "1.5 KB" and 1048576 gives "1.0 MB". Nothing goes
        // past MB, so very large sizes stay as large MB counts.
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return String.format(Locale.ROOT, "%.1f KB", size / 1024.0);
        return String.format(Locale.ROOT, "%.1f MB", size / (1024.0 * 1024.0));
    }
    public static String formatIntSize(int size) { return formatSize(size); }

    // ---- formatting and messages

    /** Replaces {0}, {1}, ... with the arguments; other text, quotes included, stays as it is. */
    public static String format(String pattern, Object[] args) {
        // A null args returns the pattern with every placeholder left in place.
        if (pattern == null || args == null) return pattern;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            // close is searched from the brace itself; a '{' with no later '}' gets -1 and is
            // copied as an ordinary character.
            int close = c == '{' ? pattern.indexOf('}', i) : -1;
            // close > i + 1 needs at least one character between the braces, so "{}" and "{a}" are
            // copied as they stand; only all-digit contents count as placeholders.
            if (close > i + 1 && pattern.substring(i + 1, close).chars().allMatch(Character::isDigit)) {
                int n = Integer.parseInt(pattern.substring(i + 1, close));
                // "{0} of {1}" with {5, 9} gives "5 of 9". An index past the arguments, such as
                // {2} with two arguments, keeps the placeholder text; a null argument is written
                // "null". Digits too many for an int make Integer.parseInt throw.
                sb.append(n < args.length ? String.valueOf(args[n]) : pattern.substring(i, close + 1));
                i = close + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }
    public static String formatMessage(String pattern, Object[] args) { return format(pattern, args); }
    public static String formatSingle(String pattern, Object arg) { return format(pattern, new Object[] {arg}); }
    public static String translate(String text) { return text; }

    public static String getMessage(Throwable e) {
        if (e == null) return null;
        String m = e.getMessage();
        // An empty or null message falls back to the full class name, such as
        // "java.lang.NullPointerException", so the result is non-null for any non-null throwable.
        return isNullOrEmpty(m) ? e.getClass().getName() : m;
    }
    public static String getErrorMessage(Throwable e) { return getMessage(e); }
    public static String errorMessage(Throwable e) { return getMessage(e); }
    public static String messageOf(Throwable e) { return getMessage(e); }
    public static String toMessage(Throwable e) { return getMessage(e); }
    public static String toDisplayString(Throwable e) { return getMessage(e); }
    public static String describe(Throwable e) { return getMessage(e); }
    public static String describe(String s) { return s; }

    /**
     * e must not be null; the trace is printed into memory, not to a console.
     */
    public static String stackTraceOf(Throwable e) {
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    public static boolean hasCause(Throwable e, Class<?> type) {
        // The walk starts at e's cause, never at e itself; isCausedBy below adds the check on e.
        for (Throwable t = e == null ? null : e.getCause(); t != null; t = t.getCause()) {
            if (type.isInstance(t)) return true;
        }
        return false;
    }
    public static boolean isCausedBy(Throwable e, Class<?> type) { return type.isInstance(e) || hasCause(e, type); }

    /** Short name of an object's class, as used for the source of its errors. */
    public static String getTypeName(Object o) { return o == null ? null : o.getClass().getSimpleName(); }
    public static String nameOf(Object o) { return getTypeName(o); }
    public static String componentName(Object o) { return getTypeName(o); }

    /** Copies each property of source to target; with overwrite, also those target already has. */
    public static void copyProperties(JsonNode source, JsonNode target, boolean overwrite) throws CoreException {
        // Without overwrite only keys for which target.getProperty gives null are set, so values
        // target already holds win.
        for (String key : source.getKeys()) {
            if (overwrite || target.getProperty(key) == null) target.setProperty(key, source.getProperty(key));
        }
    }
    /** Names the response paths of an error's message and code, for JsonStreamParser to raise it. */
    public static void applyPaths(JsonNode properties, String[] messagePaths, String[] codePaths) throws CoreException {
        // Each path is stored under its array position, so the given order is kept; empty arrays
        // add nothing.
        for (int i = 0; i < messagePaths.length; i++) properties.putElement("errormessagepath", messagePaths[i], i);
        for (int i = 0; i < codePaths.length; i++) properties.putElement("errorcodepath", codePaths[i], i);
    }
    public static void copyValues(JsonNode source, JsonNode target, boolean overwrite) throws CoreException { copyProperties(source, target, overwrite); }

    /**
     * A random (version 4) UUID in its 36-character hyphenated form.
     */
    public static String newGuid() { return UUID.randomUUID().toString(); }
    public static String getProperty(String name, String defaultValue) { return System.getProperty(name, defaultValue); }

    // ---- editing

    public static String toLowerCase(String s) { return s == null ? null : s.toLowerCase(Locale.ROOT); }
    public static String replace(String s, String from, String to) { return s == null ? null : s.replace(from, to); }

    /**
     * Only the end is trimmed; leading whitespace stays, and text of only whitespace becomes "".
     */
    public static String trimRight(String s) {
        if (s == null) return null;
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) end--;
        return s.substring(0, end);
    }

    /** s without c at its start and end. */
    public static String trimChar(String s, char c) {
        // b stops at e, so text made only of c, such as "///" trimmed of '/', becomes "" instead
        // of the scans crossing.
        if (s == null) return null;
        int b = 0, e = s.length();
        while (b < e && s.charAt(b) == c) b++;
        while (e > b && s.charAt(e - 1) == c) e--;
        return s.substring(b, e);
    }
    /**
     * Like trimChar but for any character listed in chars: strip("-_a_-", "-_") gives "a".
     */
    public static String strip(String s, String chars) {
        if (s == null) return null;
        int b = 0, e = s.length();
        while (b < e && chars.indexOf(s.charAt(b)) >= 0) b++;
        while (e > b && chars.indexOf(s.charAt(e - 1)) >= 0) e--;
        return s.substring(b, e);
    }

    /** s without the quotes around it; with unescape, doubled quotes inside become one. */
    public static String unquote(String s, boolean unescape) {
        // Text of fewer than two characters cannot be wrapped in quotes and comes back unchanged.
        if (s == null || s.length() < 2) return s;
        char q = s.charAt(0);
        // Both ends must hold the same quote character; "'abc" or "'abc\"" stays as it is.
        if ((q != '\'' && q != '"') || s.charAt(s.length() - 1) != q) return s;
        String inner = s.substring(1, s.length() - 1);
        // With unescape the quote character doubled inside becomes one: "'it''s'" gives "it's".
        return unescape ? inner.replace("" + q + q, "" + q) : inner;
    }

    public static String quoteIdentifier(String name, boolean always) {
        if (name == null) return null;
        // Without always, names already starting with a double quote, '@' or a single quote are
        // taken as marked already and left alone.
        if (!always && (name.startsWith("\"") || name.startsWith("@") || name.startsWith("'"))) return name;
        // Plain identifiers, including dotted ones such as "schema.table", stay unquoted when
        // always is false.
        if (!always && name.matches("[A-Za-z_][A-Za-z0-9_$.]*")) return name;
        // Inner double quotes are doubled: my"col becomes "my""col" with the outer quotes added.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
    /**
     * Single quotes get a backslash before them, not a doubled quote: O'Brien becomes O\'Brien.
     */
    public static String escapeQuotes(String s) { return s == null ? null : s.replace("'", "\\'"); }

    /**
     * Escapes text for a JSON string: backslash, quote and control characters. With quoted the
     * result stands between double quotes. null stays null.
     */
    public static String quoteString(String s, boolean quoted) {
        if (s == null) return null;
        // Sized a little above the input, as most characters are copied one for one.
        StringBuilder sb = new StringBuilder(s.length() + 8);
        if (quoted) sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) sb.append("\\u").append(toHexString(c, 4, false));
                    else sb.append(c);
            }
        }
        if (quoted) sb.append('"');
        return sb.toString();
    }
    public static String escape(String s, boolean quoted) { return quoteString(s, quoted); }
    public static String toJsonValue(String s, boolean quoted) { return quoteString(s, quoted); }
    public static String prepareText(String s, boolean quoted) { return quoteString(s, quoted); }
    public static String toTraceText(String s, boolean quoted) { return quoteString(s, quoted); }
    /** Text escaped for a JSON string, or with unescape, JSON escapes undone. */
    public static String normalize(String s, boolean unescape) { return unescape ? unescape(s) : quoteString(s, false); }

    /** Undoes the backslash escapes of a JSON string. */
    public static String unescape(String s) {
        // Text without a backslash is returned as the same string with no copy made.
        if (s == null || s.indexOf('\\') < 0) return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash at the very end has nothing to escape and is kept as it is.
            if (c != '\\' || i + 1 == s.length()) { sb.append(c); continue; }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                // Any other escaped character stands for itself, so \" gives a quote, \\ a
                // backslash and \/ a slash.
                default: sb.append(n);
            }
        }
        return sb.toString();
    }

    public static String toHexString(char c, int width, boolean upper) {
        // Padding adds zeros on the left up to width; a value with more digits than width is never
        // cut.
        String h = Integer.toHexString(c);
        while (h.length() < width) h = "0" + h;
        return upper ? h.toUpperCase(Locale.ROOT) : h;
    }

    // ---- splitting and joining

    /** Splits on sep; with trim each part is trimmed and empty parts are dropped. */
    public static String[] split(String s, boolean trim, String sep) {
        // null gives an empty array, not null, so callers can loop over the result directly.
        if (s == null) return new String[0];
        List<String> parts = new ArrayList<String>();
        // Pattern.quote makes sep literal, so "." or "|" split on that character, and the -1 limit
        // keeps trailing empty parts: "a,,b," on "," gives four parts without trim.
        for (String p : s.split(Pattern.quote(sep), -1)) {
            if (trim) p = p.trim();
            // With trim, parts that are empty after trimming are dropped: "a, ,b," gives {"a",
            // "b"}.
            if (!trim || p.length() > 0) parts.add(p);
        }
        return parts.toArray(new String[0]);
    }
    public static String[] splitString(String s, boolean trim, String sep) { return split(s, trim, sep); }
    public static String[] splitOnChar(String s, boolean trim, char sep) { return split(s, trim, String.valueOf(sep)); }
    public static String[] split(String s, char sep) { return split(s, false, String.valueOf(sep)); }

    /** Splits on sep, keeping separators inside quotes; parts are trimmed and, with unquote, unquoted. */
    public static String[] split(String s, boolean trim, char sep, boolean keepEmpty, boolean unquote) {
        List<String> parts = new ArrayList<String>();
        // null gives an empty array, not null.
        if (s == null) return new String[0];
        StringBuilder cur = new StringBuilder();
        char quote = 0;
        // The loop runs one step past the end, treating that step as a separator, so the last part
        // is flushed by the same branch as the others.
        for (int i = 0; i <= s.length(); i++) {
            char c = i < s.length() ? s.charAt(i) : sep;
            if (quote != 0) {
                // Inside quotes everything is copied, separators included, until the same quote
                // character comes again; the quotes themselves stay in the part.
                if (c == quote) quote = 0;
                cur.append(c);
            } else if (i == s.length() || c == sep) {
                String p = trim ? cur.toString().trim() : cur.toString();
                if (unquote) p = unquote(p, true);
                // "a,'b,c',d" on ',' with unquote gives {"a", "b,c", "d"}; without keepEmpty, ",,"
                // gives no parts at all.
                if (keepEmpty || p.length() > 0) parts.add(p);
                cur.setLength(0);
            } else {
                // A quote opens only when the same character appears later in s, so a lone
                // apostrophe such as in "it's,x" does not swallow the rest of the text.
                if ((c == '"' || c == '\'') && s.indexOf(c, i + 1) >= 0) quote = c;
                cur.append(c);
            }
        }
        return parts.toArray(new String[0]);
    }

    public static String join(String sep, Iterable<?> values) {
        StringBuilder sb = new StringBuilder();
        // Each value is written through StringBuilder.append, so null values appear as "null".
        for (Object v : values) {
            if (sb.length() > 0) sb.append(sep);
            sb.append(v);
        }
        return sb.toString();
    }
    public static String join(String sep, String[] values) { return join(sep, java.util.Arrays.asList(values)); }

    // ---- bytes, charsets and encodings

    public static byte[] getBytes(String s, String charset) { return s == null ? null : s.getBytes(Charset.forName(charset)); }
    /**
     * Charset.forName throws for names the JVM does not know; the UTF-8 helpers below always
     * resolve.
     */
    public static byte[] getBytes(String s) { return getBytes(s, "UTF-8"); }
    public static byte[] getUtf8Bytes(String s) { return getBytes(s, "UTF-8"); }
    public static byte[] toBytes(String s) { return getBytes(s, "UTF-8"); }
    public static byte[] stringToBytes(String s) { return getBytes(s, "UTF-8"); }
    public static byte[] toBinary(String s) { return getBytes(s, "UTF-8"); }

    public static String newString(byte[] b, String charset) { return b == null ? null : new String(b, Charset.forName(charset)); }
    public static String bytesToString(byte[] b) { return newString(b, "UTF-8"); }
    public static String toText(byte[] b) { return newString(b, "UTF-8"); }
    /**
     * ascii selects US-ASCII, where bytes above 0x7F decode to the replacement character;
     * otherwise UTF-8.
     */
    public static String toText(byte[] b, boolean ascii) { return newString(b, ascii ? "US-ASCII" : "UTF-8"); }
    public static String asText(byte[] b) { return newString(b, "US-ASCII"); }
    public static String asText(boolean b) { return booleanToString(b); }
    public static String decodeBytes(byte[] b, String charset) { return newString(b, charset); }
    /** The text after a round trip through the charset: characters it lacks become '?'. */
    public static String convertCharset(String s, String charset) { return newString(getBytes(s, charset), charset); }
    public static String toCharset(String s, String charset) { return convertCharset(s, charset); }

    /** Hexadecimal digits of the bytes, as ASCII bytes. */
    public static byte[] encodeHex(byte[] data, boolean upper) {
        // HexFormat writes lower-case digits, two for each byte, so upper-casing afterwards gives
        // the upper-case form.
        String h = HexFormat.of().formatHex(data);
        return (upper ? h.toUpperCase(Locale.ROOT) : h).getBytes(StandardCharsets.US_ASCII);
    }
    public static byte[] hexEncode(byte[] data, boolean upper) { return encodeHex(data, upper); }

    /** Base64 of the bytes, as ASCII bytes; with lineBreaks, CRLF after every 76 characters. */
    public static byte[] encodeBinary(byte[] data, boolean lineBreaks) {
        return (lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(data);
    }
    public static String encode(byte[] data, boolean lineBreaks) { return newString(encodeBinary(data, lineBreaks), "US-ASCII"); }
    public static String encodeBase64(byte[] data) { return encode(data, false); }
    public static String toBase64(String s) { return encodeBase64(getBytes(s)); }
    public static String toBase64(byte[] data) { return encodeBase64(data); }
    /**
     * The MIME decoder skips line breaks and other characters outside the base64 alphabet, so it
     * reads the output of both encodeBinary modes.
     */
    public static byte[] decodeBase64(String s) { return Base64.getMimeDecoder().decode(s); }
    public static byte[] decodeKey(String s) { return decodeBase64(s); }
    public static byte[] fromBase64(String s) { return decodeBase64(s); }

    /** The PrivateKeyReader key type of a PrivateKeyType setting: PEMKEY_BLOB is the key text, anything else a file. */
    public static int parseKeyType(String keyType) { return equalsIgnoreCase(keyType, "PEMKEY_BLOB") ? PrivateKeyReader.PEM_BLOB : PrivateKeyReader.PEM_FILE; }

    /**
     * URLEncoder form-encodes spaces as '+' and a literal '+' as %2B, so turning each '+' into %20
     * changes only the spaces.
     */
    public static String urlEncode(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }
    /**
     * With keepSlash the encoded slash %2F is turned back into '/', so "a b/c" gives "a%20b/c".
     */
    public static String urlEncode(String s, boolean keepSlash) { String e = urlEncode(s); return keepSlash ? e.replace("%2F", "/") : e; }
    public static String encodeQueryValue(String s, boolean keepSlash) { return urlEncode(s, keepSlash); }
    /** Each segment of a path URL-encoded, the slashes kept. */
    public static String encodePath(String s) { return urlEncode(s, true); }
    /**
     * Form decoding: '+' becomes a space, as do %20 escapes.
     */
    public static String urlDecode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    // ---- files and paths

    public static String combinePath(String dir, String name) { return isNullOrEmpty(dir) ? name : new File(dir, name).getPath(); }
    /**
     * An empty or null dir returns name unchanged; otherwise java.io.File joins them with the
     * platform separator.
     */
    public static String combinePath(String dir, String name, boolean normalize) { return normalize ? normalizePath(combinePath(dir, name)) : combinePath(dir, name); }
    /**
     * An absolute name wins over dir, while a relative one is joined to it.
     */
    public static String resolvePath(String dir, String name) { return new File(name).isAbsolute() ? name : combinePath(dir, name); }
    public static String resolveTarget(String dir, String name) { return normalizePath(combinePath(dir, name)); }
    /**
     * Path.normalize drops "." and folds "name/.." segments, and also drops a trailing separator,
     * which the overload below puts back.
     */
    public static String normalizePath(String path) { return path == null ? null : new File(path).toPath().normalize().toString(); }
    /** With a trailing separator kept when asked for: "a/./b/" stays a directory path. */
    public static String normalizePath(String path, boolean keepTrailing) {
        String n = normalizePath(path);
        // "a/./b/" with keepTrailing gives "a/b" plus the separator; without it, "a/b".
        return keepTrailing && path != null && (path.endsWith("/") || path.endsWith(File.separator)) ? n + File.separator : n;
    }
    /**
     * A bare file name has no parent, so "data.csv" gives "" instead of null.
     */
    public static String getDirectoryName(String path) { String p = new File(path).getParent(); return p == null ? "" : p; }
    public static String getDirectory(String path) { return getDirectoryName(path); }
    public static String parentDir(String path) { return getDirectoryName(path); }
    public static String getFileName(String path) { return new File(path).getName(); }
    public static String fileName(String path) { return getFileName(path); }
    /**
     * Only the text after the last dot of the file name counts: "a.tar.gz" gives "gz", "README"
     * gives "", and a dot in a folder name is ignored.
     */
    public static String getExtension(String path) {
        String n = getFileName(path);
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(dot + 1);
    }
    /**
     * isFile is false for directories and for paths that do not exist.
     */
    public static boolean fileExists(String path) { return new File(path).isFile(); }
    public static boolean directoryExists(String path) { return new File(path).isDirectory(); }
    public static boolean exists(String path) { return new File(path).exists(); }
    /**
     * mkdirs creates missing parent folders along the way.
     */
    public static void createDirectory(String path) { new File(path).mkdirs(); }
    public static void mkdirs(String path) { createDirectory(path); }
    public static void deleteFile(String path) { new File(path).delete(); }
    /**
     * File.length gives 0 for a path that does not exist, so a missing file and an empty one look
     * the same.
     */
    public static long getFileLength(String path) { return new File(path).length(); }
    public static long fileSize(String path) { return getFileLength(path); }
    /**
     * Unlike getFileLength, a missing file throws here, as NIO raises an IOException.
     */
    public static long getLastModified(String path) throws java.io.IOException { return java.nio.file.Files.getLastModifiedTime(java.nio.file.Paths.get(path)).toMillis(); }
    public static String getTempPath() { return getProperty("java.io.tmpdir", null); }

    /** Paths of the files in dir whose names match the wildcard pattern (* and ?), sorted; recursive looks in sub-folders too. */
    public static String[] listFiles(String dir, String pattern, boolean recursive) {
        // The pattern is quoted with \Q...\E and each wildcard closes and reopens the quote around
        // its regex: "*.csv" becomes \Q\E.*\Q.csv\E, so '.' stays literal. Names must match in
        // full, case-insensitively only where the separator is a backslash.
        Pattern p = Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"),
            File.separatorChar == '\\' ? Pattern.CASE_INSENSITIVE : 0);
        List<String> found = new ArrayList<String>();
        collectFiles(new File(dir), p, recursive, found);
        // Full paths are sorted as strings, so the order is the same across runs and platforms'
        // listing orders.
        java.util.Collections.sort(found);
        return found.toArray(new String[0]);
    }
    public static String[] listMatches(String dir, String pattern, boolean recursive) { return listFiles(dir, pattern, recursive); }

    private static void collectFiles(File dir, Pattern p, boolean recursive, List<String> found) {
        // listFiles gives null for a path that is not a readable folder, and that folder is then
        // skipped with no error.
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            // Only files are matched against the pattern; folders are entered when recursive,
            // whatever their names, and are skipped otherwise.
            if (f.isFile() && p.matcher(f.getName()).matches()) found.add(f.getPath());
            else if (recursive && f.isDirectory()) collectFiles(f, p, true, found);
        }
    }
}
