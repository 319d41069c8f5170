package SolnoFen;

public class NtlmSettings extends ByteConstants {
  private NtlmEngine ntlmEngine;
  private TextHolder user, password;
  private boolean encodeToken, decodeToken;
  private boolean anonymous;
  private TextHolder authToken, challengeToken, negotiateToken, encodedBuffer;
  private int state;
  private Marker provider;
  
  /***
   * Create instance
   * @param settings the Settings object
   * @param provider the Provider object
   */
  public NtlmSettings(Object settings, Object provider) {
    // The provider argument goes only to the base class; the provider field comes from settings.
    super(provider);
    
    this.user = new TextHolder();
	this.password = new TextHolder();
    this.authToken = new TextHolder();
    this.challengeToken = new TextHolder();
    this.negotiateToken = new TextHolder();
    this.encodedBuffer = new TextHolder();
    
    // The provider field is set only when settings is a Marker and otherwise stays null.
    if (settings instanceof Marker) this.provider = (Marker) settings;
    
    this.ntlmEngine = new NtlmEngine(false);

    // Clears state to 0 so the setAnonymous call below cannot throw "Component is busy".
    this.resetState();
    
    this.encodeToken = true;
    this.decodeToken = true;
    this.anonymous = false;
    
    // Pushes the initial anonymous value to the engine so its platform API flag matches the field.
    this.setAnonymous(anonymous);
  }
  
  /**
   * Sets the user for NTLM Authentication
   * @param value the specified user
   */
  public void setUser(String value) {
	  user.setString(value);
  }

  /**
   * Gets the user for NTLM Authentication
   * @return the user name
   */
  public String getUser() {
	  return user.getString();
  }

  /**
   * Sets the password for NTLM Authentication
   * @param value the specified password
   */
  public void setPassword(String value) {
	  password.setString(value);
  }

  /**
   * Gets the password for NTLM Authentication
   * @return the password
   */
  public String getPassword() {
	  return password.getString();
  }
  
  /**
   * Sets the version of ntlm protocol 
   * @param value the specified value
   */
  public void setVersion(int value) {
    // Any value other than 1 selects version 2.
    if (value == 1)
      ntlmEngine.setVersion2(false);
    else
      ntlmEngine.setVersion2(true);
  }
  
  /**
   * Gets the version of ntlm protocol 
   * @return the value
   */
  public int getVersion() {
    if (ntlmEngine.isVersion2()) {
      return 2;
    } else
      return 1;
  }
  
  /**
   * Gets Authenticate Token
   * @return the Authenticate Token
   */  
  public byte[] getAuthToken() {
    // encodedBuffer is shared by all three token getters; each call replaces its contents.
    if (encodeToken) {
      encodedBuffer.setBytes(ByteSlicer.encode(authToken.getBytes(), false));
      return encodedBuffer.getBytes();
    } else
      return authToken.getBytes();
}
  
  /**
   * sets Challenge Token
   * @param value the specified Challenge Token
   */  
  public void setChallengeToken(byte[] value) {
    challengeToken.setBytes(value);
    // The stored bytes are decoded in place only when DecodeToken is enabled.
    if (decodeToken)
      challengeToken.decode();
  }

  /**
   * Gets the Challenge Token
   * @return the Challenge Token
   */
  public byte[] getChallengeToken() {
    if (encodeToken) {
      encodedBuffer.setBytes(ByteSlicer.encode(challengeToken.getBytes(), false));
      return encodedBuffer.getBytes();
    } else
      return challengeToken.getBytes();  
  }

  /**
   * Gets the Negotiate Token
   * @return the Negotiate Token
   */
  public byte[] getNegotiateToken() {
    if (encodeToken) {
      encodedBuffer.setBytes(ByteSlicer.encode(negotiateToken.getBytes(), false));
      return encodedBuffer.getBytes();
    } else
      return negotiateToken.getBytes();    
  }

