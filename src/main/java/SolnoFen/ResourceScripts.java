/*
 * Serves XML script texts held in memory, grouped into sets keyed by an upper-case set name. The
 * static initializer builds the one set and registers it before any instance can exist. forName,
 * and forSnowflake, which passes a fixed name, creates an instance whose table is the registered
 * table for that name, or an empty table if the name is unknown. getScript, hasScript and
 * listScripts then read that table. Lookups upper-case the requested key so that it matches the
 * upper-case keys stored here.
 */
package SolnoFen;

import java.util.Enumeration;
import java.util.Hashtable;

public class ResourceScripts
{
    /**
     * Maps an upper-case set name to that set's table of script key to XML text. The static
     * initializer fills it once, and every instance made for a registered name reads from it.
     */
    private static Hashtable<String, Hashtable<String, String>> scriptSets;
    /**
     * Starts as the empty table made by the constructor. forName replaces it with a registered
     * table when the name is known. It is then the same object as the entry in scriptSets, not a
     * copy, so two instances made for the same name read one table.
     */
    private Hashtable<String, String> scripts;
    
    /**
     * Private so that instances come only from forName. An unknown set name still leaves a
     * non-null, empty table, so the reader methods below work without a null check.
     */
    private ResourceScripts() {
        this.scripts = new Hashtable<String, String>();
    }
    
    public String getScript(final String key) {
        // Null and empty keys skip the lookup and return null, so hasScript gives false for them.
        String ret = null;
        if (key != null && key.length() > 0) {
            // Stored keys are all upper case and include their suffix. For example,
            // "sys_tables.rsd" becomes "SYS_TABLES.RSD" and finds its entry, but "SYS_TABLES"
            // without the suffix does not match.
            final String uppercaseKey = key.toUpperCase();
            if (this.scripts.containsKey(uppercaseKey)) {
                ret = this.scripts.get(uppercaseKey);
            }
        }
        return ret;
    }
    
    public boolean hasScript(final String key) {
        // True only when getScript finds text. Hashtable never holds null values, so a key that is
        // present always yields non-null text.
        return this.getScript(key) != null;
    }
    
    public String[] listScripts() {
        // The array is sized from the table's current size and filled from its key enumeration.
        // Each key appears once, in upper case as stored, in Hashtable's enumeration order, which
        // need not match the order of the puts. An empty table gives a zero-length array.
        final Enumeration<String> keys = this.scripts.keys();
        final String[] ret = new String[this.scripts.size()];
        int pos = 0;
        while (keys.hasMoreElements()) {
            ret[pos++] = keys.nextElement();
        }
        return ret;
    }
    
    /**
     * Same as forName with a fixed name that the static initializer registers, so this returns the
     * populated set.
     */
    public static ResourceScripts forSnowflake() throws CoreException {
        return forName("Snowflake");
    }
    
    // Unknown names yield an instance with no scripts.
    public static ResourceScripts forName(final String name) throws CoreException {
        // toUpperCase runs before any check, so a null name throws NullPointerException instead of
        // returning an empty instance. Any letter case of a registered name matches, since both
        // sides are upper-cased.
        final String uppercaseName = name.toUpperCase();
        final ResourceScripts instance = new ResourceScripts();
        // For a known name the instance takes the registered table. Otherwise it keeps the empty
        // table from the constructor.
        if (ResourceScripts.scriptSets.containsKey(uppercaseName)) {
            instance.scripts = ResourceScripts.scriptSets.get(uppercaseName);
        }
        return instance;
    }
    
