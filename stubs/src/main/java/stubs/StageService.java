// Stands in for the stage commands of the Snowflake REST service, called from QueryService.run:
// PUT and GET are answered with where the stage's files live in the object store stand-in
// (stageInfo: locationType S3, AZURE or GCS (presigned URLs), location, path, region, endPoint,
// storageAccount, creds; src_locations and presignedUrls of the files a GET fetches, those its PATTERN matches) and, for an
// encrypted stage, the encryptionMaterial (queryStageMasterKey, queryId, smkId); LIST, REMOVE and
// COPY INTO (the staged CSV files, gzip or not, decrypted, loaded into the H2 table; a bindStage's files
// are bound as a statement's rows the same way) and CREATE STAGE work on the
// stored files and answer as H2 rows; CURRENT_REGION() gives a region of the style's cloud. A user
// stage (@~) keeps its files under stage/user/, a table stage (@%t) under stage/table/t/.
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StageService
{
    private static final Pattern PUT = Pattern.compile("(?is)PUT\\s+'?file://([^'\\s]+)'?\\s+'?(@[^'\\s]+)'?.*");
    private static final Pattern GET = Pattern.compile("(?is)GET\\s+'?(@[^'\\s]+)'?\\s+.*");
    private static final Pattern LIST = Pattern.compile("(?is)(LIST|LS|REMOVE|RM)\\s+'?(@[^'\\s]+)'?.*");
    private static final Pattern COPY = Pattern.compile(
        "(?is)COPY\\s+INTO\\s+(.+?)\\s*(?:\\(([^)]*)\\))?\\s+FROM\\s+(?:\\(\\s*SELECT\\s+(.+?)\\s+FROM\\s+)?'?(@[^'\\s)]+)'?\\s*\\)?(.*)");

    /** A stage made by name (a batch's CSV files go to a temporary one): its files live under stage/named/<name>/. */
    private static final Pattern CREATE_STAGE = Pattern.compile("(?is)CREATE\\s+(?:OR\\s+REPLACE\\s+)?(?:TEMPORARY\\s+)?STAGE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?(\\S+).*");

    private final ObjectStoreStandIn store;
    private final String style;
    private final String masterKey;

    /** style: S3, AZURE or GCS; with encrypt, files are to be encrypted on the client under a master key of 256 bits. */
    public StageService(ObjectStoreStandIn store, String style, boolean encrypt) {
        this.store = store;
        this.style = style.toUpperCase();
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        this.masterKey = encrypt ? Base64.getEncoder().encodeToString(key) : null;
    }

    /**
     * Starts the REST stand-in with stages by hand: java stubs.StageService ACCOUNT USER PASSWORD
     * STYLE(S3|AZURE|GCS) ENCRYPT(true|false) FOLDER; prints the service's URL (127.0.0.1, a port
     * the OS picks) and runs until stopped. The client is to trust stubs/tls/standin.p12.
     */
    public static void main(String[] args) throws Exception {
        RestStandIn service = new RestStandIn(0, args[0]).addUser(args[1], args[2]);
        service.getQueries().setStages(new StageService(new ObjectStoreStandIn(args[5]), args[3], Boolean.parseBoolean(args[4])));
        service.start();
        System.out.println(service.getUrl());
    }

    /** The folder of a stage location "@stage/path" in the store: "stage/<stage>/<path>", no trailing '/'. */
    static String folder(String location) {
        String s = location.substring(1).replace("\"", "");
        String stage = s.contains("/") ? s.substring(0, s.indexOf('/')) : s;
        String path = s.substring(stage.length()).replaceAll("^/+|/+$", "");
        String name = stage.equals("~") ? "user" : stage.startsWith("%") ? "table/" + stage.substring(1) : "named/" + stage;
        return "stage/" + name + (path.isEmpty() ? "" : "/" + path);
    }

    /** The answer to PUT or GET, or null for another statement. */
    ObjectNode transfer(String sql, ObjectNode data) throws Exception {
        Matcher put = PUT.matcher(sql), get = GET.matcher(sql);
        if (!put.matches() && !get.matches()) return null;
        ObjectNode info = data.putObject("stageInfo");
        if (put.matches()) {
            String dir = folder(put.group(2)) + "/";
            data.put("command", "UPLOAD");
            location(info, dir);
            if (this.style.equals("GCS"))
                info.put("presignedUrl", this.store.presignedUrl("PUT", dir + put.group(1).replaceAll(".*/", "")));
            if (this.masterKey != null) material(data.putObject("encryptionMaterial"));
            return data;
        }
        String base = folder(get.group(1));
        String dir = this.store.read(base) != null ? base.substring(0, base.lastIndexOf('/') + 1) : base + "/";
        data.put("command", "DOWNLOAD");
        location(info, dir);
        ArrayNode files = data.putArray("src_locations"), urls = data.putArray("presignedUrls"), materials = data.putArray("encryptionMaterial");
        // PATTERN = '<regex>' keeps the files whose name, as LIST gives it, the regex matches whole.
        Matcher pattern = Pattern.compile("(?is).*\\sPATTERN\\s*=\\s*'((?:[^']|'')*)'.*").matcher(sql);
        Pattern only = pattern.matches() ? Pattern.compile(pattern.group(1).replace("''", "'")) : null;
        for (String key : this.store.list(dir)) {
            if (!key.equals(base) && !key.startsWith(base + "/")) continue;
            if (only != null && !only.matcher(key.substring(6)).matches()) continue;
            files.add(key.substring(dir.length()));
            urls.add(this.store.presignedUrl("GET", key));
            if (this.masterKey != null) material(materials.addObject());
        }
        if (this.masterKey == null) data.remove("encryptionMaterial");
        if (!this.style.equals("GCS")) data.remove("presignedUrls");
        return data;
    }

    private void location(ObjectNode info, String dir) throws Exception {
        info.put("locationType", this.style);
        info.put("location", dir);
        info.put("isClientSideEncrypted", this.masterKey != null);
        ObjectNode creds = info.putObject("creds");
        if (this.style.equals("S3")) {
            info.put("region", "us-west-2");
            info.put("endPoint", this.store.getHost());
            creds.put("AWS_ID", this.store.accessKey).put("AWS_SECRET_KEY", this.store.secretKey);
        } else if (this.style.equals("AZURE")) {
            // The code reaches https://<storageAccount>.<endPoint>: "127" and "0.0.1:<port>" make 127.0.0.1.
            String[] host = this.store.getHost().split("\\.", 2);
            info.put("storageAccount", host[0]);
            info.put("endPoint", host[1]);
            creds.put("AZURE_SAS_TOKEN", "?" + this.store.sasToken("stage"));
        }
    }

    private void material(ObjectNode m) {
        m.put("queryStageMasterKey", this.masterKey).put("queryId", UUID.randomUUID().toString()).put("smkId", "1");
    }

    /** LIST, REMOVE, COPY INTO and CURRENT_REGION() as SQL the H2 database answers; other SQL as it is. */
    String toSql(String sql, Connection c) throws Exception {
        Matcher list = LIST.matcher(sql), copy = COPY.matcher(sql);
        if (list.matches()) {
            boolean remove = list.group(1).toUpperCase().startsWith("R");
            String base = folder(list.group(2));
            List<Object[]> rows = new ArrayList<Object[]>();
            for (String key : this.store.list(base)) {
                if (!key.equals(base) && !key.startsWith(base + "/")) continue;
                byte[] data = this.store.read(key);
                rows.add(remove ? new Object[] {key.substring(6), "removed"} : new Object[] {key.substring(6), (long) data.length,
                    java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5").digest(data))});
                if (remove) this.store.delete(key);
            }
            return remove ? rows(new String[] {"name", "result"}, rows) : rows(new String[] {"name", "size", "md5"}, rows);
        }
        if (copy.matches()) return copy(c, copy);
        Matcher stage = CREATE_STAGE.matcher(sql);
        if (stage.matches())
            return "SELECT 'Stage area " + stage.group(1).replace("\"", "").replace("'", "''") + " successfully created.' AS \"status\"";
        String region = this.style.equals("S3") ? "AWS_US_WEST_2" : this.style.equals("AZURE") ? "AZURE_WESTEUROPE" : "GCP_US_CENTRAL1";
        return sql.replaceAll("(?i)CURRENT_REGION\\s*\\(\\s*\\)", "'" + region + "'");
    }

    /** Loads each CSV file of the location into the table: $n picks the n-th field (all fields in order without a SELECT). */
    private String copy(Connection c, Matcher m) throws Exception {
        String options = m.group(5);
        Matcher skip = Pattern.compile("(?i)SKIP_HEADER\\s*=\\s*(\\d+)").matcher(options);
        Matcher delimiter = Pattern.compile("(?i)FIELD_DELIMITER\\s*=\\s*'([^']+)'").matcher(options);
        int skipLines = skip.find() ? Integer.parseInt(skip.group(1)) : 0;
        char separator = delimiter.find() ? delimiter.group(1).charAt(0) : ',';
        String base = folder(m.group(4));
        List<Object[]> results = new ArrayList<Object[]>();
        // A row that cannot be loaded stops the COPY and loads nothing (ON_ERROR = ABORT_STATEMENT).
        boolean autoCommit = c.getAutoCommit();
        c.setAutoCommit(false);
        try {
        for (String key : this.store.list(base)) {
            if (!key.equals(base) && !key.startsWith(base + "/")) continue;
            List<List<String>> records = csv(plain(key), separator);
            records = records.subList(Math.min(skipLines, records.size()), records.size());
            int loaded = 0;
            for (List<String> record : records) {
                int[] picks = picks(m.group(3), record.size());
                StringBuilder marks = new StringBuilder();
                for (int i = 0; i < picks.length; i++) marks.append(i > 0 ? ", " : "").append('?');
                String columns = m.group(2) == null ? "" : "(" + m.group(2) + ")";
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + m.group(1) + columns + " VALUES (" + marks + ")")) {
                    for (int i = 0; i < picks.length; i++) ps.setString(i + 1, picks[i] < record.size() ? record.get(picks[i]) : null);
                    loaded += ps.executeUpdate();
                }
            }
            results.add(new Object[] {key.substring(6), "LOADED", records.size(), loaded});
            if (Pattern.compile("(?i)PURGE\\s*=\\s*TRUE").matcher(options).find()) this.store.delete(key);
        }
            if (autoCommit) c.commit();
        } catch (java.sql.SQLException e) {
            if (autoCommit) c.rollback();
            throw e;
        } finally {
            c.setAutoCommit(autoCommit);
        }
        return rows(new String[] {"file", "status", "rows_parsed", "rows_loaded"}, results);
    }

    /** The records of the CSV files of a bind stage ("@stage/path") set as a batch of the statement's parameters. */
    boolean bind(PreparedStatement ps, String location) throws Exception {
        String base = folder(location);
        for (String key : this.store.list(base)) {
            if (!key.equals(base) && !key.startsWith(base + "/")) continue;
            for (List<String> record : csv(plain(key), ',')) {
                for (int i = 0; i < record.size(); i++) ps.setString(i + 1, record.get(i));
                ps.addBatch();
            }
        }
        return true;
    }

    private static int[] picks(String select, int fields) {
        if (select == null) {
            int[] all = new int[fields];
            for (int i = 0; i < fields; i++) all[i] = i;
            return all;
        }
        String[] items = select.split(",");
        int[] picks = new int[items.length];
        for (int i = 0; i < items.length; i++) picks[i] = Integer.parseInt(items[i].trim().replaceAll("^\\$|\\D.*$", "")) - 1;
        return picks;
    }

    /** A stored file as written before the client encrypted and gzipped it. */
    private byte[] plain(String key) throws Exception {
        byte[] data = this.store.read(key);
        Properties meta = this.store.metadata(key);
        String wrapped = meta.getProperty("x-amz-meta-x-amz-key"), iv = meta.getProperty("x-amz-meta-x-amz-iv");
        String envelope = meta.getProperty("x-ms-meta-encryptiondata", meta.getProperty("x-goog-meta-encryptiondata"));
        if (envelope != null) {
            JsonNode e = RestStandIn.JSON.readTree(envelope);
            wrapped = e.path("WrappedContentKey").path("EncryptedKey").asText();
            iv = e.path("ContentEncryptionIV").asText();
        }
        if (wrapped != null && this.masterKey != null) {
            Cipher unwrap = Cipher.getInstance("AES/ECB/PKCS5Padding");
            unwrap.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(this.masterKey), "AES"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(unwrap.doFinal(Base64.getDecoder().decode(wrapped)), "AES"),
                new IvParameterSpec(Base64.getDecoder().decode(iv)));
            data = cipher.doFinal(data);
        }
        if (data.length > 1 && (data[0] & 0xFF) == 0x1F && (data[1] & 0xFF) == 0x8B)
            data = new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
        return data;
    }

    /** CSV records: fields split at the separator, optionally enclosed in '"' ("" inside is one); an empty field is NULL. */
    static List<List<String>> csv(byte[] data, char separator) {
        String text = new String(data, StandardCharsets.UTF_8);
        List<List<String>> records = new ArrayList<List<String>>();
        List<String> record = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false, wasQuoted = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (quoted) {
                if (ch == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') field.append(text.charAt(++i));
                else if (ch == '"') quoted = false;
                else field.append(ch);
            } else if (ch == '"') {
                quoted = wasQuoted = true;
            } else if (ch == separator || ch == '\n') {
                record.add(field.length() == 0 && !wasQuoted ? null : field.toString());
                field.setLength(0);
                wasQuoted = false;
                if (ch == '\n') {
                    records.add(record);
                    record = new ArrayList<String>();
                }
            } else if (ch != '\r') {
                field.append(ch);
            }
        }
        if (field.length() > 0 || !record.isEmpty()) {
            record.add(field.length() == 0 && !wasQuoted ? null : field.toString());
            records.add(record);
        }
        return records;
    }

    /** A SELECT of these rows under these column names. */
    private static String rows(String[] names, List<Object[]> rows) {
        StringBuilder columns = new StringBuilder();
        for (String n : names) columns.append(columns.length() > 0 ? ", " : "").append('"').append(n).append('"');
        if (rows.isEmpty()) {
            StringBuilder nulls = new StringBuilder();
            for (String n : names) nulls.append(nulls.length() > 0 ? ", " : "").append("CAST(NULL AS VARCHAR) \"").append(n).append('"');
            return "SELECT " + nulls + " WHERE FALSE";
        }
        StringBuilder values = new StringBuilder();
        for (Object[] row : rows) {
            values.append(values.length() > 0 ? ", (" : "(");
            for (int i = 0; i < row.length; i++)
                values.append(i > 0 ? ", " : "").append(row[i] instanceof String ? "'" + ((String) row[i]).replace("'", "''") + "'" : String.valueOf(row[i]));
            values.append(')');
        }
        return "SELECT * FROM (VALUES " + values + ") AS T(" + columns + ")";
    }
}