  /**
   * sets whether or not to send domain/username/password with the request 
   * @param value the specified value
   */ 
  public void setAnonymous(boolean value) {
    // Between createNegotiate and createAuthenticate, state is 1, so changing the mode throws;
    // setting the same value is allowed.
    if ((state !=0) && (anonymous != value)) {
      throw new DriverException(101, "Component is busy.");
    }
    
    anonymous = value;
    ntlmEngine.setUsePlatformApi(anonymous);
  }
  
  /**
   * Gets the credentials
   * @return the credentials
   */  
  public ErrorInfo getCredentials() {
    return ntlmEngine.getCredentials();
  }
  
  /**
   * sets specify credentials 
   * @param value the specified credentials
   */  
  public void setCredentials(ErrorInfo value) {
    if (value != null) {
      ntlmEngine.setCredentials(value);
      ntlmEngine.setUseCredentials(true);
    } else
      ntlmEngine.setUseCredentials(false);
  }
  
  /**
   * Creates the negotiate token.
   */  
  public void createNegotiate() {
    // Return the negotiate token.
    negotiateToken.setBytes(ntlmEngine.createToken(
                       "NTLM",
                       user.getString(),
                       "", 
                       password.getString(), 
                       "",                        
                       provider, null));
    // Marks the handshake as in progress until the authenticate token is built.
    state = 1;
  }
  
  /**
   * Creates the authenticate token from the challenge token.
   */  
  public void createAuthenticate() {
    // A challenge is always required, and either a user or a password is enough unless anonymous
    // mode is on.
    if (challengeToken.length() <= 0) {
      throw new DriverException(103, "ChallengeToken must be specified.");      
    } else if ((user.length() <= 0) && (password.length() <= 0) && (!anonymous)) {
      throw new DriverException(102, "User and password must be specified.");
    }
    
    // Create the authentication worker.
    authToken.setBytes(ntlmEngine.createToken(
                     "NTLM",
                     user.getString(),
                     "", 
                     password.getString(), 
                     "", 
                     challengeToken.getBytes(), null));
    // Returns to idle, so the anonymous mode can be changed again.
    state = 0;
  }
  
  public void reset() {
    resetState();
  }
  
  /**
   * Gets or sets a configuration setting.
   * @throws DriverException 
   * @return  if settings.isGet() is true, return the setting of the given object  else return ""
   */  
  @Override
  protected String handleConfig(ConfigOption settings) throws DriverException {
    // A get returns the value, a set returns "", and unrecognized names go to the base class.
    if (settings.matches("UsePlatformNTLMAPI")) {
      if (settings.isGet())
        return anonymous? "True":"False";
      else
        this.setAnonymous(settings.getBoolean());
    } else if (settings.matches("Workstation")) {
      if (settings.isGet())
        return ntlmEngine.getWorkstation();
      else
        ntlmEngine.setWorkstation(settings.getValue());
    } else if (settings.matches("EncodeToken")) {
      if (settings.isGet())
        return encodeToken? "True":"False";
      else
        encodeToken = settings.getBoolean();
    } else if (settings.matches("DecodeToken")) {
      if (settings.isGet())
        return decodeToken? "True":"False";
      else
        decodeToken = settings.getBoolean();
    } else if (settings.matches("m_ntlmNoLMResponseNTLMv1")) {
      if (settings.isGet())
        return ntlmEngine.isNoLMResponseNTLMv1()? "True":"False";
      else
        ntlmEngine.setNoLMResponseNTLMv1(settings.getBoolean());
    } else {
      return super.handleConfig(settings);
    }
    
    return "";
  }
  
  /**
   * Also clears the user and password, so reset() drops the credentials; engine settings are kept.
   */
  private void resetState() {
    user.clear();
    password.clear();
    negotiateToken.clear();
    challengeToken.clear();
    authToken.clear();
    encodedBuffer.clear();
    state = 0;
  }
}
