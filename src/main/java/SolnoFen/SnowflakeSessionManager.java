/*
 * Adds Snowflake-specific session handling to SessionManager. The constructor marks the fixed
 * persisted property names, and one "_persist_" name per session parameter, as persisted keys.
 * OAuth-related procedure names are routed to oauthHandler for both description and execution.
 * checkValidity compares the stored session identifier with a hash computed by computeSessionKey
 * from the connection's required properties and session parameter values. On a mismatch it clears
 * every "_persist_" property; otherwise it downgrades a valid session to expiring or expired based
 * on its stored timestamp and lifetime.
 */
package SolnoFen;

class SnowflakeSessionManager extends SessionManager
{
    public SnowflakeSessionManager( Connection2 p, DbConnection con, SessionCache ses ) 
    {
        super( p, con, ses );
        
        // Each fixed persisted name maps to itself in persistedKeys.
        for (int i=0; i < ConnectionPropertyKeys.persistedPropertyNames.length; i++)
            persistedKeys.put(ConnectionPropertyKeys.persistedPropertyNames[i], ConnectionPropertyKeys.persistedPropertyNames[i]);
        
        String sp = p.getProperty("sessionparameters");
        
        if (!StringUtils.isNullOrEmpty(sp))
        {
            // Session parameters are read as "name=value" pairs separated by ';'. For "a=1;b",
            // only "_persist_a" is registered, because an entry that does not split into exactly
            // two parts is skipped.
            String[] parms = StringUtils.split(sp, true, ";");
            
            for (int i=0; i < parms.length; i++)
            {
                String[] parmNameVal = StringUtils.split(parms[i], true, "=");

                if (parmNameVal.length == 2)
                    persistedKeys.put("_persist_" + parmNameVal[0], "_persist_" + parmNameVal[0]);
            }
        }
    }
    
    @Override
    public ColumnInfo[] describeSql(String data, String defValue, String category) throws Exception
    {
        // Four procedure names get their column descriptions from the OAuth handler; every other
        // category goes to the base class.
        if (StringUtils.equalsIgnoreCase(category, "GetSSOAuthorizationURL")
            || StringUtils.equalsIgnoreCase(category, "GetOAuthAccessToken")
            || StringUtils.equalsIgnoreCase(category, "GetOAuthAuthorizationURL")
            || StringUtils.equalsIgnoreCase(category, "RefreshOAuthAccessToken"))
            return oauthHandler.describeProcedure(data, defValue, category);
        else
            return super.describeSql(data, defValue, category);
    }
    
    @Override
    public ResultSource executeStatement(StatementHandle query, ColumnValueList p, int j) throws Exception
    {
        Statement spec = query.getRequest().getStatement();
        
        String proc = null;
        
        StatementType commandType = spec.getType();
        
        // The procedure name comes from the CALL or EXEC target, or from parsing the SQL text for
        // SP; for any other type it stays null.
        if (commandType == StatementType.CALL && spec.getCallTarget() != null)
            proc = spec.getCallTarget().getName();
        else if (commandType == StatementType.EXEC && spec.getExecTarget() != null)
            proc = spec.getExecTarget().getName();
        else if (commandType == StatementType.SP)
            proc = SqlParser.parse(new TokenParser(spec.getSql())).getName();
        
        // Only GetSSOAuthorizationURL is executed by the OAuth handler here, even though the other
        // three OAuth names are described by it.
        if (StringUtils.equalsIgnoreCase(proc, "GetSSOAuthorizationURL"))
            return oauthHandler.executeProcedure(query, p, j);
        else
            return super.executeStatement(query, p, j);
    }
    
    @Override
     protected SessionManager.Validity checkValidity()
    {
        SessionManager.Validity result = SessionManager.Validity.Unknown;
        
        String psKey1 = store.getProperty("_persist_sessionidentifier");
        
        // A stored session key that no longer matches clears the persisted properties.
        boolean isMismatch = false;
        
        // An empty stored identifier never counts as a mismatch, so a cleared session falls
        // through to the base check.
        if (!StringUtils.isNullOrEmpty(psKey1) && !StringUtils.equalsIgnoreCase(psKey1, computeSessionKey((Connection)store)))
            isMismatch = true;

        if (isMismatch)
        {
            clearPersistedProperties(store);
            
            // After clearing, the session is reported as not found.
            result = Validity.NotFound;
        }
        else {
            result = super.checkValidity();
        
            // Past 90% of the validity, or within 10 seconds of its end, the session is expiring.
            if (result == SessionManager.Validity.Valid)
            {
                    // When the base class reports Valid, both stored properties must hold decimal
                    // numbers, since parseLong throws otherwise. The lifetime is in seconds and is
                    // converted to milliseconds.
                    long validity = Long.parseLong(store.getProperty("_persist_mastervalidityinseconds")) * 1000L;
                    long timestamp = Long.parseLong(store.getProperty("_persist_credentials_timestamp"));
                    long now = System.currentTimeMillis();

                    // Whichever threshold comes first applies. For a 3600 s lifetime, 90% is
                    // 3,240,000 ms of age. For a 50 s lifetime, the 10-second rule triggers first,
                    // at 40,000 ms. Once age reaches the lifetime plus 2,000 ms, the session is
                    // expired rather than expiring.
                    if ((now - timestamp) > (validity * 0.9)
                     ||  (validity - (now - timestamp)) < 10000L)
                    {
                        if ((now - timestamp) >= validity + 2000L)
                            result = Validity.Expired;
                        else
                            result = Validity.Expiring;
                    }
            }
        }
        
        return result;
    }
    
    /**
     * Hashes, in order, every non-empty required property value and then each session parameter
     * value, not their names. Non-string values are added through the text of their hashCode. The
     * digest is returned, or "" if anything throws.
     */
    public static String computeSessionKey(Connection c)
    {
        String s = "";
        
        // We use the same key to manage the validity of the item.
                                Hasher hs = new Hasher();

                                try {
                                    for (int i=0; i < ConnectionPropertyKeys.requiredPropertyNames.length; i++)
                                    {
                                        Object value = c.getProperty(ConnectionPropertyKeys.requiredPropertyNames[i]);
    
                                        if (value != null 
                                         && !"".equals(value))
                                        {
                                            if (value instanceof String)
                                                hs.update((String)value);
                                            else
                                                hs.update(value.hashCode() + "");
                                        }
                                    }

                                // Uses the same name=value splitting as the constructor, so
                                // malformed entries are skipped here too.
                                String sp = c.getProperty("sessionparameters");

                                if (!StringUtils.isNullOrEmpty(sp))
                                {
                                    String[] parms = StringUtils.split(sp, true, ";");

                                    for (int i=0; i < parms.length; i++)
                                    {
                                        String[] parmNameVal = StringUtils.split(parms[i], true, "=");

                                        if (parmNameVal.length == 2)
                                            hs.update(parmNameVal[1]);
                                    }
                                }
                                
                                // Any exception before this leaves s as "", which checkValidity
                                // compares like any other key.
                                s = hs.digest();
                                }
                                catch (Exception ex) {
                                }
        
        return s;
    }
    
    /**
     * Sets each "_persist_" property to "" rather than removing it. The stored identifier then
     * reads as empty, and checkValidity treats an empty identifier as no mismatch.
     */
    public static void clearPersistedProperties(Connection2 con)
    {
        // Remove the persisted parameters.
        for (String persistedParm : con.getPropertyNames("_persist_"))
            con.setProperty(persistedParm, "");
    }
}
