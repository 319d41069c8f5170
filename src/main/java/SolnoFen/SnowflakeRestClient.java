/*
 * Talks to a query service over HTTP and listens to the events each request raises. Response bytes
 * on stream 1 go through a ResponseStreamWriter while a JSON handler or chunk parser is installed,
 * and otherwise pile up in responseBuffer, which the string-returning requests read back. JSON
 * bodies are gzip-compressed with one shared compressor unless test-file settings ask for raw
 * bodies. init must run first, because the request methods read connectionConfig and settings.
 * Static helpers build JSON text from name/value lists and map column and chunk metadata from
 * response rows.
 */
package SolnoFen;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnowflakeRestClient implements HttpEventListener, ResultEventListener {
	
	/**
	 * Set only for the length of getRequest or postRequest and cleared in their finally blocks;
	 * onChars hands characters to it before fallbackWriter.
	 */
	private JsonResponseHandler resultWriter;
	/**
	 * Wraps the chunk listener only while runQuery runs.
	 */
	private JsonChunkParser fallbackWriter;
	/**
	 * Rebuilt per handled request with this client as its listener; onData feeds it whenever
	 * either writer above is set.
	 */
	private ResponseStreamWriter streamWriter;	
	private boolean replaceInvalidUtf8Chars = false;
	private int verbosity;
	
	protected String logFile;	
	protected GzipCompressor compressor;
	protected JsonNode settings;
	protected CommandRequest connectionConfig;
	protected String connectionId;
	protected boolean useRawBody = false;

	/**
	 * Holds an error raised inside onData, where it cannot be thrown to the caller; runQuery
	 * clears it before executing and throws it afterwards.
	 */
	protected CoreException pendingException = null;
	protected ByteStreamBuffer responseBuffer = new ByteStreamBuffer();
	private boolean retryOnS3Timeout = false;

	/**
	 * 2^24 and 2^23; setColumnMetadata uses the same values as default lengths for text and for
	 * binary or unrecognized types.
	 */
	protected static final int VARCHAR_MAX_SIZE = 16777216;
	protected static final int BINARY_MAX_SIZE = 8388608;
	protected static final String COMMA = ",";
	protected static final String DATE_FORMAT = "YYYY-MM-DD";
	protected static final String TIME_FORMAT = "HH24:MI:SS";
	protected static final String TIMESTAMP_FORMAT = "YYYY-MM-DD HH24:MI:SSTZH:TZM";
	/**
	 * {0} is the stage name; the date, time and timestamp formats repeat the constants above.
	 */
	protected static final String CREATE_TEMP_STAGE_SQL = "CREATE TEMPORARY STAGE {0} file_format=( type=csv date_format='YYYY-MM-DD' time_format='HH24:MI:SS' timestamp_format='YYYY-MM-DD HH24:MI:SSTZH:TZM' field_optionally_enclosed_by='\\\"')";
	/**
	 * {0} is a local path prefix, matched with a trailing wildcard, and {1} the stage.
	 */
	protected static final String PUT_FILE_SQL = "PUT 'file://{0}*' '{1}' overwrite=true auto_compress=false source_compression=gzip";
	public static String[] ERROR_MESSAGE_PATHS = {"/json/message"};
	public static String[] ERROR_CODE_PATHS = {"/json/code"};

	/**
	 * Most listener callbacks are ignored; only onHeader, onData and onChars act.
	 */
	@Override
	public void onStatus(int code, String description) {}
	@Override
    public void onRecord(String prefix, int level, String message) {}
	@Override
	public void onMessage(int code, String description) { }
	@Override
	public void onCode( int code ) { }
	@Override
	public void onWarning( int code, String description ) { }
	@Override
    public void onHeader( String name, String value ) {
		// A Content-Type header starts the installed result handler with the header value.
		if (StringUtils.equalsIgnoreCase(name, "Content-Type") && resultWriter != null) {
			resultWriter.startElement(value);
		}
	}
	@Override
	public void onProgress( int kbytesSent, String kbytesTotal, String transferRate ) { } 
	@Override
    public void onFlags( String data, boolean[] flags ) { } 
	@Override
    public void onBytes( byte[] data, String contentType, String contentCoding, String rawLength, boolean[] flags ) { }
	@Override
    public void onEnd( String message ) { }
	@Override
	public void onRequest( String baseDirectory, String httpType, String headers, String contentLength, String urlDir, boolean dynamicContent ) { }
	@Override
	public void onStep( int stepLength ) { }
	@Override
	public void onEvent( String name, int dataType, String data ) { }
	@Override
	public void onData(int streamId, byte[] data, int offset, int length) {
		// Only stream 1 is handled; exceptions are stored in pendingException rather than thrown
		// out of the callback.
		if (streamId == 1) {
			try {
				if (resultWriter != null || fallbackWriter != null) {
					streamWriter.write(data, offset, length);
				} else {
					responseBuffer.write(data, offset, length);
				}
			} catch (CoreException c) {
				pendingException = c;
			} catch (Exception e) {
				pendingException = new CoreException("4500", StringUtils.describe(e), e);
			}
		}
	}
	@Override
	public void onChars(char[] buffer, int offset, int length) throws Exception {
		if (resultWriter != null) {
			resultWriter.characters(buffer, offset, length);
		} else if (fallbackWriter != null) {
			fallbackWriter.feed(buffer, offset, length);
		}
	}
    
    /**
     * Must run before any request: it fills connectionConfig, settings and connectionId, which the
     * other methods read. Raw bodies are used when either test-file setting is non-blank.
     */
    protected void init(CommandRequest connConfig) throws CoreException {		

		connectionConfig = connConfig;
		settings = connectionConfig.getParams();
		connectionId = connectionConfig.getParameter("connectionId");
		replaceInvalidUtf8Chars = StringUtils.parseBoolean(connectionConfig.getParameter("ReplaceInvalidUTF8Chars"), false);
        retryOnS3Timeout = StringUtils.parseBoolean(connectionConfig.getParameter("RetryOnS3Timeout"), false);		
		StringUtils.copyProperties(connConfig.getProperties(), settings, false);
		
		useRawBody = !StringUtils.isBlank(settings.getString("__httptestfile")) || !StringUtils.isBlank(settings.getString("__genhttptestfile"));

		if (!StringUtils.isBlank(settings.getString("logfile"))) {
			logFile = settings.getString("Logfile");
			// Verbosity defaults to 2 here, and request bodies and URLs are logged only at 3 or
			// above.
			verbosity = StringUtils.parseInt(settings.getString("Verbosity"), 2);			
		}     		
    }
    
    /**
     * Turns a flat list of alternating names and values into JSON object text; an odd size is
     * rejected. Lists nest as objects, Booleans and JsonRawValue text go in unquoted,
     * JsonNullValue becomes null, and anything else is quoted via toString, a null element giving
     * the quoted text "null". Example: ["a", true, "b", 5] gives {"a":true,"b":"5"}; an empty list
     * gives {}.
     */
    public static String toJsonObject(List list) throws CoreException {
    	
    	if (list.size()%2 != 0) {
    		throw new CoreException("CoreException", "Invalid input data.");
    	}
    		
        StringBuilder json = new StringBuilder();
        
        json.append("{");        
        for (int i=0; i<list.size(); i++) {    		
       		String name = (String) list.get(i);
       		Object value = list.get(i+1);
       		if (value instanceof List) {
       			json.append("\"").append(name).append("\"").append(":").append(toJsonObject((List)value));
       		} else if (value instanceof Boolean) {
       			boolean boolValue = ((Boolean)value).booleanValue();
       			json.append("\"").append(name).append("\"").append(":").append((boolValue?"true":"false"));
            } else if (value instanceof JsonNullValue) {
       			json.append("\"").append(name).append("\"").append(":").append("null");
            } else if (value instanceof JsonRawValue) {
                   json.append("\"").append(name).append("\"").append(":").append(((JsonRawValue)value).getValue());
       		} else {
       			json.append("\"").append(name).append("\"").append(":").append("\"").append(value==null?"null":value.toString()).append("\"");
       		}
       		// Together with the loop increment this steps two elements per pair; a comma is added
       		// only when another pair follows.
       		i++;
			if (i+1<list.size()) {
				json.append(COMMA);
			} else {
				break;
			}       			
        }
        json.append("}");
        
        return json.toString();
    }
	
	/**
	 * Downloads one result chunk and streams it into writer through fallbackWriter, with the chunk
	 * metadata's keys and values sent as headers.
	 */
	protected void runQuery(String url, ChunkMetadata metadata, ChunkListener writer) throws CoreException {
		//Build http request context to get result from chunk
		JsonNode connParams = connectionConfig.getParams();
		StringUtils.copyProperties(connectionConfig.getProperties(), connParams, false);
		long timeout = StringUtils.parseInt(connParams.getString("Timeout"), 60);
		// A zero timeout or the RetryOnS3Timeout option sets platformerrors to Timeout.
		if (timeout == 0 || retryOnS3Timeout) {
			connParams.setString("platformerrors", "Timeout");
		}
		HttpRequestContext request = new HttpRequestContext(connParams);
		request.setAuthType("none");
		request.setUrl(url);
		//Add 500 to rerun for retry
		int[] codes = new int[request.getAcceptedCodes().length+1];
		for (int i=0; i<request.getAcceptedCodes().length; i++) {
			codes[i] = request.getAcceptedCodes()[i];
		}
		// Example: accepted codes {200} become {200, 500}.
		codes[codes.length-1] = HttpURLConnection.HTTP_INTERNAL_ERROR;
		request.setAcceptedCodes(codes);
		//Set header
		String[] headers = metadata.getKeys();
		for (int i=0; i<headers.length; i++) {					
			request.setHeader(headers[i], metadata.getValue(headers[i]));
		}
		
		//Build http builder to get paser result
		HttpRequestBuilder builder = new HttpRequestBuilder(request, true);		
		builder.setListener(this);		   		

		fallbackWriter = new JsonChunkParser(writer);
		if (replaceInvalidUtf8Chars) { 
			// With ReplaceInvalidUTF8Chars the writer is built with 4096 and a "?" replacement;
			// otherwise only the charset is given.
			streamWriter = new ResponseStreamWriter(4096, "utf-8", "?", this);
		} else {
			streamWriter = new ResponseStreamWriter("utf-8", this);
		}
		
		try {
			//Execute request
			pendingException = null;
			builder.execute();			
    		streamWriter.finish();
    	} catch (RetryableException r) {
			// Retryable failures keep their type; any other failure is wrapped in a CoreException.
			throw r;    	
    	} catch (Exception e) {
    		throw new CoreException("CoreException", StringUtils.describe(e), e);
    	} finally {
    		builder.close();
            // Cleared so later responses fall back to responseBuffer.
            fallbackWriter = null;
    	}
		
		// An error stored by onData during the request surfaces here, after the builder is closed.
		if (pendingException != null) {
			throw new CoreException("CoreException", StringUtils.describe(pendingException), pendingException);
		}
	}
	
	protected String fetchJson(String url, String content) throws CoreException {
		return sendJsonRequest(url, content, null);
	}
	
	/**
	 * Both wrappers send with gzip; fetchJson passes no token.
	 */
	protected String sendJsonRequest(String url, String content, String token) throws CoreException {
		return sendJsonRequestInternal(url, content, token, true);
	}
	
	/**
	 * Sends content and returns the reply text gathered in responseBuffer, which gets the bytes
	 * because resultWriter and fallbackWriter are cleared at the end of their own requests.
	 */
	protected String sendJsonRequestInternal(String url, String content, String token, boolean useGzip) throws CoreException {
		
		if (verbosity >= 3) {
			String msg = "[Connection: {0}]\t[Request]\r\n\r\n{1}";
			// The body is logged with any password value masked.
			String origBody = maskPassword(content);
			Logger.getLogger(logFile).log(verbosity, StringUtils.format(msg, new String[]{connectionId, origBody}));
		}
		
		HttpRequestContext request = new HttpRequestContext(connectionConfig.getProperties());
		request.setUrl(url);
		request.setContentType("application/json");
		request.setAccept("application/json");
		request.setKeepAlive(true);
        // Test-file settings force an uncompressed body, the same check that sets useRawBody.
        if (!StringUtils.isBlank(settings.getString("__httptestfile")) || !StringUtils.isBlank(settings.getString("__genhttptestfile"))) {
            useGzip = false;
        }
		if (useGzip) {
			request.setAuthorization("Basic");
			request.setHeader("Content-encoding", "gzip");
		} else {
			request.setAuthType("None");
		}
		
		// A non-blank token sets session-token authorization, overriding Basic in the gzip case.
		if (!StringUtils.isBlank(token)) {
			request.setAuthorization("Snowflake Token=\"" + token + "\"");
		}
		HttpRequestBuilder builder = new HttpRequestBuilder(request, true);
		builder.setListener(this);
		
		try {
			if (useGzip) {
				builder.setBody(applyQueryText(content));
			} else {
				builder.setBody(StringUtils.getBytes(content, "utf-8"));
			}
			builder.executeWithBody();						
    	} catch (RetryableException r) {
			throw r;    			    		
    	} catch (Exception e) {
    		throw new CoreException("CoreException", StringUtils.describe(e), e);
    	} finally {
    		builder.close();
    	}
    	
    	return responseBuffer.readString();
	}
	
	/**
	 * Sends a GET request and passes the response to the result handler.
     * @param url - The request url
     * @param token - The session token, or null for basic authorization
     * @param resultHandler - Parse the result
     * @throws CoreException
    */
    protected void getRequest(String url, String token, JsonResponseHandler resultHandler) throws CoreException {
		
		if (verbosity >= 3) {
			Logger.getLogger(logFile).log(verbosity, StringUtils.format("[Connection: {0}]\t[Request] Get [{1}]", new String[]{connectionId, url}));
		}
		
        // Without a handler no stream writer is built here, and with resultWriter and
        // fallbackWriter both null, onData sends the reply to responseBuffer.
        if (resultHandler != null) {
			resultWriter = resultHandler;
			if (replaceInvalidUtf8Chars) {
				streamWriter = new ResponseStreamWriter(4096, "utf-8", "?", this);
			} else {
				streamWriter = new ResponseStreamWriter("utf-8", this);
			}
		}
		
		
		//Build the request context.
		HttpRequestContext request = new HttpRequestContext(connectionConfig.getProperties());
		request.setUrl(url);
		
		// Without a token the request uses Basic authorization and asks for JSON; with one it
		// sends the token and asks for the service's own media type.
		if (token == null) {
			request.setAuthorization("Basic");
			request.setAccept("application/json");
		} else {
			request.setAccept("application/snowflake");
			request.setAuthorization("Snowflake Token=\"" + token + "\"");
		}
		
		HttpRequestBuilder builder = new HttpRequestBuilder(request);
		builder.setListener(this);
		
		try {
			builder.execute();	
			streamWriter.finish();
    	} catch (RetryableException r) {
			throw r;    	
    	} catch (Exception e) {
    		throw new CoreException("CoreException", StringUtils.describe(e), e);
    	} finally {
    		builder.close();
    		// Cleared in every case so later responses are not routed to this handler.
    		resultWriter = null;
    	}
	}
	
	protected void postRequest(String url, String content, String token, JsonResponseHandler resultHandler) throws CoreException {
		
		if (verbosity >= 3) {
			Logger.getLogger(logFile).log(verbosity, StringUtils.format("[Connection: {0}]\t[Request] Post [{1}]", new String[]{connectionId, maskPassword(content)}));
		}
		
		if (resultHandler != null) {
			resultWriter = resultHandler;
			if (replaceInvalidUtf8Chars) {
				streamWriter = new ResponseStreamWriter(4096, "utf-8", "?", this);
			} else {
				streamWriter = new ResponseStreamWriter("utf-8", this);
			}
		}
		
		//Build the request context.
		HttpRequestContext request = new HttpRequestContext(connectionConfig.getProperties());
		request.setUrl(url);
		request.setContentType("application/json");
		// The gzip header goes out only when the body below is compressed; both follow useRawBody.
		if (!useRawBody) {
			request.setHeader("Content-encoding", "gzip");
		}
		
		if (token == null) {
			request.setAuthorization("Basic");
			request.setAccept("application/json");
		} else {
			request.setAccept("application/snowflake");
			request.setAuthorization("Snowflake Token=\"" + token + "\"");
		}
		
		HttpRequestBuilder builder = new HttpRequestBuilder(request);
		builder.setListener(this);
		
		//Test files are sent without gzip
		if (useRawBody) {
			builder.setBody(StringUtils.getUtf8Bytes(content));
		} else {
			builder.setBody(applyQueryText(content));
		}
		
		try {
			builder.executeWithBody();	
			streamWriter.finish();		
    	} catch (RetryableException r) {
			throw r;    	
    	} catch (Exception e) {
    		throw new CoreException("CoreException", StringUtils.describe(e), e);
    	} finally {
    		builder.close();
    		resultWriter = null;
    	}
	}
	
	/**
	 * Sends a GET accepting any content type and returns the reply text from responseBuffer.
	 */
	protected String fetchResponse(String url) throws CoreException {
		HttpRequestContext request = new HttpRequestContext(connectionConfig.getProperties());
		request.setUrl(url);
		request.setAccept("*/*");
		
		HttpRequestBuilder builder = new HttpRequestBuilder(request, false);
		builder.setListener(this);
		
		try {
			//Execute request
			builder.execute();
    	} catch (RetryableException r) {
			throw r;    	
    	} catch (Exception e) {
    		throw new CoreException("CoreException", StringUtils.describe(e), e);
    	} finally {
    		builder.close();
    	}
    	
    	return responseBuffer.readString();
	}
	
	/**
	 * Asks the service to abort the statement sqlId running sql, using the session token from
	 * settings, and throws the reply's message unless its success flag is true.
	 */
	protected void cancelQuery(String sqlId, String sql) throws CoreException {
		
		//1. prepare connect url
		StringBuilder url = new StringBuilder();
		String host = settings.getString("url");
		// Ensures a trailing slash, e.g. host "h" gives "h/queries/v1/abort-request?requestId="
		// followed by a fresh random UUID.
		if (host.charAt(host.length()-1) != '/') {
			host = host + "/";
		}
		url.append(host).append("queries/v1/abort-request").append("?");
		url.append("requestId=").append(UUID.randomUUID().toString());
		
		//2. prepare body
		ArrayList body = new ArrayList();
		body.add("sqlText");
		body.add(sql);
		body.add("requestId");
		body.add(sqlId);
		String content = toJsonObject(body);
		
		//3. post request
		String token = settings.getString("_persist_sessiontoken");
		String response = sendJsonRequest(url.toString(), content, token);
		JsonPathReader reader = new JsonPathReader();
		reader.parse(response);
		reader.setStrict(true);
	    reader.evaluate();
	    reader.select("/json/success");
	    // A missing success value counts as failure, since parsing defaults to false.
	    if (!StringUtils.parseBoolean(reader.getText(), false)) {
	    	reader.select("/json/message");
	    	throw new CoreException("CoreException", reader.getText());
	    }
	    
	    //4. add log info for cancel successfully
	    if (!StringUtils.isBlank(logFile)) {
	    	Logger.getLogger(logFile).log(2, "[Connection: {0}] Query '{1}' has canceled.", new String[]{connectionId, sql});
	    }
	}
	
	/**
	 * Copies one column entry into ColumnMetadata, stripping double quotes from the four name
	 * fields. byteLength, scale, length, nullable and precision are set only when present and not
	 * the text "null", so absent ones keep the object's defaults; scale and precision stay
	 * strings, and nullable parses with a default of true.
	 */
	public static ColumnMetadata buildColumnInfo(JsonNode rowset) throws CoreException {		
	   	 ColumnMetadata columnInfo = new ColumnMetadata();
	  	 columnInfo.name = StringUtils.replace(rowset.getString("name"), "\"", "");
	  	 columnInfo.database = StringUtils.replace(rowset.getString("database"), "\"", "");
         columnInfo.schema = StringUtils.replace(rowset.getString("schema"), "\"", "");
         columnInfo.table = StringUtils.replace(rowset.getString("table"), "\"", "");
         columnInfo.type = rowset.getString("type");
         String byteLength = rowset.getString("byteLength");
         if (!StringUtils.isBlank(byteLength) && !StringUtils.equalsIgnoreCase(byteLength, "null")) {
        	 columnInfo.byteLength = StringUtils.parseInt(rowset.getString("byteLength"), 0);
         }
         String scale = rowset.getString("scale");
         if (!StringUtils.isBlank(scale) && !StringUtils.equalsIgnoreCase(scale, "null")) {
        	 columnInfo.scale = rowset.getString("scale");
         }
         String length = rowset.getString("length");
         if (!StringUtils.isBlank(length) && !StringUtils.equalsIgnoreCase(length, "null")) {
        	 columnInfo.length = StringUtils.parseInt(rowset.getString("length"), 0);
         }
         String nullable = rowset.getString("nullable");
         if (!StringUtils.isBlank(nullable) && !StringUtils.equalsIgnoreCase(nullable, "null")) {         	 
        	 columnInfo.nullable = StringUtils.parseBoolean(rowset.getString("nullable"), true);
         }
         String precision = rowset.getString("precision");
         if (!StringUtils.isBlank(precision) && !StringUtils.equalsIgnoreCase(precision, "null")) {
        	 columnInfo.precision = rowset.getString("precision");
         }
         return columnInfo;
    }

	/**
	 * Returns null when the entry has no url; otherwise ColumnInfo fields carry chunk data: name
	 * holds the url, precision the row count, nullable the compressed size and scale the
	 * uncompressed size, each parsed with a default of 0.
	 */
	public static ColumnInfo buildChunkInfo(JsonNode resultSet) throws CoreException {		
		String url = resultSet.getString("url");
		if (StringUtils.isBlank(url)) {
			return null;
		}
	   	 ColumnInfo chunkInfo = new ColumnInfo();
	   	 chunkInfo.name = resultSet.getString("url");
	   	 //Store rowcount info
	   	 chunkInfo.precision = StringUtils.parseInt(resultSet.getString("rowCount"), 0);
         chunkInfo.nullable = StringUtils.parseInt(resultSet.getString("compressedSize"), 0);
         chunkInfo.scale = StringUtils.parseInt(resultSet.getString("uncompressedSize"), 0);
         return chunkInfo;
  }
	
	//Compress a file with gzip, optionally split into parts
    public static ArrayList<String> compressFile(String filePath, boolean isSplitFile, Connection2 conn) throws Exception {
    	// Split mode sends output to a PartSplitter whose limit is AWSPARTSLIMITATION (default
    	// 1024*1024*10 = 10485760); otherwise the single returned path is filePath with "~"
    	// appended.
    	GzipCompressor compressor = new GzipCompressor();
		PartSplitter splitStream = null;
		long start = System.currentTimeMillis();
		if (isSplitFile) {
			splitStream = new PartSplitter(filePath, conn.getInt("AWSPARTSLIMITATION", 1024*1024*10));		
			compressor.setOutputStream(splitStream);
		}

		String output = filePath + "~";	
		compressor.addOption("WriteToProgressEvent=true");
		compressor.addOption("CloseStreamAfterCompress=false");  
		compressor.addOption("CloseStreamAfterCompress=true");
  
		compressor.setLevel(4);
		compressor.setInputPath(output);
		compressor.setMode(0);
		compressor.setFileName(filePath);
		
		compressor.finish();		
		compressor.reset();
		compressor.close();
	  
		// The logged size comes from the splitter's total or the "~" file, shown in KB along with
		// the elapsed milliseconds at level 2.
		long durationInMs = 0;
		long totalSize = 0;
		if (isSplitFile) {
			totalSize = splitStream.getTotalSize();
		} else {
			totalSize = StringUtils.fileSize(output);
		}
		StringBuilder msg = new StringBuilder();
		msg.append("Compress file ").append("[").append(StringUtils.describe(filePath)).append("], ");
    	msg.append("Compressed size [").append(formatSize(totalSize)).append("]. ");
    	durationInMs = System.currentTimeMillis()-start;
		msg.append("Cost [").append(durationInMs).append("] ms.");    	
		ProgressLogger.log(conn, 2, msg.toString());
		//Return part of list
		if (isSplitFile) {
			return splitStream.getParts();
		} else {
			ArrayList results = new ArrayList();
			results.add(output);
			return results;
		}
    }
    
    /**
     * Builds the alternating name/value list of a query body in a fixed order: bindings,
     * describeOnly, optional bindStage, parameters, describedJobId as null, sqlText and
     * sequenceId.
     */
    protected ArrayList buildQueryBody(JsonNode params) throws CoreException {
    	ArrayList body = new ArrayList();
		ArrayList bindings = new ArrayList();
		ArrayList parameterList = new ArrayList();
		String sql = params.getString("sqltext");
		String binding = params.getString("binding");
		String stagePath = params.getString("stagepath");
		
		// Without a prebuilt binding, bindings come from the parallel parametertype and
		// parametervalue lists keyed by 1-based index; a value "null" in any case becomes JSON
		// null. Example: types TEXT, FIXED with values a, null give
		// {"1":{"type":"TEXT","value":"a"},"2":{"type":"FIXED","value":null}}.
		if (StringUtils.isBlank(binding)) {
            //Generate bingdings object
			int count = params.getElementCount("parametertype");
			for (int i=0; i<count; i++) {
				String parameterType = params.getElementAt("parametertype", i);
				String parameterValue = params.getElementAt("parametervalue", i);
				ArrayList binding_i = new ArrayList();
				binding_i.add("type");
				binding_i.add(parameterType);
				if (StringUtils.equalsIgnoreCase(parameterValue, "null")) {
					binding_i.add("value");
					binding_i.add(new JsonNullValue());
				} else {
					binding_i.add("value");
					binding_i.add(parameterValue);
				}
				bindings.add(StringUtils.intToString(i+1));
				bindings.add(binding_i);
			}

			// With no parameters query_timeout is set to "0"; a stage path adds NEW_SQL_FORMAT;
			// both happen only on this branch.
			if (count<=0) {
				parameterList.add("query_timeout");
				parameterList.add("0");
			}
			if (!StringUtils.isBlank(stagePath)) {
				parameterList.add("NEW_SQL_FORMAT");
				parameterList.add("True");
			}
			
			if (bindings.size() > 0) {					
				body.add("bindings");
				body.add(bindings);
			} else {
				body.add("bindings");
				body.add(new JsonNullValue());
			}			
		} else {
			// A supplied binding string is inserted verbatim as raw JSON, and parameters stays an
			// empty list.
			body.add("bindings");
			body.add(new JsonRawValue(binding));
		}

		body.add("describeOnly");
		boolean describeOnly = StringUtils.parseBoolean(params.getString("describeonly"), false);
		// Added as a String rather than a Boolean, so toJsonObject would write it quoted.
		if (describeOnly) {				
			body.add("true");
		} else {
			body.add("false");
		}
		
        if (!StringUtils.isBlank(stagePath)) {
        	body.add("bindStage");
        	body.add(stagePath);
        }
        
        body.add("parameters");
        body.add(parameterList);
        
        body.add("describedJobId");
        body.add(new JsonNullValue());
    	
		body.add("sqlText");
		body.add(sql);
		body.add("sequenceId");
		body.add(params.getString("sequenceid"));
	
		return body;
    }    
	
	/**
	 * Returns true once either the session or the master validity, each cut by 10%, has passed
	 * since _sessionlogintime. Defaults of 3600 and 14440 seconds give 3,240,000 ms and 12,996,000
	 * ms; a missing login time counts from 0, so the session reads as expired.
	 */
	protected boolean isSessionExpired() throws CoreException {
		
		long loginTime = StringUtils.parseLong(settings.getString("_sessionlogintime"), 0);
		int sessionValidity = StringUtils.parseInt(settings.getString("_validityinseconds"), 3600)*1000;
		int masterValidity = StringUtils.parseInt(settings.getString("_persist_mastervalidityinseconds"), 14440)*1000;
				
		//Reduce 10% for session or master token validity time
		long sessionExpiry = loginTime + (sessionValidity-sessionValidity/10);
		long masterExpiry = loginTime + (masterValidity-masterValidity/10); 
		
		long currentTime = System.currentTimeMillis();
		if (currentTime > sessionExpiry || currentTime > masterExpiry) {
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * Case-insensitive match on the five date and time names; a bare TIMESTAMP is not included.
	 */
	protected boolean isDateTimeType(String dataType) {    	
		if (StringUtils.equalsIgnoreCase(dataType, "date") ||
			StringUtils.equalsIgnoreCase(dataType, "timestamp_ntz") ||
			StringUtils.equalsIgnoreCase(dataType, "timestamp_ltz") ||
			StringUtils.equalsIgnoreCase(dataType, "timestamp_tz") ||
			StringUtils.equalsIgnoreCase(dataType, "time"))
		{
			return true;
		}
		
		return false;
    }
	
	/**
     * Set column metadata for column info directly instead from metadata.
     * @param dataType
     * @param length
     * @param precision
     * @param row
     * @param indexMap
     * @throws CoreException
     */
    protected void setColumnMetadata(String dataType, String length, String precision, Vector row, HashMap indexMap) throws CoreException {		
		// Maps a service type name to a display type and an internal type, resolves size, scale
		// and precision through the connection's TypeResolver, and writes all five into row at the
		// positions indexMap gives for their lowercase names.
		String internalType = dataType;
		int len = StringUtils.parseInt(length, 0);
		int pre = StringUtils.parseInt(precision, 0);
		// Numbers need both length and precision. Zero precision picks an integer type by length,
		// e.g. length 10 gives INT and 19 gives BIGINT; any other precision gives DECIMAL, and
		// internalType is FIXED.
		if (StringUtils.equalsIgnoreCase(dataType, "NUMBER") || StringUtils.equalsIgnoreCase(dataType, "FIXED")) {
			if (StringUtils.isBlank(length) || StringUtils.isBlank(precision)) {
				throw new CoreException("CoreException", "Invalid numeric type.");
			}			
			
			if (pre == 0) {
				if (len <= 3) {
					dataType = "TINYINT";
				} else if (len <= 5) {
					dataType = "SMALLINT";
				} else if (len > 5 && len <= 10) {
					dataType = "INT";
				} else if (len > 10 && len <= 19) {
					dataType = "BIGINT";
				} else if (len > 19) {
					dataType = "DECIMAL";
				}			
			} else {
				dataType = "DECIMAL";		
			} 			
			internalType = "FIXED";
		} else if (StringUtils.startsWith(dataType, "FLOAT", true) || StringUtils.startsWith(dataType, "DOUBLE", true) || StringUtils.equalsIgnoreCase(dataType, "REAL")) {
			dataType = "DOUBLE";
		} else if (StringUtils.equalsIgnoreCase(dataType, "VARCHAR") || StringUtils.equalsIgnoreCase(dataType, "TEXT")) {
			internalType = "TEXT";
			// A blank length defaults to VARCHAR_MAX_SIZE's value; a length of 1 maps to CHAR.
			if (StringUtils.isBlank(length)) {
				length = "16777216";
			} else if (len == 1) {
				dataType = "CHAR";
			}			
		} else if (StringUtils.equalsIgnoreCase(dataType, "BINARY")) {
			if (StringUtils.isBlank(length)) {
				length = "8388608";
			} else if (len == 1) {
				dataType = "CHAR";
			}			
		} else if (StringUtils.startsWith(dataType, "TIMESTAMP", true)) {
			dataType = "TIMESTAMP";
		} else if (StringUtils.equalsIgnoreCase(dataType, "DATE")) { 
			//Date, time and boolean keep their type
		} else if (StringUtils.equalsIgnoreCase(dataType, "TIME")) {
		} else if (StringUtils.equalsIgnoreCase(dataType, "BOOLEAN")) {
		} else {		
			// Unrecognized types become STRING with BINARY_MAX_SIZE's value as default length.
			dataType = "STRING";
			if (StringUtils.isBlank(length)) {
				length = "8388608";
			}
		}
		
		TypeDescriptor td = null;
		int stype = TypeUtils.toSqlType(dataType);
		TypeResolver resolver = ((Connection2)connectionConfig.getAttribute("connection")).getTypeResolver();
		try {
			//Character and binary types pass the length as column size
			if (stype == Types.VARCHAR || stype == Types.BINARY || stype == Types.VARBINARY || stype == Types.LONGVARBINARY) {
				td = resolver.resolve(stype, length, null, precision);
			} else {
				td = resolver.resolve(stype, null, length, precision);
			}			
		} catch (Exception e) {
			throw new CoreException("CoreException", StringUtils.describe(e), e);
		}

		// indexMap must hold an Integer for each of these lowercase keys, or unboxing fails.
		row.set(((Integer) indexMap.get("DataTypeName".toLowerCase())).intValue(), dataType);
		row.set(((Integer)indexMap.get("ColumnSize".toLowerCase())).intValue(), (td.columnSize+""));
		row.set(((Integer)indexMap.get("NumericScale".toLowerCase())).intValue(), (td.numericScale+""));
		row.set(((Integer)indexMap.get("NumericPrecision".toLowerCase())).intValue(), (td.numericPrecision+""));
		row.set(((Integer)indexMap.get("internaltype".toLowerCase())).intValue(), internalType);
    }
    
    /**
     * Gzips text's UTF-8 bytes into memory at level 4 with the shared compressor, created on first
     * use and reset on each later call.
     */
    private byte[] applyQueryText(String text) throws CoreException {
		
        if (compressor == null) {
        	compressor = new GzipCompressor();
        } else {
        	compressor.reset();
        }
        byte[] content = StringUtils.getUtf8Bytes(text);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        compressor.setLevel(4);
        compressor.setMode(0);
        compressor.setOutputStream(output);

        compressor.writeBytes(content, 0, content.length);
        compressor.finish();

        return output.toByteArray();
	}
    
    /**
     * Divides by 1024 and keeps two decimals, e.g. 1536 gives "1.50 KB"; the decimal separator
     * follows the default locale.
     */
    public static String formatSize(long bytes) {
		double kilobytes = bytes*1.0/(1024);	
		return String.format("%.2f KB", kilobytes);
	}
    
    protected static String maskedPasswordValue = "\"PASSWORD\": \"******\"";
    protected static String passwordPattern = "\"{1}PASSWORD\"{1}\\s*:{1}\\s*\"{1}.+\"{1}(?=\\s*[,}])";
    /**
     * Replaces a PASSWORD member, in any letter case, with the masked value, e.g. {"password":"x"}
     * becomes {"PASSWORD": "******"}; the lookahead requires a comma or closing brace after the
     * value.
     */
    private String maskPassword(String json) {
        	        
        //1. Match the json body:	 "PASSWORD":"value"	
        Pattern pattern = Pattern.compile(passwordPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(json);

        //2. Mask the password value
        return matcher.replaceAll(maskedPasswordValue);
    }
    
	/**
	 * Runs SELECT CURRENT_REGION() through the connection and maps the first row's REGION to
	 * azure, aws or gcp, or returns null when no row comes back or nothing matches.
	 */
	protected String fetchCurrentRegion() throws CoreException {
		String sql = "SELECT CURRENT_REGION() AS REGION";

		JsonNode params = connectionConfig.getParams();
		StringUtils.copyProperties(settings, params, false);  
		params.setString("sqltext", sql);

		ResultCollector writer = new ResultCollector();  
		connectionConfig.execute(new AsyncQueryResults(), params, writer);
		List result = writer.getRows();
		String region = null;
		if (result==null || result.size()<=0) {
			return region;
		}
		
		Object obj = null;
		JsonNode row = (JsonNode)result.get(0);
		String zone = row.getString("REGION");
		zone = zone.toLowerCase();
		String[] splits = StringUtils.splitString(zone, true, ".");
		//Use the part after the dot when the region has two parts
		if (splits.length == 2) {
			zone = splits[1];			
		}
		// Example: if "x.aws_y" splits into two parts, "aws_y" is kept and maps to aws; gcp may
		// appear anywhere, the other two only at the start.
		if (zone.startsWith("azure")) {
			region = "azure";
		} else if (zone.startsWith("aws")) {
			region = "aws";
		} else if (StringUtils.contains(zone, "gcp", true)) {
			region = "gcp";
		}
		return region;
	}
}
