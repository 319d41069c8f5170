/*
 * Tests SmlClient look-ups against a FolderHttpServer that serves files written into a JUnit
 * temporary folder. Once for all tests, start writes a service group index and a signed metadata
 * document for PARTICIPANT. For MOVED it writes a metadata document that holds only a redirect to
 * PARTICIPANT's document. Each test gets its client from client, which points it at the server and
 * splits the participant string into scheme and id. Events is the listener: it logs selected
 * callbacks and, through writeFlags, decides whether a redirect is followed.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.FolderHttpServer;

/** SMP participant look-up against a stand-in serving the documents from a folder. */
class SmlClientTest
{
    static final String PARTICIPANT = "iso6523-actorid-upis::0088:5798000000001";
    /**
     * Has no index.xml, only a metadata document that redirects to PARTICIPANT's, so only lookup
     * is tested for it.
     */
    static final String MOVED = "iso6523-actorid-upis::0088:5798000000002";
    static final String DOC_SCHEME = "busdox-docid-qns";
    static final String DOC_ID = "urn:oasis:names:specification:ubl:schema:xsd:Invoice-2::Invoice##urn:cen.eu:en16931:2017::2.1";
    @TempDir
    static Path folder;
    static FolderHttpServer smp;

    /**
     * URLEncoder form-encodes, turning ':' into %3A and '#' into %23, so "a::b" becomes
     * "a%3A%3Ab"; DOC_ID contains both characters.
     */
    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    @BeforeAll
    static void start() throws Exception {
        smp = new FolderHttpServer(folder.toString());
        // The href carries the encoded names while the files below sit under the raw ones; the
        // first test expects loadServiceGroup to give back the raw DOC_SCHEME and DOC_ID from this
        // href.
        String docUrl = smp.getUrl() + encode(PARTICIPANT) + "/services/" + encode(DOC_SCHEME + "::" + DOC_ID);
        Files.createDirectories(folder.resolve(PARTICIPANT).resolve("services"));
        Files.writeString(folder.resolve(PARTICIPANT).resolve("index.xml"),
            "<smp:ServiceGroup xmlns:smp=\"http://busdox.org/serviceMetadata/publishing/1.0/\"><smp:ServiceMetadataReferenceCollection>"
            + "<smp:ServiceMetadataReference href=\"" + docUrl + "\"/></smp:ServiceMetadataReferenceCollection></smp:ServiceGroup>");
        // One process with one endpoint: the test expects its profile and address to reach
        // writeBinary and the Certificate text to yield three bytes.
        Files.writeString(folder.resolve(PARTICIPANT).resolve("services").resolve(DOC_SCHEME + "::" + DOC_ID),
            "<smp:SignedServiceMetadata xmlns:smp=\"http://busdox.org/serviceMetadata/publishing/1.0/\" xmlns:id=\"http://busdox.org/transport/identifiers/1.0/\">"
            + "<smp:ServiceMetadata><smp:ServiceInformation>"
            + "<id:ParticipantIdentifier scheme=\"iso6523-actorid-upis\">0088:5798000000001</id:ParticipantIdentifier>"
            + "<id:DocumentIdentifier scheme=\"" + DOC_SCHEME + "\">" + DOC_ID + "</id:DocumentIdentifier>"
            + "<smp:ProcessList><smp:Process><id:ProcessIdentifier scheme=\"cenbii-procid-ubl\">urn:fdc:peppol.eu:2017:poacc:billing:01:1.0</id:ProcessIdentifier>"
            + "<smp:ServiceEndpointList><smp:Endpoint transportProfile=\"peppol-transport-as4-v2_0\">"
            + "<smp:EndpointURI>https://ap.example.test/as4</smp:EndpointURI><smp:RequireBusinessLevelSignature>true</smp:RequireBusinessLevelSignature>"
            + "<smp:Certificate>AQID</smp:Certificate></smp:Endpoint></smp:ServiceEndpointList></smp:Process></smp:ProcessList>"
            + "</smp:ServiceInformation></smp:ServiceMetadata><ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"/></smp:SignedServiceMetadata>");
        Files.createDirectories(folder.resolve(MOVED).resolve("services"));
        // The redirect points at the same docUrl, so following it yields PARTICIPANT's single
        // process.
        Files.writeString(folder.resolve(MOVED).resolve("services").resolve(DOC_SCHEME + "::" + DOC_ID),
            "<ServiceMetadata><Redirect href=\"" + docUrl + "\"/></ServiceMetadata>");
    }

    @AfterAll
    static void stop() {
        smp.stop();
    }

    /**
     * participant must contain "::", or indexOf returns -1 and substring(0, -1) throws
     * StringIndexOutOfBoundsException. The first test passes a null listener when it only reads
     * the index.
     */
    private static SmlClient client(Object listener, String participant) {
        SmlClient sml = new SmlClient(listener, null);
        sml.setSmlDomain(smp.getUrl());
        sml.setParticipantScheme(participant.substring(0, participant.indexOf("::")));
        sml.setParticipantId(participant.substring(participant.indexOf("::") + 2));
        return sml;
    }

    @Test
    void looksUpEndpointsAndServiceGroup() {
        Events events = new Events(true);
        SmlClient sml = client(events, PARTICIPANT);
        sml.lookup(DOC_ID, DOC_SCHEME);
        assertEquals(1, sml.getProcessCount());
        // A process is chosen by index before its id is read.
        sml.setProcessIndex(0);
        assertEquals("urn:fdc:peppol.eu:2017:poacc:billing:01:1.0", sml.getProcessId());
        ServiceEndpoint endpoint = (ServiceEndpoint) sml.getEndpoints().get(0);
        assertEquals("https://ap.example.test/as4", endpoint.getAddress());
        assertEquals(3, endpoint.getCertificate().length);
        assertTrue(events.calls.contains("payload peppol-transport-as4-v2_0 https://ap.example.test/as4"));
        // The same client is reused; a document id with no file on disk makes the lookup fail with
        // error code 404.
        assertEquals(404, assertThrows(DriverException.class, () -> sml.lookup(DOC_ID + "-2", DOC_SCHEME)).getErrorCode());

        SmlClient group = client(null, PARTICIPANT);
        group.loadServiceGroup();
        ServiceReference reference = (ServiceReference) group.getReferences().get(0);
        assertEquals(DOC_SCHEME, reference.getScheme());
        assertEquals(DOC_ID, reference.getId());
    }

    @Test
    void followsARedirectUnlessRefused() {
        SmlClient sml = client(new Events(true), MOVED);
        sml.lookup(DOC_ID, DOC_SCHEME);
        assertEquals(1, sml.getProcessCount());
        // Events(false) leaves false in accepted[0], and lookup then fails with the message
        // "Redirect reject".
        SmlClient refused = client(new Events(false), MOVED);
        assertEquals("Redirect reject", assertThrows(DriverException.class, () -> refused.lookup(DOC_ID, DOC_SCHEME)).getMessage());
    }

    @Test
    void unknownParticipantIsAnError() {
        Events events = new Events(true);
        // No folder exists for this participant, so the server has nothing to return.
        SmlClient sml = client(events, "iso6523-actorid-upis::0088:0000");
        assertEquals(404, assertThrows(DriverException.class, () -> sml.lookup(DOC_ID, DOC_SCHEME)).getErrorCode());
        // The failure also reaches the listener: the last logged call is writeIndexedText with
        // code 404.
        assertTrue(events.calls.get(events.calls.size() - 1).startsWith("error 404"));
        assertThrows(DriverException.class, () -> sml.lookup("", DOC_SCHEME));
    }

    /** The platform that hears what the client finds. */
    static class Events implements DataWriter
    {
        /**
         * Each callback the tests inspect appends one line here, in call order; the assertions
         * search these lines by content or prefix.
         */
        final List<String> calls = new ArrayList<String>();
        final boolean acceptRedirects;

        Events(boolean acceptRedirects) { this.acceptRedirects = acceptRedirects; }

        public void writeBinary(String profile, String address, byte[] certificate) { calls.add("payload " + profile + " " + address); }
        public void writeRecord(String a, String b, String c, String d, String e, String f) { calls.add("endpoint " + e); }
        public void writeText(String id, String scheme, String href) { calls.add("identifier " + id); }
        public void writeIndexedText(int code, String description, String location) { calls.add("error " + code); }
        public void writeIndexed(int level, String description) { calls.add("status " + description); }
        /**
         * The answer goes back through the first slot of the array that the client hands over.
         */
        public void writeFlags(String location, boolean[] accepted) { accepted[0] = acceptRedirects; }
        /**
         * These callbacks do nothing, so they leave no trace in calls.
         */
        public void writeBytes(String a, String b, String c, byte[] d) { }
        public void writeBlock(byte[] a, String b, String c, String d, boolean[] e) { }
        public void writeLine(String text) { }
    }
}
