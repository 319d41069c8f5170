/*
 * Holds the driver's shared string constants: property keys looked up by name, request paths, two
 * version strings, and two arrays that group keys. Every value is a literal or another constant of
 * this class. Code that uses a constant picks up any change to its text, while code that writes
 * the text out itself keeps the old spelling. Both arrays are built from these constants, apart
 * from two literals in requiredPropertyNames.
 */
package SolnoFen;

public class ConnectionPropertyKeys
{
	/**
	 * Most values here are the constant name in lower case without the trailing Key, e.g.
	 * warehouseKey holds "warehouse".
	 */
	public static final String accountKey = "account";
	public static final String applicationNameKey = "applicationname";
	public static final String warehouseKey = "warehouse";
	public static final String databaseKey = "database";
	public static final String schemaKey = "schema";
	public static final String roleNameKey = "rolename";
	public static final String regionKey = "region";
	public static final String snowflakeVersionKey = "snowflakeversion";
	public static final String appNameKey = "appname";
	public static final String mfaPasscodeKey = "mfapasscode";
	public static final String authenticatorKey = "authenticator";
	public static final String privateKeyKey = "privatekey";
	public static final String privateKeyTypeKey = "privatekeytype";
	public static final String privateKeyPasswordKey = "privatekeypassword";
	public static final String asyncQueryTimeoutKey = "asyncquerytimeout";
	public static final String asyncQueryIntervalKey = "asyncqueryinterval";
	/**
	 * jwtTokenKey and oauthTokenKey keep an underscore inside their text, unlike their neighbours.
	 */
	public static final String jwtTokenKey = "jwt_token";
	public static final String mergeInsertKey = "mergeinsert";
	public static final String mergeUpdateKey = "mergeupdate";
	public static final String mergeDeleteKey = "mergedelete";
	public static final String proofKeyKey = "proofkey";
	public static final String externalTokenKey = "externaltoken";
	/**
	 * enableArrowKey is listed in requiredPropertyNames, as are accountKey, warehouseKey,
	 * databaseKey, schemaKey and roleNameKey from this block.
	 */
	public static final String enableArrowKey = "enablearrow";
	public static final String customStageKey = "customstage";
	public static final String externalStageAwsAccessKeyKey = "externalstageawsaccesskey";
	public static final String externalStageAwsSecretKeyKey = "externalstageawssecretkey";
	public static final String externalStageAzureSasTokenKey = "externalstageazuresastoken";
	public static final String externalStageGcpSignedUrlKey = "externalstagegcpsignedurl";
	public static final String externalEncryptionKeyKey = "externalencryptionkey";
	public static final String sessionParametersKey = "sessionparameters" ;
	public static final String useAsyncQueryKey = "useasyncquery";
	public static final String oauthTokenKey = "oauth_token" ;
	public static final String oauthAuthenticatorKey = "oauthauthenticator";;
	public static final String includeTableTypesKey = "includetabletypes";
	/**
	 * These three keep mixed case, unlike every key above them, so a case-sensitive lookup must
	 * use this exact spelling.
	 */
	public static final String attemptRecoveryAsyncQueryKey = "AttemptRecoveryAsyncQuery";
	public static final String enableBuiltInProcedureKey = "EnableBuiltInProcedure";
	public static final String defaultNullIfKey = "DefaultNullIf";

