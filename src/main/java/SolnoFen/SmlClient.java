/*
 * Finds participant metadata through SML/SMP lookups and keeps the results in fields that callers
 * read afterwards. lookup checks its arguments, builds a URL from the participant, scheme and
 * domain, and then either parses a response stored through the "Response" setting or sends a
 * request and parses the reply. parseMetadata unwraps a signed document by calling itself on the
 * inner XML, then either fills processes and their endpoints or follows a redirect, which clears
 * the stored response and fetches again. loadServiceGroup builds the URL without a document part
 * and collects service references. The per-process accessors act on the entry at processIndex,
 * which the caller must set first.
 */
package SolnoFen;

import java.util.Vector;

/**
 * Resolves participant metadata through SML lookups. It builds a lookup URL, fetches an XML
 * response or reuses a stored one, parses it, and reports what it finds to the platform when the
 * platform implements DataWriter.
 */
public class SmlClient extends HttpClientBase {

    /**
     * Stays null unless the platform given to the constructor implements DataWriter, and then
     * every notify method does nothing.
     */
    private DataWriter listener = null;
    /**
     * Filled by parseServiceGroup and replaced only by resetState, so calling loadServiceGroup
     * again appends to the existing references.
     */
    private Vector serviceReferences = new Vector();
    private String participantId = null;
    private String participantScheme = null;
    private String extension = null;
    /**
     * parseServiceInformation appends to this list and never clears it, so processes from earlier
     * lookups stay until resetState runs.
     */
    private Vector processes = new Vector();
    /**
     * Starts at -1, so the process getters throw ArrayIndexOutOfBoundsException from Vector.get
     * until the caller sets a valid index.
     */
    private int processIndex = -1;
    private String smlDomain = null;
    private ErrorInfo credentials = null;
    /**
     * Written through the "Response" setting in handleConfig and read by fetchMetadata.
     * parseRedirect and resetState set it back to null.
     */
    private String response = null;
    /**
     * Shared by encodeHash and decodeHash, which each overwrite its decoded and encoded data, so
     * one call's result must be read before the next call.
     */
    private Encoder encoder = null;

    /**
     * The encoder is configured here once, with format 3 and strict mode, before any URL is built
     * or href is decoded.
     */
    public SmlClient(Object platform, Object syncKey) {
        super(platform, syncKey);
        encoder = new Encoder(null, syncKey);
        encoder.setFormat(3);
        encoder.setStrict(true);
        if (platform instanceof DataWriter) {
            listener = (DataWriter) platform;
        }
    }

    public Vector getReferences() {
        return serviceReferences;
    }

