package SolnoFen;

import java.io.IOException;
import java.security.SecureRandom;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Builds NTLM tokens with jcifs: the negotiate message (type 1), and the authenticate message
 * (type 3) that answers a server's challenge (type 2) with NTLMv2 or NTLMv1 responses. A user
 * given as "DOMAIN\\user" is sent with that domain.
 */
public class NtlmEngine
{
    private boolean version2;
    /** The platform (Windows SSPI) NTLM API; there is none here, so tokens always come from the user and password given. */
    private boolean usePlatformApi;
    private boolean useCredentials;
    private ErrorInfo credentials;
    private String workstation = "";
    private boolean noLMResponseNTLMv1;

    public NtlmEngine(boolean version2) {
        this.version2 = version2;
    }

    public boolean isVersion2() { return this.version2; }
    public void setVersion2(boolean value) { this.version2 = value; }
    public void setUsePlatformApi(boolean value) { this.usePlatformApi = value; }
    public ErrorInfo getCredentials() { return this.credentials; }
    public void setCredentials(ErrorInfo value) { this.credentials = value; }
    public void setUseCredentials(boolean value) { this.useCredentials = value; }
    public String getWorkstation() { return this.workstation; }
    public void setWorkstation(String value) { this.workstation = value == null ? "" : value; }
    public boolean isNoLMResponseNTLMv1() { return this.noLMResponseNTLMv1; }
    public void setNoLMResponseNTLMv1(boolean value) { this.noLMResponseNTLMv1 = value; }

    /**
     * The negotiate token, or with the challenge token bytes as input the authenticate token.
     * scheme, target and context are not used by NTLM itself.
     */
    public byte[] createToken(String scheme, String user, String domain, String password, String target, Object input, Object context) {
        int slash = user.indexOf('\\');
        if (slash >= 0) {
            domain = user.substring(0, slash);
            user = user.substring(slash + 1);
        }
        if (!(input instanceof byte[])) {
            return new Type1Message(Type1Message.getDefaultFlags(), domain.isEmpty() ? null : domain, this.workstation.isEmpty() ? null : this.workstation).toByteArray();
        }
        Type2Message challenge;
        try {
            challenge = new Type2Message((byte[]) input);
        } catch (IOException e) {
            throw new DriverException(e, 104, "The challenge token is not an NTLM challenge: " + e.getMessage());
        }
        byte[] lm, nt;
        if (this.version2) {
            byte[] clientChallenge = new byte[8];
            new SecureRandom().nextBytes(clientChallenge);
            lm = Type3Message.getLMv2Response(challenge, domain, user, password, clientChallenge);
            nt = Type3Message.getNTLMv2Response(challenge, NtlmPasswordAuthentication.nTOWFv2(domain, user, password), clientChallenge);
        } else {
            nt = Type3Message.getNTResponse(challenge, password);
            lm = this.noLMResponseNTLMv1 ? nt : Type3Message.getLMResponse(challenge, password);
        }
        return new Type3Message(Type3Message.getDefaultFlags(challenge), lm, nt, domain, user, this.workstation).toByteArray();
    }
}
