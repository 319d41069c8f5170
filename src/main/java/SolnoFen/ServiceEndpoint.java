/*
 * Holds one endpoint's settings as a mutable bean with a getter and setter for each field. Every
 * field starts filled, the strings empty, the certificate ByteConstants.EMPTY_BYTES and the
 * signature flag false, so an endpoint whose document left an element out still answers with a
 * value. The setters store what they are given unchanged, null included, so that starting state
 * holds only until a setter replaces it.
 */
package SolnoFen;

/**
 * One endpoint of a process in an SMP service metadata document.
 */
public class ServiceEndpoint
{
    private String transportProfile = "";
    private String address = "";
    /**
     * getCertificate returns this array itself and setCertificate keeps the caller's array, so a
     * change to either array changes the endpoint.
     */
    private byte[] certificate = ByteConstants.EMPTY_BYTES;
    /**
     * Left false unless a setter sets it.
     */
    private boolean requireBusinessLevelSignature;
    private String minimumAuthenticationLevel = "";
    /**
     * The activation and expiration dates stay text: nothing here parses them or checks that
     * activation comes before expiration.
     */
    private String serviceActivationDate = "";
    private String serviceExpirationDate = "";
    private String serviceDescription = "";
    /**
     * The URLs, like the other strings, are stored as given with no check of their form.
     */
    private String technicalContactUrl = "";
    private String technicalInformationUrl = "";
    private String extension = "";

    public String getTransportProfile() { return this.transportProfile; }
    public void setTransportProfile(String value) { this.transportProfile = value; }
    public String getAddress() { return this.address; }
    public void setAddress(String value) { this.address = value; }
    public byte[] getCertificate() { return this.certificate; }
    public void setCertificate(byte[] value) { this.certificate = value; }
    public boolean isRequireBusinessLevelSignature() { return this.requireBusinessLevelSignature; }
    public void setRequireBusinessLevelSignature(boolean value) { this.requireBusinessLevelSignature = value; }
    public String getMinimumAuthenticationLevel() { return this.minimumAuthenticationLevel; }
    public void setMinimumAuthenticationLevel(String value) { this.minimumAuthenticationLevel = value; }
    public String getServiceActivationDate() { return this.serviceActivationDate; }
    public void setServiceActivationDate(String value) { this.serviceActivationDate = value; }
    public String getServiceExpirationDate() { return this.serviceExpirationDate; }
    public void setServiceExpirationDate(String value) { this.serviceExpirationDate = value; }
    public String getServiceDescription() { return this.serviceDescription; }
    public void setServiceDescription(String value) { this.serviceDescription = value; }
    public String getTechnicalContactUrl() { return this.technicalContactUrl; }
    public void setTechnicalContactUrl(String value) { this.technicalContactUrl = value; }
    public String getTechnicalInformationUrl() { return this.technicalInformationUrl; }
    public void setTechnicalInformationUrl(String value) { this.technicalInformationUrl = value; }
    public String getExtension() { return this.extension; }
    public void setExtension(String value) { this.extension = value; }
}