    /**
     * Goes through processes.get, so an index outside the list throws, and a null entry created by
     * setProcessCount throws NullPointerException.
     */
    public Vector getEndpoints() {
        return ((ProcessInfo) processes.get(processIndex)).getEndpoints();
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getParticipantScheme() {
        return participantScheme;
    }

    public void setParticipantScheme(String participantScheme) {
        this.participantScheme = participantScheme;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getProcessCount() {
        return processes.size();
    }

    /**
     * Vector.setSize drops processes from the end when shrinking and pads with null entries when
     * growing. Those null entries cannot be read or written through the process accessors.
     */
    public void setProcessCount(int count) {
        processes.setSize(count);
    }

    public int getProcessIndex() {
        return processIndex;
    }

    public void setProcessIndex(int index) {
        processIndex = index;
    }

    public String getProcessId() {
        return ((ProcessInfo) processes.get(processIndex)).getProcessId();
    }

    /**
     * An index outside the list is ignored silently here, while the matching getter throws for the
     * same index.
     */
    public void setProcessId(String id) {
        if ((processIndex < processes.size()) && (processIndex >= 0)) {
            ((ProcessInfo) processes.get(processIndex)).setProcessId(id);
        }
    }

    public String getProcessData() {
        return ((ProcessInfo) processes.get(processIndex)).getProcessData();
    }

    public void setProcessData(String data) {
        if ((processIndex < processes.size()) && (processIndex >= 0)) {
            ((ProcessInfo) processes.get(processIndex)).setProcessData(data);
        }
    }

    public String getProcessIdScheme() {
        return ((ProcessInfo) processes.get(processIndex)).getProcessIdScheme();
    }

    public void setProcessIdScheme(String scheme) {
        if ((processIndex < processes.size()) && (processIndex >= 0)) {
            ((ProcessInfo) processes.get(processIndex)).setProcessIdScheme(scheme);
        }
    }

    public String getSmlDomain() {
        return smlDomain;
    }

    public void setSmlDomain(String domain) {
        this.smlDomain = domain;
    }

    public ErrorInfo getCredentials() {
        return credentials;
    }

    public void setCredentials(ErrorInfo info) {
        this.credentials = info;
    }

    /**
     * Only the document identifier and scheme are checked here; buildUrl then checks the
     * participant id, participant scheme and SML domain.
     */
    public void lookup(String documentId, String documentScheme) {
        if ((ByteSlicer.isNullOrEmpty(documentId)) || (ByteSlicer.isNullOrEmpty(documentScheme))) {
            throw new DriverException("documentId and documentScheme are required.");
        }
        fetch(documentId, documentScheme);
    }

    /**
     * Always sends a request and never uses a stored response. The URL has no services part,
     * because both document arguments are null.
     */
    public void loadServiceGroup() {
        sendRequest(buildUrl(null, null));
        parseServiceGroup(ByteSlicer.toText(getResponseData()));
    }

    @Override
    public void reset() {
        resetState();
    }

    /**
     * The "Response" setting stores the given value and returns an empty string. Storing an empty
     * value means the next lookup fetches over the network, because fetchMetadata treats an empty
     * response as absent. "TransferredHeaders" is handled here only for reads; every other case
     * goes to the base class.
     */
    @Override
    protected String handleConfig(ConfigOption info) throws DriverException {
        if (info.matches("TransferredHeaders") && info.isGet()) {
            return getTransferredHeaders();
        }
        if (info.matches("Response")) {
            if (info.isGet()) {
                return response;
            }

            // store the xml response
            response = info.getValue();
            return "";
        }
        return super.handleConfig(info);
    }

    public void notifyPayload(String documentId, String documentScheme, byte[] payload) {
        if (listener != null) {
            listener.writeBinary(documentId, documentScheme, payload);
        }
    }

    public void notifyEndpoint(String smpId, String smpScheme, String documentId, String documentScheme, String transportProfile, String url) {
        if (listener != null) {
            listener.writeRecord(smpId, smpScheme, documentId, documentScheme, transportProfile, url);
        }
    }

    public void notifyIdentifier(String smpId, String smpScheme, String href) {
        if (listener != null) {
            listener.writeText(smpId, smpScheme, href);
        }
    }

    @Override
    public void notifyError(int code, String description, String location) {
        if (listener != null) {
            listener.writeIndexedText(code, description, location);
        }
    }

    @Override
    public void notifyStatus(int level, String description) {
        if (listener != null) {
            listener.writeIndexed(level, description);
        }
    }

    /**
     * With no listener, accepted keeps the value the caller set; parseRedirect sets it to true, so
     * redirects are followed.
     */
    @Override
    public void checkRedirect(String location, boolean accepted[]) {
        if (listener != null) {
            listener.writeFlags(location, accepted);
        }
    }

    private String buildUrl(String documentId, String documentScheme) {
        if ((ByteSlicer.isNullOrEmpty(participantId)) || (ByteSlicer.isNullOrEmpty(participantScheme)) || (ByteSlicer.isNullOrEmpty(smlDomain))) {
            throw new DriverException("participantId, participantScheme, smlDomain are required.");
        }

        try {
            // initialize the domain
            String url = smlDomain;

            // concatenate the protocol when not specified
            if ((!StringUtils.toLowerCase(smlDomain).startsWith("http://")) && (!StringUtils.toLowerCase(smlDomain).startsWith("https://"))) {
                // concatenate the protocol
                url = "http://b-";

                // calculate hash for participant information
                byte[] hash = ParameterCleaner.hash("MD5", ByteSlicer.toBytes(participantId));
                // The hash input is the participant id only, without its scheme.
                url += ByteSlicer.toText(Encoder.encodeBytes(hash, false));

                // concatenate the scheme
                url += ("." + participantScheme);

                // concatenate the domain
                url += ("." + smlDomain);
            }

            // concatenate "/" when not present
            if (!url.endsWith("/")) {
                url += "/";
            }

            // add participant hash information
            url += encodeHash(participantScheme + "::" + participantId);

            // concatenate service information
            if ((!ByteSlicer.isNullOrEmpty(documentId)) && (!ByteSlicer.isNullOrEmpty(documentScheme))) {
                url += ("/services/" + encodeHash(documentScheme + "::" + documentId));
            }

            return url;
        } catch (Throwable e) {
            throw new DriverException(e, DriverException.messageOf(e));
        }
    }

    /**
     * buildUrl runs first, so its checks fail before any stored response is looked at.
     */
    private void fetch(String documentId, String documentScheme) {
        // build the query string
        String url = buildUrl(documentId, documentScheme);

        // send the request
        fetchMetadata(url);
    }

    /**
     * A stored response is parsed as it is and the url is ignored. A fetched response is not
     * stored, so the next lookup sends its own request.
     */
    private void fetchMetadata(String url) {
        String xml = response;
        // check the response was pre-loaded
        if (ByteSlicer.isNullOrEmpty(xml)) {
            // fetch metadata
            sendRequest(url);

            // get the xml response
            xml = ByteSlicer.toText(getResponseData());
        }

        // parse the metadata
        parseMetadata(xml);
    }

    /**
     * A new parser is built for each call. Only three document shapes are handled; any other XML
     * leaves the state unchanged and reports nothing.
     */
    private void parseMetadata(String xml) {
        // parse the metadata
        XmlReader parser = new XmlReader(null, syncKey);
        parser.setIgnoreNamespaces(true);
        // Namespaces are ignored, so the XPath strings below use bare element names.
        parser.parse(xml);

        // check service metadata document
        if (parser.hasXPath("/SignedServiceMetadata/ServiceMetadata")) {
            parser.setXPath("/SignedServiceMetadata/ServiceMetadata");

            // recursive call to ServiceMetadata
            parseMetadata(parser.getInnerXml());
        } // check service information
        else if (parser.hasXPath("/ServiceMetadata/ServiceInformation")) {
            parseServiceInformation(parser);
        } // check redirect
        else if (parser.hasXPath("/ServiceMetadata/Redirect")) {
            parseRedirect(parser);
        }
    }

    /**
     * A ParticipantIdentifier in the document overwrites participantId and participantScheme. The
     * document id and scheme stay as empty strings when no DocumentIdentifier is present. XPath
     * positions start at 1, and each loop stops at the first missing index. Each endpoint is
     * reported through notifyPayload and each process through notifyEndpoint, and then the process
     * is appended to processes.
     */
    private void parseServiceInformation(XmlReader parser) {
        String xpath;

        // retrieve the participant information
        String documentId = "";
        String documentScheme = "";
        if (parser.hasXPath("/ServiceMetadata/ServiceInformation/ParticipantIdentifier")) {
            parser.setXPath("/ServiceMetadata/ServiceInformation/ParticipantIdentifier");
            this.setParticipantId(parser.getText());
            this.setParticipantScheme(parser.getAttribute("scheme", true));
        }

        // retrieve the document identifier information
        xpath = "/ServiceMetadata/ServiceInformation/DocumentIdentifier";
        if (parser.hasXPath(xpath)) {
            parser.setXPath(xpath);
            documentId = parser.getText();
            documentScheme = parser.getAttribute("scheme", true);
        }

        // loop processes
        xpath = "/ServiceMetadata/ServiceInformation/ProcessList/Process";
        int i = 1;
        while (parser.hasXPath(xpath + "[" + i + "]")) {
            // get process path
            String xpathProcess = xpath + "[" + i + "]";

            // The entry starts with empty strings and an empty endpoint list, so a process without
            // an identifier or extension still gets non-null values.
            ProcessInfo process = new ProcessInfo();

            // retrieve the process information
            if (parser.hasXPath(xpathProcess + "/ProcessIdentifier")) {
                parser.setXPath(xpathProcess + "/ProcessIdentifier");
                process.setProcessId(parser.getText());
                process.setProcessIdScheme(parser.getAttribute("scheme", true));
            }

            // loop endpoints
            if (parser.hasXPath(xpathProcess + "/ServiceEndpointList")) {
                Vector endpoints = new Vector();

                // loop endpoints
                int e = 1;
                while (parser.hasXPath(xpathProcess + "/ServiceEndpointList/Endpoint[" + e + "]")) {
                    // get endpoint path base
                    ServiceEndpoint endpoint = new ServiceEndpoint();
                    String xpathEndpoint = xpathProcess + "/ServiceEndpointList/Endpoint[" + e + "]";

                    // get endpoint path
                    parser.setXPath(xpathEndpoint);

                    // retrieve endpoint information
                    endpoint.setTransportProfile(parser.getAttribute("transportProfile", true));
                    // Reads the URI element first and falls back to EndpointReference/Address when
                    // that element is missing or empty.
                    String url = readText(parser, xpathEndpoint + "/EndpointURI");
                    if (ByteSlicer.isNullOrEmpty(url)) {
                        url = readText(parser, xpathEndpoint + "/EndpointReference/Address");
                    }
                    endpoint.setAddress(url);
                    // The flag is true only when the element text matches "true" under
                    // ByteSlicer.textEquals. A missing element gives an empty string, so the flag
                    // is false.
                    endpoint.setRequireBusinessLevelSignature(ByteSlicer.textEquals(readText(parser, xpathEndpoint + "/RequireBusinessLevelSignature"), "true"));
                    endpoint.setMinimumAuthenticationLevel(readText(parser, xpathEndpoint + "/MinimumAuthenticationLevel"));
                    endpoint.setServiceActivationDate(readText(parser, xpathEndpoint + "/ServiceActivationDate"));
                    endpoint.setServiceExpirationDate(readText(parser, xpathEndpoint + "/ServiceExpirationDate"));
                    // A missing Certificate element passes an empty string to decodeBytes.
                    endpoint.setCertificate(ByteSlicer.decodeBytes(readText(parser, xpathEndpoint + "/Certificate")));
                    endpoint.setServiceDescription(readText(parser, xpathEndpoint + "/ServiceDescription"));
                    endpoint.setTechnicalContactUrl(readText(parser, xpathEndpoint + "/TechnicalContactUrl"));
                    endpoint.setTechnicalInformationUrl(readText(parser, xpathEndpoint + "/TechnicalInformationUrl"));
                    endpoint.setTechnicalInformationUrl(readText(parser, xpathEndpoint + "/TechnicalInformationUrl"));

                    //extension
                    if (parser.hasXPath(xpathEndpoint + "/Extension")) {
                        parser.setXPath(xpathEndpoint + "/Extension");
                        endpoint.setExtension(parser.getInnerXml());
                    }

                    // notify the endpoint
                    notifyPayload(endpoint.getTransportProfile(), endpoint.getAddress(), endpoint.getCertificate());

                    // add the endpoint
                    endpoints.add(endpoint);

                    // get next endpoint
                    e++;
                }

                // set the endpoints
                process.setEndpoints(endpoints);
            }

            // process extension
            if (parser.hasXPath(xpathProcess + "/Extension")) {
                parser.setXPath(xpathProcess + "/Extension");
                process.setProcessData(parser.getInnerXml());
            }

            // notify the document service
            notifyEndpoint(participantId, participantScheme, documentId, documentScheme, process.getProcessId(), process.getProcessIdScheme());

            // add the process
            processes.add(process);

            // get next process
            i++;
        }

        // check service information extension
        xpath = "/ServiceMetadata/ServiceInformation/Extension";
        if (parser.hasXPath(xpath)) {
            parser.setXPath(xpath);
            this.setExtension(parser.getInnerXml());
        }
    }

    /**
     * A missing or empty href throws. The href is then offered to checkRedirect, and a false
     * answer throws "Redirect reject". The stored response is cleared before fetching; otherwise
     * fetchMetadata would parse the same stored redirect again and recurse. Nothing in this code
     * limits how many redirects are followed in a chain.
     */
    private void parseRedirect(XmlReader parser) {
        // get the redirect xpath
        parser.setXPath("/ServiceMetadata/Redirect");

        // get href
        String href = parser.getAttribute("href", true);

        // validate href
        if (ByteSlicer.isNullOrEmpty(href)) {
            throw new DriverException("Redirect href can't be null or empty.");
        }

        // check the url
        boolean accepted[] = new boolean[]{true};
        checkRedirect(href, accepted);

        // verify the redirection
        if (!accepted[0]) {
            throw new DriverException("Redirect reject");
        }

        // clear response received
        this.response = null;

        // recursive call
        fetchMetadata(href);
    }

    /**
     * Each href must contain "/services/" with text after it. That text, which starts 10
     * characters after the match, is decoded and split at the first "::". Example: if the text
     * after the match decodes to "s::id", the reference gets scheme "s" and id "id". Entries with
     * no href, no services part, no separator or nothing after the separator are skipped without
     * error.
     */
    private void parseServiceGroup(String xml) {
        // parse the service group
        XmlReader parser = new XmlReader(null, syncKey);
        parser.setIgnoreNamespaces(true);
        parser.parse(xml);

        // loop metadata references
        String xpath = "/ServiceGroup/ServiceMetadataReferenceCollection/ServiceMetadataReference";
        for (int i = 1; parser.hasXPath(xpath + "[" + i + "]"); i++) {
            // get the service reference
            parser.setXPath(xpath + "[" + i + "]");

            // validate href
            String href = parser.getAttribute("href", true);
            if (ByteSlicer.isNullOrEmpty(href)) {
                continue;
            }

            // parse participant hash
            int n = href.indexOf("/services/");
            if ((n > -1) && (href.length() > n + 10)) {
                String data = decodeHash(href.substring(n + 10));
                int q = data.indexOf("::");
                if ((q > -1) && (data.length() > q + 2)) {
                    String smpScheme = data.substring(0, q);
                    String smpId = data.substring(q + 2);
                    ServiceReference reference = new ServiceReference();
                    reference.setId(smpId);
                    reference.setScheme(smpScheme);
                    reference.setHref(href);
                    serviceReferences.add(reference);
                    notifyIdentifier(smpId, smpScheme, href);
                }
            }
        }

        // check service information extension
        xpath = "/ServiceGroup/Extension";
        if (parser.hasXPath(xpath)) {
            parser.setXPath(xpath);
            this.setExtension(parser.getInnerXml());
        }
    }

    /**
     * New Vector objects replace the old ones instead of clearing them, so vectors returned
     * earlier by getReferences or getEndpoints keep their contents.
     */
    @Override
    protected void resetState() {
        // reset base state
        super.resetState();

        // reset specific state
        participantId = null;
        participantScheme = null;
        serviceReferences = new Vector();
        extension = null;
        processes = new Vector();
        processIndex = -1;
        smlDomain = null;
        credentials = null;
        response = null;
    }

    /**
     * Returns an empty string when the path is absent. When the path is present, it also moves the
     * parser's current XPath to it.
     */
    private static String readText(XmlReader parser, String xpath) {
        String data = "";
        if (parser.hasXPath(xpath)) {
            parser.setXPath(xpath);
            data = parser.getText();
        }
        return data;
    }

    private String encodeHash(String source) {
        encoder.setDecodedData(ByteSlicer.toBytes(source));
        encoder.encode();
        return ByteSlicer.toText(encoder.getEncodedData());
    }

    private String decodeHash(String hash) {
        encoder.setEncodedData(ByteSlicer.toBytes(hash));
        encoder.decode();
        return ByteSlicer.toText(encoder.getDecodedData());
    }

    /**
     * Inner class holding one parsed process. Its endpoint list is replaced as a whole by
     * setEndpoints rather than added to.
     */
    class ProcessInfo {

        private String processId = null;
        private String processData = null;
        private String processIdScheme = null;
        private Vector endpoints = new Vector();

        public ProcessInfo() {
            processId = "";
            processData = "";
            processIdScheme = "";
        }

        public java.lang.String getProcessData() {
            return processData;
        }

        public void setProcessData(String processData) {
            this.processData = processData;
        }

        public java.lang.String getProcessId() {
            return processId;
        }

        public void setProcessId(String processId) {
            this.processId = processId;
        }

        public java.lang.String getProcessIdScheme() {
            return processIdScheme;
        }

        public void setProcessIdScheme(String scheme) {
            processIdScheme = scheme;
        }

        public Vector getEndpoints() {
            return endpoints;
        }

        public void setEndpoints(Vector endpoints) {
            this.endpoints = endpoints;
        }
    }
}