    static {
        // Runs once when the class is initialized, so scriptSets is filled before forName can read
        // it.
        ResourceScripts.scriptSets = new Hashtable<String, Hashtable<String, String>>();
        Hashtable<String, String> set = new Hashtable<String, String>();
        // The set is registered before it is filled. Because put stores the reference, the entries
        // added below are still visible through scriptSets. The name is upper-cased here to match
        // the upper-casing done in forName.
        ResourceScripts.scriptSets.put("Snowflake".toUpperCase(), set);
        // Keys are written in upper case with an .RSD or .RSB suffix because getScript upper-cases
        // only the requested key, never the stored ones. A key stored here with any lower-case
        // letter could never be found.
        set.put("SYS_CALL.RSD", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"sys_call\" description=\"This is a system table which allows you call a stored procedure. Normally you do not use this table directly.\">    <input name=* description=\"The query we want to execute.\"/>    <output name=* desc='The query result.'/>  </rsb:info>  <rsb:push op=\"snowflakeadoExecuteCall\"/></rsb:script>  ");
        // The listing scripts here share one shape: an rsb:call to an op with out set to toout,
        // and inside it an rsb:push of item toout. The script above instead uses a single rsb:push
        // op.
        set.put("SYS_CATALOGS.RSD", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"sys_schemas\" description=\"This is the schema name of the Snowflake. \">    <input name=\"*\" desc=\"\" />   </rsb:info>  <rsb:call op=\"snowflakeadoListCatalog\" out=\"toout\">    <rsb:push item=\"toout\" />  </rsb:call></rsb:script>");
        set.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection to Snowflake.\">  </rsb:info>  <rsb:push op=\"coreLoginImpl\" /></rsb:script>");
        // This script and SYS_TABLES.RSD each hold one nested rsb:script per method: GET, MERGE,
        // POST and DELETE. Here each method calls a different op. In SYS_TABLES.RSD all four call
        // the same listing op and differ only in the action attribute they set before the call.
        set.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"sys_tables\" description=\"This lists the available tables.\">    <input name=\"*\" desc=\"\" />  </rsb:info>   <rsb:script method=\"GET\">    <rsb:call op=\"snowflakeadoExecuteSelect\" in=\"_input\">      <rsb:push/>    </rsb:call>  </rsb:script>  <rsb:script method=\"MERGE\">    <rsb:call op=\"snowflakeadoExecuteUpdate\" input=\"_input\">      <rsb:push />    </rsb:call>  </rsb:script>  <rsb:script method=\"POST\">    <rsb:call op=\"snowflakeadoExecutePost\" input=\"_input\">     <rsb:push />    </rsb:call>  </rsb:script>  <rsb:script method=\"DELETE\">    <rsb:call op=\"snowflakeadoExecuteDelete\" input=\"_input\">      <rsb:push />    </rsb:call>    </rsb:script></rsb:script>");
        set.put("SYS_INDEXES.RSD", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />    <attr name=\"TableName\"                    desc=\"The name of the table.\" />    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />    <attr name=\"Type\"                         desc=\"The type of the column.\" />    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />        <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />  </rsb:info>  <rsb:push op=\"coreListIndexes\" /></rsb:script>");
        set.put("SYS_SCHEMAS.RSD", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"sys_schemas\" description=\"This is the schema name of the Snowflake. \">    <input name=\"*\" desc=\"\" />   </rsb:info>  <rsb:call op=\"snowflakeadoListSchema\" out=\"toout\">    <rsb:push item=\"toout\" />  </rsb:call></rsb:script>");
        set.put("SYS_SPPARAMS.RSD", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"Sys_ProcedureParameters\" description=\"This is a system table that provides a list of available parameters for a specified procedure.\">    <input name=\"*\" desc=\"\" />    <output name=* desc='The parameter of procedures.'/>  </rsb:info>    <rsb:call op=\"snowflakeadoListProcedureParameters\" out=\"toout\">    <rsb:push item=\"toout\" />  </rsb:call></rsb:script>");
        set.put("SYS_SPS.RSD", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"sys_sps\" description=\"This lists the available procedures.\">    <input name=\"*\" desc=\"\" />    <output name=* desc='The parameter of procedures.'/>  </rsb:info>    <rsb:call op=\"snowflakeadoListProcedures\" out=\"toout\">    <rsb:push item=\"toout\" />  </rsb:call></rsb:script>");
        set.put("SYS_TABLECOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"sys_tablecolumns\" description=\"This scripts lists the table columns.\">     <input name=\"*\" desc=\"\" />   </rsb:info>  <rsb:call op=\"snowflakeadoListColumns\" out=\"toout\">    <rsb:push item=\"toout\" />  </rsb:call></rsb:script>");
        set.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"sys_tables\" description=\"This lists the available tables.\">    <input name=\"*\" desc=\"\" />  </rsb:info>  <rsb:script method=\"GET\">     <rsb:set attr=\"action\" value=\"Get\" />    <rsb:call op=\"snowflakeadoListTables\" out=\"toout\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>  <rsb:script method=\"MERGE\">    <rsb:set attr=\"action\" value=\"Merge\" />    <rsb:call op=\"snowflakeadoListTables\" out=\"toout\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>  <rsb:script method=\"POST\">    <rsb:set attr=\"action\" value=\"Post\" />    <rsb:call op=\"snowflakeadoListTables\" out=\"toout\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script>  <rsb:script method=\"DELETE\">    <rsb:set attr=\"action\" value=\"Delete\" />    <rsb:call op=\"snowflakeadoListTables\" out=\"toout\">      <rsb:push item=\"toout\"/>    </rsb:call>  </rsb:script></rsb:script>");
        // The four .RSB scripts from here to REFRESHOAUTHACCESSTOKEN.RSB all push to the same
        // execute-operation op. Each first sets an operation-name attribute, and that value picks
        // the operation. The SSO script also sets Port from its input, and the refresh script also
        // sets a grant type and an auth mode before pushing.
        set.put("GETOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">\t  <rsb:info title=\"GetOAuthAccessToken\"   desc=\"If using a Windows application, set Authmode to App. If using a Web app, set Authmode to Web and specify the Verifier obtained by GetOAuthAuthorizationUrl.\">    <input  name=\"AuthMode\"               desc=\"The type of authentication mode to use. The allowed values are APP, WEB. \"/>    <input  name=\"CallbackUrl\"            desc=\"The page to return the user after authorization is complete.\" />        <input  name=\"Verifier\"               desc=\"The verifier code returned by Snowflake after permissions have been granted for the app to connect.  WEB Authmode only.\" />    <input  name=\"PKCEVerifier\"           desc=\"The PKCEVerifier returned by GetOAuthAuthorizationURL.\" />    <input  name=\"Prompt\"                 description=\"Defaults to 'select_account' which prompts the user to select account while authenticating. Set to 'None', for no prompt, 'login' to force user to enter their credentials or 'consent' to trigger the OAuth consent dialog after the user signs in, asking the user to grant permissions to the app.\" />    <output name=\"OAuthRefreshToken\"      desc='A token that may be used to obtain a new access token.'/>    <output name=\"OAuthAccessToken\"       desc=\"The OAuth access token.\"/>    <output name=\"ExpiresIn\"              desc='The remaining lifetime on the access token. A -1 denotes that it will not expire.'/>  </rsb:info>\t  <rsb:set attr=\"operationName\" value=\"GetOAuthAccessToken\"/>    <rsb:push op=\"snowflakeadoExecuteOperation\" output=\"out\"/>  </rsb:script>");
        set.put("GETOAUTHAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">\t  <rsb:info title=\"GetOAuthAuthorizationUrl\"    desc=\"Gets the authorization URL that must be opened separately by the user to grant access to your application. Only needed when developing Web apps.\">    <input  name=\"CallbackUrl\"    desc=\"The page to return the user after authorization is complete.\" />    <input  name=\"Scope\"          desc=\"The scope of access to Snowflake. The scope parameters in the initial authorization request optionally limit the operations and role permitted by the access token, the default scope was refresh_token.\"/>    <input  name=\"State\"          desc=\"Any value that you wish to be sent with the callback.\"/>    <input  name=\"Prompt\"         description=\"Defaults to 'select_account' which prompts the user to select account while authenticating. Set to 'None', for no prompt, 'login' to force user to enter their credentials or 'consent' to trigger the OAuth consent dialog after the user signs in, asking the user to grant permissions to the app.\" />    <output name=\"Url\"            desc=\"The authorization url.\"/>    <output name=\"PKCEVerifier\" desc=\"A random value used as input for GetOAuthAccessToken in the PKCE flow.\" />  </rsb:info>\t  <rsb:set attr=\"operationName\" value=\"GetOAuthAuthorizationUrl\"/>    <rsb:push op=\"snowflakeadoExecuteOperation\" output=\"out\"/>  </rsb:script>");
        set.put("GETSSOAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">\t  <rsb:info title=\"GetSSOAuthorizationURL\" description=\"Gets Browser-based SSO authorization URL. Access the URL returned in the output in a Web browser. This requests the access token that can be used as part of the connection string to Snowflake.\">    <input name=\"Port\" desc=\"The listening port of the callback url.\" def=\"80\"/>    <output name=\"ProofKey\" />    <output name=\"SSOURL\" />    <output name=\"TokenURL\" />  </rsb:info>\t<rsb:set attr=\"OperationName\" value=\"GetSSOAuthorizationURL\" />\t<rsb:set attr=\"Port\" value=\"[Port]\" />  <rsb:push op=\"snowflakeadoExecuteOperation\"/></rsb:script>");
        set.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication with Snowflake.\">    <input  name=\"OAuthRefreshToken\"    desc=\"Set this to the token value that expired.\" required=\"true\" />    <output name=\"OAuthAccessToken\"     desc='The authentication token returned from AzureDataCatalog. This can be used in subsequent calls to other operations for this particular service.'/>    <output name=\"OAuthRefreshToken\"    desc='This is the same as the access token.' />    <output name=\"ExpiresIn\"            desc='The remaining lifetime on the access token.'/>  </rsb:info>  <rsb:set attr=\"_input.GrantType\" value=\"REFRESH\" />  <rsb:set attr=\"authMode\" value=\"WEB\"/>  <rsb:set attr=\"operationName\" value=\"RefreshOAuthAccessToken\" />  <rsb:push op=\"snowflakeadoExecuteOperation\" output=\"out\"/></rsb:script>");
        // The three SYS_ scripts that follow are marked hidden in their info element and push
        // directly to core ops. The activate and install-trial scripts push to the same op and
        // differ only in the inputs they declare.
        set.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>  </rsb:info>  <rsb:push op=\"coreInstallLicense\"/></rsb:script>");
        set.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />    <input name=\"Name\" desc=\"The table or procedure name.\"/>  </rsb:info>  <rsb:push op=\"coreClearMetadataCache\"/></rsb:script>");
        set.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>  </rsb:info>  <rsb:push op=\"coreInstallLicense\"/></rsb:script>");
        // This script has only an info block declaring one attribute, with no push or call, so it
        // describes a column instead of invoking an op.
        set.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.scripts.example/ns/rsbscript/2\">  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />  </rsb:info></rsb:script>");
    }
}