	/**
	 * Most keys from here on begin with an underscore; these two do so without the _persist_
	 * prefix of the next group.
	 */
	public static final String validityInSecondsKey = "_validityinseconds";
	public static final String sessionLoginTimeKey = "_sessionlogintime";
	/**
	 * Twenty keys share the _persist_ prefix, from here through persistPreviousSessionTokenKey.
	 */
	public static final String persistSessionIdentifierKey = "_persist_sessionidentifier";
	public static final String persistMasterValidityInSecondsKey = "_persist_mastervalidityinseconds";
	public static final String persistSessionTokenKey = "_persist_sessiontoken";
	public static final String persistSessionWarehouseKey = "_persist_sessionwarehouse";
	public static final String persistSessionDatabaseKey = "_persist_sessiondatabase";
	public static final String persistSessionSchemaKey = "_persist_sessionschema";
	public static final String persistMasterTokenKey = "_persist_mastertoken";
	public static final String persistJdbcTreatDecimalAsIntKey = "_persist_jdbc_treat_decimal_as_int";
	public static final String persistClientTimestampMappingKey = "_persist_client_timestamp_mapping";
	public static final String persistClientBindingThresholdKey = "_persist_client_binding_threshold";
	public static final String persistTimezoneKey = "_persist_timezone";
	public static final String persistHornorClientZ2ntzKey = "_persist_hornorclientz2ntz";
	public static final String persistTimeFormatKey = "_persist_timeformat";
	public static final String persistDateFormatKey = "_persist_dateformat";
	public static final String persistTimestampFormatKey = "_persist_timestampformat";
	public static final String persistTimestampLtzFormatKey = "_persist_timestampltzformat";
	public static final String persistTimestampNtzFormatKey = "_persist_timestampntzformat";
	public static final String persistTimestampTzFormatKey = "_persist_timestamptzformat";
	public static final String persistQueryResultFormatKey = "_persist_queryresultformat";
	/**
	 * This is the one _persist_ key not listed in persistedPropertyNames, so code walking that
	 * array skips it.
	 */
	public static final String persistPreviousSessionTokenKey = "_persist_previous_sessiontoken";
	/**
	 * Mixed case again after the underscore, like attemptRecoveryAsyncQueryKey and its two
	 * neighbours.
	 */
	public static final String currentAsyncQueryIdKey = "_currentAsyncQueryId";
	public static final String currentAsyncQueryTextKey = "_currentAsyncQueryText";
	public static final String clientVersionKey = "_clientversion";
	public static final String autocommitKey = "_autocommit";
	/**
	 * From samlResponseKey through uploadFolderPathKey, and again at internalTypeKey, values carry
	 * no underscore prefix although they sit among underscore keys.
	 */
	public static final String samlResponseKey = "samlresponse";
	/**
	 * ignoreCaseKey is the only key outside the first block that requiredPropertyNames lists.
	 */
	public static final String ignoreCaseKey = "ignorecase";
	public static final String sequenceIdKey = "sequenceid";
	public static final String objectTypeKey = "objecttype";
	public static final String catalogNameKey = "catalogname";
	public static final String schemaNameKey = "schemaname";
	public static final String tableNameKey = "tablename";
	public static final String sqlTextKey = "sqltext";
	public static final String bindingKey = "binding";
	public static final String parameterTypeKey = "parametertype";
	public static final String parameterValueKey = "parametervalue";
	public static final String uploadFilePathKey = "uploadfilepath";
	public static final String describeOnlyKey = "describeonly";
	public static final String stagePathKey = "stagepath";
	public static final String uploadFolderPathKey = "uploadfolderpath";
	/**
	 * Every key from storageTypeKey through gcpPresignedUrlKey begins with an underscore.
	 */
	public static final String storageTypeKey = "_storagetype";
	public static final String uploadIteratorIdKey = "_uploaditeratorid";
	public static final String uploadPendingErrorKey = "_uploadpendingerror";
	public static final String queryTagMasterKeyKey = "_querytagemasterkey";
	public static final String queryStageQueryIdKey = "_querystagequeryid";
	public static final String queryStageSmkIdKey = "_querystagesmkid";
	public static final String uploadObjectIdentifierKey = "_uploadobjectidentifier";
	/**
	 * The _s3, _azure and _gcp starts group the following keys by their leading text.
	 */
	public static final String s3UploadIndexKey = "_s3uploadindex";
	public static final String s3UploadTableNameKey = "_s3uploadtablename";
	public static final String s3BucketKey = "_s3bucket";
	public static final String s3ResourcePathKey = "_s3resourcepath";
	public static final String s3RegionKey = "_s3region";
	public static final String s3AccessKeyKey = "_s3accesskey";
	public static final String s3SecretKeyKey = "_s3secretkey";
	public static final String s3SecurityTokenKey = "_s3securitytoken";
	public static final String azureSasTokenKey = "_azuresastoken";
	public static final String azureStorageAccountKey = "_azurestorageaccount";
	public static final String azureEndpointKey = "_azureendpoint";
	public static final String azureResourcePathKey = "_azureresourcepath";
	public static final String gcpPresignedUrlKey = "_gcppresignedurl";
	public static final String internalTypeKey = "internaltype";
	/**
	 * Five request paths rather than property keys; none begins with a slash.
	 */
	public static final String loginRequestPath = "session/v1/login-request";
	public static final String queryRequestPath = "queries/v1/query-request";
	public static final String abortRequestPath = "queries/v1/abort-request";
	public static final String authenticatorRequestPath = "session/authenticator-request";
	public static final String tokenRequestPath = "session/token-request";
	/**
	 * Mixed case, like attemptRecoveryAsyncQueryKey.
	 */
	public static final String pageBufferSizeKey = "PageBufferSize";
	/**
	 * Two version strings, neither a key nor part of either array.
	 */
	public static final String driverVersion = "3.13.5";
	public static final String legacyDriverVersion = "3.5.1";
	/**
	 * Three more underscore keys, also outside both arrays.
	 */
	public static final String uploadMemoryTableNameKey = "_uploadmemorytablename";
	public static final String uploadColumnTypeKey = "_uploadcolumntype";
	public static final String uploadTableNameKey = "_uploadtablename";

	/**
	 * Nine names in a fixed order; "url" and "user" appear as literals since no constant here
	 * holds those texts.
	 */
	public static final String[] requiredPropertyNames = {
		"url",
		accountKey,
		"user",
		warehouseKey,
		databaseKey,
		schemaKey,
		ignoreCaseKey,
		roleNameKey,
		enableArrowKey
	};

	/**
	 * Nineteen _persist_ keys, each listed once, in an order that differs from the declarations
	 * above: persistMasterTokenKey comes third here but seventh above, and
	 * persistSessionIdentifierKey moves from first to last.
	 */
	public static final String[] persistedPropertyNames = {
		persistMasterValidityInSecondsKey,
		persistSessionTokenKey,
		persistMasterTokenKey,
		persistSessionWarehouseKey,
		persistSessionDatabaseKey,
		persistSessionSchemaKey,
		persistJdbcTreatDecimalAsIntKey,
		persistClientTimestampMappingKey,
		persistClientBindingThresholdKey,
		persistHornorClientZ2ntzKey,
		persistTimezoneKey,
		persistDateFormatKey,
		persistTimeFormatKey,
		persistTimestampFormatKey,
		persistTimestampLtzFormatKey,
		persistTimestampNtzFormatKey,
		persistTimestampTzFormatKey,
		persistQueryResultFormatKey,
		persistSessionIdentifierKey
	};
}
