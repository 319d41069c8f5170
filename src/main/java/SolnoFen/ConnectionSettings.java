package SolnoFen;

/**
 * Connection values. Every text value is held in its own TextHolder, and the authentication
 * mechanism is an int limited to 0 through 5.
 */
public class ConnectionSettings implements Cloneable
{
//#region Private Fields (10)

    private TextHolder account = new TextHolder();
    /**
     * Kept within 0..5 by setAuthMechanism; clear resets it to 0.
     */
    private int authMechanism;
    private TextHolder externalToken = new TextHolder();
    private TextHolder jwtToken = new TextHolder();
    private TextHolder oauthToken = new TextHolder();
    private TextHolder password = new TextHolder();
    private TextHolder privateKey = new TextHolder();
    private TextHolder proofKey = new TextHolder();
    private TextHolder url = new TextHolder();
    private TextHolder user = new TextHolder();

    //#endregion Private Fields

    //#region Public Methods (22)

    /**
    * clear.
    */
    public void clear()
    {
        // Empties every text value and resets authMechanism to 0, so the same instance can be
        // reused.
        url.clear();
        account.clear();
        user.clear();
        password.clear();
        authMechanism = 0;
        privateKey.clear();
        proofKey.clear();
        externalToken.clear();
        oauthToken.clear();
        jwtToken.clear();
    }

    /**
    * getter method: Account.
     *
    * @return the value of Account
    */
    public String getAccount()
    {

        return account.get();

    }

    /**
    * getter method: AuthMechanism.
     *
    * @return the value of AuthMechanism
    */
    public int getAuthMechanism()
    {

        return authMechanism;

    }

    /**
    * getter method: ExternalToken.
     *
    * @return the value of ExternalToken
    */
    public String getExternalToken()
    {

        return externalToken.get();

    }

    /**
    * getter method: JwtToken.
     *
    * @return the value of JwtToken
    */
    public String getJwtToken()
    {

        return jwtToken.get();

    }

    /**
    * getter method: oauthToken.
     *
    * @return the value of oauthToken
    */
    public String getOauthToken()
    {

        return oauthToken.get();

    }

    /**
    * getter method: Password.
     *
    * @return the value of Password
    */
    public String getPassword()
    {

        return password.get();

    }

    /**
    * getter method: PrivateKey.
     *
    * @return the value of PrivateKey
    */
    public String getPrivateKey()
    {

        return privateKey.get();

    }

    /**
    * getter method: proofKey.
     *
    * @return the value of proofKey
    */
    public String getProofKey()
    {

        return proofKey.get();

    }

    /**
    * getter method: Url.
     *
    * @return the value of Url
    */
    public String getUrl()
    {

        return url.get();

    }

    /**
    * getter method: User.
     *
    * @return the value of User
    */
    public String getUser()
    {

        return user.get();

    }

    /**
    * setter method: Account.
     *
    * @param value The value to set for Account.
    */
    public void setAccount(String value)
    {

        account.set(value);

    }

    /**
    * setter method: AuthMechanism.
     *
    * @param value The value to set for AuthMechanism, from 0 to 5.
    */
    public void setAuthMechanism(int value)
    {
        // Both bounds are inclusive. An out-of-range value throws DriverException 202 and leaves
        // the current value unchanged.
        if (value < 0 || value > 5)
        {
            throw new DriverException(202, "Invalid AuthMechanism, must be 0, 1, 2, 3, 4, or 5.");
        }
        this.authMechanism = value;

    }

    /**
    * setter method: ExternalToken.
     *
    * @param value The value to set for ExternalToken.
    */
    public void setExternalToken(String value)
    {

        externalToken.set(value);

    }

    /**
    * setter method: JwtToken.
     *
    * @param value The value to set for JwtToken.
    */
    public void setJwtToken(String value)
    {

        jwtToken.set(value);

    }

    /**
    * setter method: oauthToken.
     *
    * @param value The value to set for oauthToken.
    */
    public void setOauthToken(String value)
    {

        oauthToken.set(value);

    }

    /**
    * setter method: Password.
     *
    * @param value The value to set for Password.
    */
    public void setPassword(String value)
    {

        password.set(value);

    }

    /**
    * setter method: PrivateKey.
     *
    * @param value The value to set for PrivateKey.
    */
    public void setPrivateKey(String value)
    {

        privateKey.set(value);

    }

    /**
    * setter method: proofKey.
     *
    * @param value The value to set for proofKey.
    */
    public void setProofKey(String value)
    {

        proofKey.set(value);

    }

    /**
    * setter method: Url.
     *
    * @param value The value to set for Url.
    */
    public void setUrl(String value)
    {

        url.set(value);

    }

    /**
    * setter method: User.
     *
    * @param value The value to set for User.
    */
    public void setUser(String value)
    {

        user.set(value);

    }

    /**
     * The copy gets its own TextHolder objects holding the same values as this instance,
     * while authMechanism is copied by value.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ConnectionSettings copy = (ConnectionSettings) super.clone();
        copy.account = account.copy();
        copy.externalToken = externalToken.copy();
        copy.jwtToken = jwtToken.copy();
        copy.oauthToken = oauthToken.copy();
        copy.password = password.copy();
        copy.privateKey = privateKey.copy();
        copy.proofKey = proofKey.copy();
        copy.url = url.copy();
        copy.user = user.copy();
        return copy;
    }
    //#endregion Public Methods
}
