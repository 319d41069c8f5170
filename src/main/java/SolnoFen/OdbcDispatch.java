/*
 * Routes calls from a native caller to ODBC-style handle objects. Nearly every public method takes
 * an environment, connection, statement or descriptor handle and passes its arguments to a method
 * on that handle. Any Throwable is turned into a general-error code, recorded on that same handle,
 * and that code is returned. initialize parses a connection string into key/value pairs, may open
 * a file logger and load a native library, and only then publishes the result in the static
 * InitState.current that all instances share. allocHandle and freeHandle create and release
 * handles by numeric type (1 environment, 2 connection, 3 statement, 4 descriptor), and a
 * connection needs an EnvHandle while statements and descriptors need a ConnHandle, so handles
 * must be built in that order. NativeHelper, reached through the static invokeHelper, builds a
 * URLClassLoader from a colon-separated class path.
 */
package SolnoFen;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;

/**
 * Keeps no configuration of its own apart from the logger; the parsed configuration lives in the
 * static InitState.current, so several instances read and replace the same one.
 */
public class OdbcDispatch
{
    /**
     * Native environment used to build environment handles and to wrap raw native addresses as
     * direct ByteBuffers in connExecDirect, bindStmtDirect and fetchScroll.
     */
    private JniEnv jniEnv;
    /**
     * Null until initialize sees a non-empty log file setting, and every logging site checks for
     * null first. The logger belongs to this instance while the parsed configuration is static. A
     * second instance whose initialize receives the already active connection string returns 0
     * early and never gets a logger.
     */
    private Log logger;

    /**
     * Only stores the native environment; the logger stays null and InitState.current is left as
     * it is until initialize runs.
     */
    public OdbcDispatch(JniEnv jniEnv)
    {
        this.jniEnv = jniEnv;
    }

    /*
     * Initializes or updates configurations and/or dynamic libraries.
     */
    public int initialize(
            Object connString)
    {
        // The whole body sits in one Throwable catch, so errors from parsing, logger creation or
        // System.load become -1 instead of escaping to the native caller.
        try
        {
            // initialize or update?
            if (InitState.current != null)
            {
                // Repeating the active connection string returns 0 without reparsing, recreating
                // the logger or reloading the library. A null connString never matches here,
                // because equals with null is false, and it then fails the String check below with
                // -1. The stored value is never null, since only String values get past that check
                // and are stored.
                if (InitState.current.connString.equals(connString))
                    return 0;
            }

            // parse and validate the connection string
            if (!(connString instanceof String))
                return -1;

            // The new configuration is built on the side and published only at the end, so any
            // early return or exception leaves the previous InitState.current in force.
            InitState newConfig = new InitState();
            newConfig.connString = connString;
            // The parser reads the same value that is stored, and that stored value is what the
            // equality check above compares against on the next call.
            ConnStringParser parser = new ConnStringParser((String)newConfig.connString);
            KeyValuePair kvp;

            // Loops until the parser returns null, handing each pair to apply in the order the
            // parser yields it.
            while ((kvp = parser.next()) != null)
            {
                if (!newConfig.apply(
                        kvp.key,
                        kvp.value))
                {
                    // The first pair that apply rejects ends initialization with -1; later pairs
                    // are never read, and nothing has been changed yet, the logger included.
                    return -1;
                }
            }
            // no errors so far, create the log?
            if (!StringUtils.isEmpty(newConfig.logFile))
            {
                // A new logger replaces any earlier one as soon as the settings are valid, which
                // is before the library load below. If that load then fails, this logger stays in
                // place while InitState.current keeps the old configuration. When the log file
                // setting is empty, a logger from an earlier call is kept rather than cleared.
                logger = new FileLogger(
                        newConfig.logFile,
                        newConfig.logLevel,
                        newConfig.logTimeout,
                        newConfig.logBufferSize);
            }
            // any warnings?
            if (newConfig.warnings.length() > 0 && logger != null)
            {
                // Warnings gathered by apply are logged only when a logger exists; without one
                // they are neither logged nor cleared and stay in the configuration that gets
                // published.
                logger.log(
                        5,
                        "",
                        "Initialization Warning. {0}",
                        new String[] {newConfig.warnings.toString()});
                // Clearing after logging keeps the published configuration from carrying text that
                // has already been reported.
                newConfig.warnings.delete(0, newConfig.warnings.length());
            }
            // load the native library
            if (!StringUtils.isEmpty(newConfig.nativeLibrary))
            {
                // System.load expects a full path to a native library. A failure surfaces as an
                // UnsatisfiedLinkError, which the Throwable catch turns into -1, and the new
                // configuration is not published.
                System.load(newConfig.nativeLibrary);
            }
            // everything is good if we got here. print some information before updating the global config
            if (logger != null)
            {
                // Class path entries are logged only when this class was loaded by a
                // URLClassLoader; with any other loader nothing is written here.
                ClassLoader classLoader = OdbcDispatch.class.getClassLoader();
                if (classLoader instanceof URLClassLoader)
                {
                    for (URL url : ((URLClassLoader)classLoader).getURLs())
                        logger.log(
                                5,
                                "",
                                "Class path: " + url.getPath());
                }
            }
            // success, update the global configuration
            InitState.current = newConfig;

            // 0 is returned both for a first initialization and for an update that replaced the
            // previous configuration.
            return 0;
        }
        catch (Throwable e)
        {
            if (logger != null)
            {
                // When no logger exists yet, for example because the failure came before any log
                // file was configured, the error is dropped and only -1 reports it.
                logger.log(
                        5,
                        "",
                        "Initialize odbc core failed. {0}",
                        new String[] {StringUtils.stackTraceOf(e)});
            }
            return -1;
        }
    }

    /*
     * Creates an ODBC connection handle.
     */
    public Object allocConnHandle(
            EnvHandle envHandle)
    {
        // A null environment returns the boxed Integer -2 rather than null, so callers of this
        // Object-returning method must tell an Integer apart from a handle. A non-null environment
        // always passes allocHandle's EnvHandle check.
        if (envHandle == null)
            return -2;

        return allocHandle(
                (short)2,
                envHandle);
    }

    /*
     * Creates an ODBC environment handle.
     */
    public Object allocEnv()
    {
        // An environment needs no parent handle, so null is passed as the input handle.
        return allocHandle(
                (short)1,
                null);
    }

    /*
     * Creates an ODBC handle.
     */
    public Object allocHandle(
            short handleType,
            Handle inputHandle)
    {
        // Failures inside any branch, including those thrown by handle constructors or by
        // allocStmt and allocDescriptor, are logged when a logger exists and reported as null.
        try
        {
            // create the handle
            switch (handleType)
            {
                // Each branch tags the new handle through setHandleInfo with the call name and a
                // handle-type label; freeHandle repeats this tagging, adding the handle name, when
                // it releases the handle.
                case 1:
                {
                    // Environment handles are the only ones built from jniEnv here; the other
                    // three are built from a parent handle.
                    EnvHandle envHandle = new EnvHandle(jniEnv);
                    envHandle.setHandleInfo(
                            9999,
                            "SQLAllocHandle",
                            "handleType: SQL_HANDLE_ENV",
                            new Object[0]);
                    return envHandle;
                }

                case 2:
                {
                    // A wrong or null parent returns null without logging, unlike an unknown
                    // handle type below, which is logged.
                    if (!(inputHandle instanceof EnvHandle))
                        return null;
                    // Connections are constructed directly from their environment, while
                    // statements and descriptors below come from factory methods on the
                    // connection.
                    ConnHandle connHandle = new ConnHandle((EnvHandle)inputHandle);
                    connHandle.setHandleInfo(
                            9999,
                            "SQLAllocHandle",
                            "handleType: SQL_HANDLE_DBC",
                            new Object[0]);
                    return connHandle;
                }

                case 3:
                {
                    if (!(inputHandle instanceof ConnHandle))
                        return null;
                    // The statement is created by the ConnHandle's allocStmt rather than
                    // constructed here, and it is then tagged like the others.
                    StmtHandle stmtHandle = ((ConnHandle)inputHandle).allocStmt();
                    stmtHandle.setHandleInfo(
                            9999,
                            "SQLAllocHandle",
                            "handleType: SQL_HANDLE_STMT",
                            new Object[0]);
                    return stmtHandle;
                }

                case 4:
                {
                    if (!(inputHandle instanceof ConnHandle))
                        return null;
                    // The same ConnHandle check as for statements applies, and a descriptor made
                    // this way is given type 2 by setType before it is tagged.
                    Descriptor descriptor = ((ConnHandle)inputHandle).allocDescriptor();
                    descriptor.setType((short)2);
                    descriptor.setHandleInfo(
                            9999,
                            "SQLAllocHandle",
                            "handleType: SQL_HANDLE_DESC",
                            new Object[0]);
                    return descriptor;
                }

                default:
                    // unsupported handle type
                    if (logger != null)
                    {
                        // handleType 0, 5 or any other value outside 1 to 4 lands here. The value
                        // is logged as text and null is returned, so callers see the same null as
                        // for a bad parent.
                        logger.log(
                                5,
                                "",
                                "Unsupported handleType failed. {0}",
                                new String[] {handleType + ""});
                    }
                    return null;
            }
        }
        catch (Throwable e)
        {
            // report the error
            if (logger != null)
            {
                logger.log(
                        5,
                        "",
                        "SQLAllocHandle failed. {0}",
                        new String[] {StringUtils.stackTraceOf(e)});
            }
            return null;
        }
    }

    /*
     * Creates an ODBC statement handle.
     */
    public Object allocStmtHandle(
            ConnHandle connHandle)
    {
        // Same convention as allocConnHandle: null gives the boxed -2, and a non-null connection
        // always passes allocHandle's ConnHandle check for type 3.
        if (connHandle == null)
            return -2;

        return allocHandle(
                (short)3,
                connHandle);
    }

    /*
     * Binds a parameter.
     */
    public int bindParameter(
            StmtHandle stmtHandle,
            int column,
            short targetType,
            ByteBuffer target,
            long bufferLength,
            ByteBuffer indicator)
    {
        try
        {
            // This is the handle's five-argument bindParameter overload, distinct from the
            // nine-argument one used by the ten-argument bindParameter wrapper further down.
            return stmtHandle.bindParameter(
                    column,
                    targetType,
                    target,
                    bufferLength,
                    indicator);
        }
        catch (Throwable e)
        {
            // If stmtHandle is null, the call above throws NullPointerException and this setError
            // call throws again outside any try, so the exception reaches the caller. The same
            // holds for every wrapper that records errors on a handle it never null-checks.
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds a parameter.
     */
    public int bindParameterTyped(
            StmtHandle stmtHandle,
            int parameterNumber,
            short valueType,
            short dataType,
            long parameterSize,
            short decimalDigits,
            ByteBuffer parameterValuePointer,
            ByteBuffer strLen)
    {
        try
        {
            // Goes through the ten-argument bindParameter wrapper with inputOutputType 1 and
            // bufferLength 0, passing valueType, dataType, parameterSize, decimalDigits and the
            // two buffers in their own positions. That wrapper already catches and records errors,
            // so this catch only sees what escapes it, such as a second failure from setError.
            return bindParameter(
                    stmtHandle,
                    parameterNumber,
                    (short)1,
                    valueType,
                    dataType,
                    parameterSize,
                    decimalDigits,
                    parameterValuePointer,
                    0L,
                    strLen);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Executes a statement.
     */
    public int execute(
            StmtHandle stmtHandle)
    {
        try
        {
            // The handle's own result comes back unchanged; only a thrown Throwable is converted
            // into a general-error code.
            return stmtHandle.execute();
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Moves to the next row in the result set.
     */
    public int fetch(
            StmtHandle stmtHandle)
    {
        try
        {
            // How the end of the rows is signalled is left entirely to StmtHandle.fetch; its code
            // is returned as given.
            return stmtHandle.fetch();
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds application data buffers to columns in the result set.
     */
    public int bindColumn(
            StmtHandle stmtHandle,
            int columnNumber,
            int field,
            ByteBuffer charAttribute,
            short bufferLength,
            ByteBuffer stringLength,
            ByteBuffer numericAttribute,
            int driver)
    {
        try
        {
            // field, the two attribute buffers, bufferLength, stringLength and driver are passed
            // in the same order. setStmtOptionMapped also ends here, after it translates its
            // option into field.
            return stmtHandle.bindColumn(
                    columnNumber,
                    field,
                    charAttribute,
                    bufferLength,
                    stringLength,
                    numericAttribute,
                    driver);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds ARD or APD data.
     */
    public int setDescRecords(
            StmtHandle stmtHandle,
            ByteBuffer catalog,
            short catalogLength,
            ByteBuffer schema,
            short schemaLength,
            ByteBuffer table,
            short tableLength,
            ByteBuffer types,
            short typesLength,
            int driver)
    {
        try
        {
            // The four buffer and length pairs go through in order, each length paired with the
            // buffer just before it, followed by driver.
            return stmtHandle.setDescRecords(
                    catalog,
                    catalogLength,
                    schema,
                    schemaLength,
                    table,
                    tableLength,
                    types,
                    typesLength,
                    driver);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Associates a parameter buffer with a column in the result.
     */
    public int bindConnParameter(
            ConnHandle connHandle,
            ByteBuffer inConnectionString,
            short inLength,
            ByteBuffer outConnectionString,
            short bufferLength,
            ByteBuffer outLengthPtr,
            short completion,
            int driver)
    {
        try
        {
            // Calls the connection's seven-argument bindParameter with the input and output
            // buffers, their lengths, the output-length buffer, completion and driver;
            // bindConnTyped uses a six-argument overload that takes no completion.
            return connHandle.bindParameter(
                    inConnectionString,
                    inLength,
                    outConnectionString,
                    bufferLength,
                    outLengthPtr,
                    completion,
                    driver);
        }
        catch (Throwable e)
        {
            // Errors here are recorded on the connection rather than on any statement.
            return connHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Copies descriptor information from one descriptor handle to another.
     */
    public int copyDescriptor(
            Descriptor sourceDesc,
            Descriptor targetDesc)
    {
        try
        {
            // The source descriptor performs the copy into targetDesc, so the source is the handle
            // that reports the outcome.
            return sourceDesc.copyDescriptor(targetDesc);
        }
        catch (Throwable e)
        {
            // Even when the failure concerns targetDesc, the general error is recorded on
            // sourceDesc.
            return sourceDesc.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds a prepared IPD or IRD.
     */
    public int bindDescParameter(
            StmtHandle stmtHandle,
            int column,
            ByteBuffer name,
            short bufferLength,
            ByteBuffer nameLength,
            ByteBuffer dataType,
            ByteBuffer columnSize,
            ByteBuffer decimalDigits,
            ByteBuffer nullable,
            int driver)
    {
        try
        {
            // column, the name buffer with bufferLength and nameLength, then the four output
            // buffers and driver are forwarded in that order.
            return stmtHandle.bindDescParameter(
                    column,
                    name,
                    bufferLength,
                    nameLength,
                    dataType,
                    columnSize,
                    decimalDigits,
                    nullable,
                    driver);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Disconnects the connection.
     */
    public int fetchConnAttr(
            ConnHandle connHandle)
    {
        try
        {
            // The call made is disconnect on the connection; finish on a connection is called only
            // by freeHandle, reached through connectAttr.
            return connHandle.disconnect();
        }
        catch (Throwable e)
        {
            return connHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets the value of environment or connection attributes.
     */
    public int setHandleAttr(
            short handleType,
            Handle handle,
            short completionType)
    {
        // Only environment (1) and connection (2) handles are accepted. Any other type returns -1
        // before the handle is looked at, even when handle is null.
        switch (handleType)
        {
            case 1:
                // A handle whose runtime class does not match the requested type, null included,
                // returns -2 without any error being recorded on it.
                if (!(handle instanceof EnvHandle))
                    return -2;
                // The try starts after the type check, so setError is only ever reached on a
                // handle already known to be non-null.
                try
                {
                    return ((EnvHandle)handle).setAttribute(completionType);
                }
                catch (Throwable e)
                {
                    return handle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
                }

            case 2:
                if (!(handle instanceof ConnHandle))
                    return -2;

                try
                {
                    // The same completionType value is passed to the connection; how it is read is
                    // up to each handle class's setAttribute.
                    return ((ConnHandle)handle).setAttribute(completionType);
                }
                catch (Throwable e)
                {
                    return handle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
                }

            default:
                return -1;
        }
    }

    /*
     * Fetches data from the most specific of the given handles.
     */
    public int getEnvData(
            EnvHandle envHandle,
            ConnHandle connHandle,
            StmtHandle stmtHandle,
            ByteBuffer sqlState,
            ByteBuffer nativeError,
            ByteBuffer message,
            short bufferLength,
            ByteBuffer textLength,
            int driver)
    {
        // the first non-null handle, from statement to environment, takes the call
        if (stmtHandle != null)
        {
            // Once a handle is chosen its result is final: a failure on the statement does not
            // fall back to the connection or the environment.
            try
            {
                return stmtHandle.getData(
                        sqlState,
                        nativeError,
                        message,
                        bufferLength,
                        textLength,
                        driver);
            }
            catch (Throwable e)
            {
                return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
            }
        }

        // Consulted only when stmtHandle is null.
        if (connHandle != null)
        {
            try
            {
                return connHandle.getData(
                        sqlState,
                        nativeError,
                        message,
                        bufferLength,
                        textLength,
                        driver);
            }
            catch (Throwable e)
            {
                return connHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
            }
        }

        if (envHandle != null)
        {
            try
            {
                return envHandle.getData(
                        sqlState,
                        nativeError,
                        message,
                        bufferLength,
                        textLength,
                        driver);
            }
            catch (Throwable e)
            {
                return envHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
            }
        }

        // When all three handles are null, -1 is returned and there is no handle on which to
        // record an error.
        return -1;
    }

    /*
     * Handles extended statement options.
     */
    public int getStmtData(
            StmtHandle stmtHandle,
            ByteBuffer handle,
            int diagIdentifier,
            int diagInfoPtr)
    {
        try
        {
            // handle is a buffer, while diagIdentifier and diagInfoPtr are plain ints, passed in
            // that order.
            return stmtHandle.getStmtData(
                    handle,
                    diagIdentifier,
                    diagInfoPtr);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Returns the number of rows affected by an UPDATE, INSERT, or DELETE statement.
     */
    public int rowCount(
            StmtHandle stmtHandle)
    {
        try
        {
            // Both the row count and, after a thrown error, setError's code come back through this
            // single int.
            return stmtHandle.rowCount();
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Reports the number of columns in the result set.
     */
    public int colCount(
            StmtHandle stmtHandle)
    {
        try
        {
            return stmtHandle.colCount();
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets options that affect statement processing.
     */
    public int setStmtAttr(
            StmtHandle stmtHandle,
            short attribute,
            long value)
    {
        try
        {
            // attribute and value go to the handle exactly as given; no range check happens here.
            return stmtHandle.setStmtAttr(
                    attribute,
                    value);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Frees a connection handle.
     */
    public int connectAttr(
            ConnHandle connHandle)
    {
        // Releases through freeHandle type 2, so the connection is tagged, finish is called and
        // finish's own result is returned.
        return freeHandle(
                (short)2,
                connHandle);
    }

    /*
     * Frees an environment handle.
     */
    public int freeEnv(
            EnvHandle envHandle)
    {
        // Goes through freeHandle type 1, which returns 0 once finish completes without throwing.
        return freeHandle(
                (short)1,
                envHandle);
    }

    /*
     * Frees a handle.
     */
    public int freeHandle(
            short handleType,
            Handle handle)
    {
        // Unlike the other dispatch methods, failures here are only logged, never recorded on the
        // handle, and they come back as -1.
        try
        {
            // A null handle fails every instanceof check and returns -2; a type outside 1 to 4
            // returns -1.
            switch (handleType)
            {
                case 1:
                {
                    if (!(handle instanceof EnvHandle))
                        return -2;
                    EnvHandle envHandle = (EnvHandle)handle;
                    // Each case records the release with setHandleInfo, including the handle name,
                    // before finish runs.
                    envHandle.setHandleInfo(
                            9999,
                            "SQLFreeHandle",
                            "handleType: SQL_HANDLE_ENV, {0}",
                            new Object[] {envHandle.getHandleName()});
                    envHandle.finish();
                    // Environment, statement and descriptor releases report 0 once finish returns;
                    // only the connection case passes finish's value on.
                    return 0;
                }

                case 2:
                {
                    if (!(handle instanceof ConnHandle))
                        return -2;
                    ConnHandle connHandle = (ConnHandle)handle;
                    connHandle.setHandleInfo(
                            9999,
                            "SQLFreeHandle",
                            "handleType: SQL_HANDLE_DBC, {0}",
                            new Object[] {connHandle.getHandleName()});
                    // Returning finish's result lets a connection report a failed release, which
                    // the other three handle types cannot do through this method.
                    return connHandle.finish();
                }

                case 3:
                {
                    if (!(handle instanceof StmtHandle))
                        return -2;
                    StmtHandle stmtHandle = (StmtHandle)handle;
                    stmtHandle.setHandleInfo(
                            9999,
                            "SQLFreeHandle",
                            "handleType: SQL_HANDLE_STMT, {0}",
                            new Object[] {stmtHandle.getHandleName()});
                    stmtHandle.finish();
                    return 0;
                }

                case 4:
                {
                    if (!(handle instanceof Descriptor))
                        return -2;
                    Descriptor descriptor = (Descriptor)handle;
                    descriptor.setHandleInfo(
                            9999,
                            "SQLFreeHandle",
                            "handleType: SQL_HANDLE_DESC, {0}",
                            new Object[] {descriptor.getHandleName()});
                    descriptor.finish();
                    return 0;
                }

                default:
                    return -1;
            }
        }
        catch (Throwable e)
        {
            if (logger != null)
            {
                // The stack trace is logged only when a logger exists; otherwise -1 is the only
                // sign of the failure.
                logger.log(
                        5,
                        "",
                        "Initialize odbc core failed. {0}",
                        new String[] {StringUtils.stackTraceOf(e)});
            }
            return -1;
        }
    }

    /*
     * Sets an option value associated with the StmtHandle; option 1 frees the handle.
     */
    public int setStmtOption(
            StmtHandle stmtHandle,
            int identifier)
    {
        // Identifier 1 goes to freeHandle type 3 and releases the statement; every other
        // identifier, 0 and negatives included, goes to setOption.
        if (identifier == 1)
        {
            // freeHandle catches and logs its own failures, so this path never calls setError on
            // the statement, and a null statement gives -2.
            return freeHandle(
                    (short)3,
                    stmtHandle);
        }
        else
        {
            try
            {
                // Errors on this path are recorded on the statement, as in the other wrappers.
                return stmtHandle.setOption(identifier);
            }
            catch (Throwable e)
            {
                return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
            }
        }
    }

    /*
     * Returns information about a data source.
     */
    public int getConnData(
            ConnHandle connHandle,
            int infoType,
            ByteBuffer infoValuePointer,
            int bufferLength,
            ByteBuffer stringLength,
            int driver)
    {
        try
        {
            // infoType, the value buffer, bufferLength, the length buffer and driver go straight
            // to the connection.
            return connHandle.getConnData(
                    infoType,
                    infoValuePointer,
                    bufferLength,
                    stringLength,
                    driver);
        }
        catch (Throwable e)
        {
            return connHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Overload helper for SQLConnection getConnData.
     */
    public int getConnData(
            ConnHandle connHandle,
            int infoType,
            ByteBuffer infoValuePointer,
            int driver)
    {
        try
        {
            // This short form fills in bufferLength -1 and a null length buffer, so the handle's
            // getConnData receives -1 and null for those two.
            return connHandle.getConnData(
                    infoType,
                    infoValuePointer,
                    -1,
                    null,
                    driver);
        }
        catch (Throwable e)
        {
            return connHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Helper for binding a parameter into an SQLStatement object.
     */
    public int bindStrParameter(
            StmtHandle stmtHandle,
            ByteBuffer name,
            short bufferLength,
            ByteBuffer nameLength,
            int driver)
    {
        try
        {
            // Five-argument form: the name buffer, its buffer length, the buffer that receives the
            // name length, and driver. The four-argument overload further down takes a short
            // nameLength instead of that buffer.
            return stmtHandle.bindStrParameter(
                    name,
                    bufferLength,
                    nameLength,
                    driver);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets a numeric attribute.
     */
    public int setStmtNumAttr(
            StmtHandle stmtHandle,
            int column,
            short targetType,
            long dataAddress,
            long bufferLength,
            long indicatorAddress)
    {
        try
        {
            // dataAddress and indicatorAddress are raw native addresses passed as longs; no
            // ByteBuffer is built for them here, unlike in connExecDirect and bindStmtDirect.
            return stmtHandle.setStmtNumAttr(
                    column,
                    targetType,
                    dataAddress,
                    bufferLength,
                    indicatorAddress);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets the value of a single field of a descriptor record.
     */
    public int setDescField(
            Descriptor descHandle,
            short RecNumber,
            short FieldIdentifier,
            ByteBuffer ValuePointer,
            int BufferLength,
            ByteBuffer OctetLengthPointer,
            int implParamDescType)
    {
        try
        {
            // The call made is getDescField on the descriptor, with all six arguments in their
            // given order.
            return descHandle.getDescField(
                    RecNumber,
                    FieldIdentifier,
                    ValuePointer,
                    BufferLength,
                    OctetLengthPointer,
                    implParamDescType);
        }
        catch (Throwable e)
        {
            return descHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Returns the fields of a single descriptor record.
     */
    public int setDescRec(
            Descriptor descHandle,
            short RecNumber,
            ByteBuffer Name,
            short BufferLength,
            ByteBuffer StringLength,
            ByteBuffer Type,
            ByteBuffer SubType,
            ByteBuffer Length,
            ByteBuffer Precision,
            ByteBuffer Scale,
            ByteBuffer Nullable,
            int vectorLen)
    {
        try
        {
            // Forwards to the descriptor's getDescRec with the record number, the name buffer and
            // its two lengths, the six output buffers and vectorLen, in that order.
            return descHandle.getDescRec(
                    RecNumber,
                    Name,
                    BufferLength,
                    StringLength,
                    Type,
                    SubType,
                    Length,
                    Precision,
                    Scale,
                    Nullable,
                    vectorLen);
        }
        catch (Throwable e)
        {
            return descHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Forwards a field request to a handle.
     */
    public int setHandleField(
            short handleType,
            Handle handle,
            short recordNumber,
            short diagIdentifier,
            ByteBuffer diagInfo,
            short bufferLength,
            ByteBuffer stringLength,
            int driver)
    {
        // This overload is chosen when the fourth argument is a short diagnostic identifier; the
        // one below is chosen when it is a ByteBuffer for the state.
        try
        {
            // handleType is not used. Dispatch depends only on the runtime type of
            // handle.
            return handle.setField(
                    recordNumber,
                    diagIdentifier,
                    diagInfo,
                    bufferLength,
                    stringLength,
                    driver);
        }
        catch (Throwable e)
        {
            return handle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Forwards a record request to a handle.
     */
    public int setHandleField(
            short handleType,
            Handle handle,
            short recordNumber,
            ByteBuffer sqlState,
            ByteBuffer nativeError,
            ByteBuffer message,
            short bufferLength,
            ByteBuffer textLength,
            int driver)
    {
        // Same routing as the overload above, but with state, native error and message buffers, so
        // which setField runs depends on both the handle's class and this argument list.
        try
        {
            // handleType is not used. Dispatch depends only on the runtime type of
            // handle.
            return handle.setField(
                    recordNumber,
                    sqlState,
                    nativeError,
                    message,
                    bufferLength,
                    textLength,
                    driver);
        }
        catch (Throwable e)
        {
            return handle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets a field in an EnvHandle object.
     */
    public int setEnvField(
            EnvHandle envHandle,
            int attribute,
            ByteBuffer value,
            int bufferLength,
            ByteBuffer stringLength)
    {
        // The null check comes before the try, so a missing environment returns -1 instead of
        // failing again inside the catch's setError; setConnField guards the same way.
        if (envHandle == null)
            return -1;

        try
        {
            return envHandle.setField(
                    attribute,
                    value,
                    bufferLength,
                    stringLength);
        }
        catch (Throwable e)
        {
            return envHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets a field in an ConnHandle object.
     */
    public int setConnField(
            ConnHandle connHandle,
            int attribute,
            ByteBuffer value,
            short bufferLength,
            ByteBuffer stringLength,
            int driver)
    {
        if (connHandle == null)
            return -1;

        try
        {
            return connHandle.setField(
                    attribute,
                    value,
                    bufferLength,
                    stringLength,
                    driver);
        }
        catch (Throwable e)
        {
            return connHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets a field in an StmtHandle object.
     */
    public int setStmtField(
            StmtHandle stmtHandle,
            int attribute,
            ByteBuffer value,
            int bufferLength,
            ByteBuffer stringLength,
            int driver)
    {
        try
        {
            // attribute, value, bufferLength, stringLength and driver go to the handle's
            // five-argument setField; unlike the environment and connection variants, the
            // statement is not null-checked first.
            return stmtHandle.setField(attribute, value, bufferLength, stringLength, driver);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets a field in an StmtHandle object without extra buffers.
     */
    public int setStmtField(
            StmtHandle stmtHandle,
            int attribute,
            ByteBuffer value)
    {
        // Defaults bufferLength to 0, stringLength to null and driver to 0. Errors are handled
        // inside the full overload, so this method needs no try of its own.
        return setStmtField(
                stmtHandle,
                attribute,
                value,
                0,
                null,
                0);
    }

    /*
     * Sets a field in an StmtHandle object.
     */
    public int setStmtField(
            StmtHandle stmtHandle,
            short attribute,
            int value)
    {
        try
        {
            // Chosen when attribute is a short and value an int; an int attribute with a
            // ByteBuffer value selects the overloads above instead.
            return stmtHandle.setField(
                    attribute,
                    value);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets a field in an StmtHandle object from a buffer.
     */
    public int setStmtField(
            StmtHandle stmtHandle,
            ByteBuffer cursorName)
    {
        try
        {
            // The single buffer is handed to the handle's one-argument setField.
            return stmtHandle.setField(cursorName);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Prepares a statement.
     */
    public int prepareStmt(
            StmtHandle stmtHandle,
            ByteBuffer statementText)
    {
        try
        {
            // The statement text buffer goes to prepare without a separate length; any length
            // handling happens in the handle.
            return stmtHandle.prepare(statementText);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Returns the description of a parameter marker associated with a prepared SQL statement.
     */
    public int describeStmt(
            StmtHandle stmtHandle,
            ByteBuffer parameterNumber,
            int dataType,
            int decimalDigits)
    {
        try
        {
            // parameterNumber is a buffer while dataType and decimalDigits are ints, forwarded to
            // describe in that order.
            return stmtHandle.describe(
                    parameterNumber,
                    dataType,
                    decimalDigits);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Executes a preparable statement.
     */
    public int executeDirect(
            StmtHandle stmtHandle,
            ByteBuffer statementText,
            long textLength)
    {
        try
        {
            // The text buffer and its long length go to executeDirect; executeDirectWith below
            // passes the buffer alone.
            return stmtHandle.executeDirect(
                    statementText,
                    textLength);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Executes a preparable statement.
     */
    public int executeDirectWith(
            StmtHandle stmtHandle,
            ByteBuffer statementText)
    {
        try
        {
            return stmtHandle.executeDirectWith(statementText);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds parameter data to an argument buffer.
     */
    public int connExec(
            ConnHandle connHandle,
            int attribute,
            ByteBuffer value,
            int stringLength,
            int driver)
    {
        try
        {
            // attribute, value, stringLength and driver are passed in order; connExecDirect
            // reaches the connection through this method too.
            return connHandle.exec(
                    attribute,
                    value,
                    stringLength,
                    driver);
        }
        catch (Throwable e)
        {
            return connHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Calls connExec with a direct buffer over the given native address.
     */
    public int connExecDirect(
            ConnHandle conn,
            int attribute,
            long valueAddress,
            int driver)
    {
        // valueAddress is a native address wrapped by jniEnv.NewDirectByteBuffer. 256 is passed as
        // connExec's stringLength. The buffer is created before
        // connExec's try block runs, so a failure in NewDirectByteBuffer propagates to the caller
        // instead of being recorded on the handle.
        return connExec(
                conn,
                attribute,
                jniEnv.NewDirectByteBuffer(valueAddress),
                256,
                driver);
    }

    /**
     * Binds a string parameter to a statement.
     */
    public int bindStrParameter(
            StmtHandle stmtHandle,
            ByteBuffer name,
            short nameLength,
            int driver)
    {
        try
        {
            // Four-argument form taking nameLength as a short; it maps to the handle's
            // three-argument bindStrParameter rather than the four-argument one used above.
            return stmtHandle.bindStrParameter(
                    name,
                    nameLength,
                    driver);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets a single field of a descriptor record of a given descriptor handle.
     */
    public int setDescFieldShort(
            Descriptor descHandle,
            short recNumber,
            short fieldIdentifier,
            ByteBuffer value,
            int bufferLength,
            int driver)
    {
        try
        {
            // The descriptor's setDescField receives the record number, the field identifier, the
            // value buffer, its length and driver.
            return descHandle.setDescField(
                    recNumber,
                    fieldIdentifier,
                    value,
                    bufferLength,
                    driver);
        }
        catch (Throwable e)
        {
            return descHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets descriptor fields for a single numeric descriptor record.
     */
    public int setDescRecShort(
            Descriptor descHandle,
            short recNumber,
            short type,
            short subType,
            long length,
            short precision,
            short scale,
            ByteBuffer data,
            ByteBuffer stringLength,
            ByteBuffer indicatorValue)
    {
        try
        {
            // type, subType, length, precision and scale are plain values, while data,
            // stringLength and indicatorValue are buffers, all passed to setDescRec in that order.
            return descHandle.setDescRec(
                    recNumber,
                    type,
                    subType,
                    length,
                    precision,
                    scale,
                    data,
                    stringLength,
                    indicatorValue);
        }
        catch (Throwable e)
        {
            return descHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds a parameter in an EnvHandle object.
     */
    public int bindParameterEx(
            EnvHandle envHandle,
            int attribute,
            ByteBuffer value,
            int stringLength)
    {
        try
        {
            // attribute, value and stringLength go to the environment's bindParameter, and errors
            // are recorded on the environment.
            return envHandle.bindParameter(
                    attribute,
                    value,
                    stringLength);
        }
        catch (Throwable e)
        {
            return envHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds parameters in an SQLStatement object.
     */
    public int bindStmtParameterByType(
            StmtHandle stmtHandle,
            int parameterIndex,
            short type,
            short length,
            long indicator,
            short val,
            ByteBuffer cursor,
            ByteBuffer encryptedCursor)
    {
        // Goes through the ten-argument bindParameter with inputOutputType 2 and bufferLength -1.
        // By position, type becomes valueType, length becomes dataType, indicator becomes
        // parameterSize, val becomes decimalDigits, cursor the value buffer and encryptedCursor
        // the length buffer. For example, length 12 and indicator 100 reach the handle as dataType
        // 12 and parameterSize 100.
        return bindParameter(
                stmtHandle,
                parameterIndex,
                (short)2,
                type,
                length,
                indicator,
                val,
                cursor,
                -1L,
                encryptedCursor);
    }

    /*
     * Binds numeric parameters in a statement.
     */
    public int bindStmtNumParameter(
            StmtHandle stmtHandle,
            int attribute,
            ByteBuffer value,
            int stringLength,
            int driver)
    {
        try
        {
            // Also the target of bindStmtDirect, and fetchScroll calls the same handle method
            // twice, with attributes 22 and 21.
            return stmtHandle.bindNumParameter(
                    attribute,
                    value,
                    stringLength,
                    driver);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Calls bindStmtNumParameter with a direct buffer over the given native address.
     */
    public int bindStmtDirect(
            StmtHandle stmtHandle,
            int attribute,
            long valueAddress)
    {
        // valueAddress is a native address wrapped by jniEnv.NewDirectByteBuffer, and both
        // stringLength and driver are passed as 0. The buffer is built outside bindStmtNumParameter's
        // try block, so an exception from NewDirectByteBuffer reaches the caller.
        return bindStmtNumParameter(
                stmtHandle,
                attribute,
                jniEnv.NewDirectByteBuffer(valueAddress),
                0,
                0);
    }

    /*
     * Binds typed parameters in a statement.
     */
    public int bindStmtTyped(
            StmtHandle stmtHandle,
            int state,
            ByteBuffer buffer,
            short upperLimit,
            ByteBuffer cursor,
            short position,
            ByteBuffer encodedData,
            short encodingScheme,
            int additionalByte1,
            int additionalByte2,
            int additionalByte3)
    {
        try
        {
            // All ten remaining arguments go to bindTypedParameter in order, starting with the int
            // state; bindStmtTypedTwo below omits state and so selects a nine-argument overload.
            return stmtHandle.bindTypedParameter(
                    state,
                    buffer,
                    upperLimit,
                    cursor,
                    position,
                    encodedData,
                    encodingScheme,
                    additionalByte1,
                    additionalByte2,
                    additionalByte3);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds typed parameters in a statement.
     */
    public int bindStmtTypedTwo(
            StmtHandle stmtHandle,
            ByteBuffer buffer,
            short val,
            ByteBuffer cursor,
            short val1,
            ByteBuffer encodedData,
            short encodingScheme,
            int additionalByte1,
            int additionalByte2,
            int additionalByte3)
    {
        try
        {
            return stmtHandle.bindTypedParameter(
                    buffer,
                    val,
                    cursor,
                    val1,
                    encodedData,
                    encodingScheme,
                    additionalByte1,
                    additionalByte2,
                    additionalByte3);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * A helper method to bind described values in a statement.
     */
    public int bindStmtDescribed(
            StmtHandle stmtHandle,
            ByteBuffer catalog,
            short catalogLength,
            ByteBuffer schema,
            short schemaLength,
            ByteBuffer table,
            short tableLength,
            ByteBuffer column,
            short columnLength,
            int driver)
    {
        try
        {
            // The four name buffers and their lengths, then driver, are passed in order.
            return stmtHandle.bindDescribed(
                    catalog,
                    catalogLength,
                    schema,
                    schemaLength,
                    table,
                    tableLength,
                    column,
                    columnLength,
                    driver);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets an attribute on the environment handle, or else on the connection handle.
     */
    public int setDescPair(
            EnvHandle envHandle,
            ConnHandle connHandle,
            int completionType)
    {
        // The environment handle takes precedence when both handles are given. completionType is
        // narrowed to short, which keeps only its low 16 bits: 65537 becomes 1 and 40000 becomes
        // -25536. With neither handle, -2 is returned.
        if (envHandle != null)
        {
            return setHandleAttr(
                    (short)1,
                    envHandle,
                    (short)completionType);
        }

        if (connHandle != null)
        {
            // Reached only when envHandle is null; because the parameter is a ConnHandle,
            // setHandleAttr's type 2 check passes for any non-null value.
            return setHandleAttr(
                    (short)2,
                    connHandle,
                    (short)completionType);
        }

        return -2;
    }

    /*
     * Binds a parameter.
     */
    public int bindConnTyped(
            ConnHandle connHandle,
            ByteBuffer inConnectionString,
            short inLength,
            ByteBuffer outConnectionString,
            short bufferLength,
            ByteBuffer outLengthPtr,
            int driver)
    {
        try
        {
            return connHandle.bindParameter(
                    inConnectionString,
                    inLength,
                    outConnectionString,
                    bufferLength,
                    outLengthPtr,
                    driver);
        }
        catch (Throwable e)
        {
            return connHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets a short option on a statement.
     */
    public int setStmtShort(
            StmtHandle stmtHandle,
            short option)
    {
        try
        {
            return stmtHandle.setShort(option);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Translates the option identifier, then forwards to bindColumn.
     */
    public int setStmtOptionMapped(
            StmtHandle stmtHandle,
            int columnNumber,
            int option,
            ByteBuffer charAttribute,
            short bufferLength,
            ByteBuffer stringLength,
            ByteBuffer numericAttribute,
            int driver)
    {
        // Options 0 to 5 and 7 are translated: 0 to 1001, 1 to 1011, 2 to 1002, 3 to 1013, 4 to
        // 1005, 5 to 1006 and 7 to 1008. Options 6 and 8 to 18 are set to their own value, and
        // anything else, such as -1 or 19, falls to default unchanged, so only those seven inputs
        // differ from what the caller passed.
        switch (option)
        {
            case 0:
                option = 1001;
                break;

            case 1:
                option = 1011;
                break;

            case 2:
                option = 1002;
                break;

            case 3:
                option = 1013;
                break;

            case 4:
                option = 1005;
                break;

            case 5:
                option = 1006;
                break;

            // The identity assignments from here through 18 have the same effect as the default
            // branch; they only list those values explicitly.
            case 6:
                option = 6;
                break;

            case 7:
                option = 1008;
                break;

            case 8:
                option = 8;
                break;

            case 9:
                option = 9;
                break;

            case 10:
                option = 10;
                break;

            case 11:
                option = 11;
                break;

            case 12:
                option = 12;
                break;

            case 13:
                option = 13;
                break;

            case 14:
                option = 14;
                break;

            case 15:
                option = 15;
                break;

            case 16:
                option = 16;
                break;

            case 17:
                option = 17;
                break;

            case 18:
                option = 18;
                break;

            default:
                break;
        }
        // The mapped option is forwarded as bindColumn's field.
        return bindColumn(
                stmtHandle,
                columnNumber,
                option,
                charAttribute,
                bufferLength,
                stringLength,
                numericAttribute,
                driver);
    }

    /*
     * Binds parameters in a statement.
     */
    public int bindStmtLongTwo(
            StmtHandle stmtHandle,
            ByteBuffer catalog,
            short catalogLength,
            ByteBuffer schema,
            short schemaLength,
            ByteBuffer procedure,
            short procedureLength,
            ByteBuffer column,
            short columnLength,
            int driver)
    {
        try
        {
            // This is the four-pair form of bindLongParameter: catalog, schema, procedure and
            // column, each with its length, then driver. bindStmtLong further down calls a
            // six-pair overload.
            return stmtHandle.bindLongParameter(
                    catalog,
                    catalogLength,
                    schema,
                    schemaLength,
                    procedure,
                    procedureLength,
                    column,
                    columnLength,
                    driver);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds buffers in a statement.
     */
    public int bindStmtObjects(
            StmtHandle stmtHandle,
            int number,
            ByteBuffer type,
            ByteBuffer size,
            ByteBuffer digits,
            ByteBuffer nullable)
    {
        try
        {
            // number and the four output buffers go to bindObjects in order.
            return stmtHandle.bindObjects(
                    number,
                    type,
                    size,
                    digits,
                    nullable);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds parameters in a statement.
     */
    public int bindStmtLongPair(
            StmtHandle stmtHandle,
            int orientation,
            long offset,
            ByteBuffer rowCount,
            ByteBuffer rowStatus)
    {
        try
        {
            // orientation and offset are values and rowCount and rowStatus are buffers, passed to
            // bindLongPair in that order.
            return stmtHandle.bindLongPair(
                    orientation,
                    offset,
                    rowCount,
                    rowStatus);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds parameters in a statement.
     */
    public int bindStmtLong(
            StmtHandle stmtHandle,
            ByteBuffer pkCatalog,
            short pkCatalogLength,
            ByteBuffer pkSchema,
            short pkSchemaLength,
            ByteBuffer pkTable,
            short pkTableLength,
            ByteBuffer fkCatalog,
            short fkCatalogLength,
            ByteBuffer fkSchema,
            short fkSchemaLength,
            ByteBuffer fkTable,
            short fkTableLength,
            int driver)
    {
        try
        {
            // The primary-key catalog, schema and table come first, then the foreign-key ones,
            // each followed by its length, with driver last; this order must match the six-pair
            // bindLongParameter overload.
            return stmtHandle.bindLongParameter(
                    pkCatalog,
                    pkCatalogLength,
                    pkSchema,
                    pkSchemaLength,
                    pkTable,
                    pkTableLength,
                    fkCatalog,
                    fkCatalogLength,
                    fkSchema,
                    fkSchemaLength,
                    fkTable,
                    fkTableLength,
                    driver);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Retrieves the next rowset in a result set.
     */
    public int nextResult(
            StmtHandle stmtHandle)
    {
        try
        {
            // Whatever the handle reports about further results is passed back unchanged.
            return stmtHandle.nextResult();
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets the value of binary or non-parameter properties.
     */
    public int setConnPairs(
            ConnHandle connHandle,
            ByteBuffer inStatementText,
            int inLength,
            ByteBuffer outStatementText,
            int bufferLength,
            ByteBuffer outLengthPtr,
            int driver)
    {
        try
        {
            // The input text with an int length, the output buffer with an int capacity, the
            // output-length buffer and driver go to setPairs.
            return connHandle.setPairs(
                    inStatementText,
                    inLength,
                    outStatementText,
                    bufferLength,
                    outLengthPtr,
                    driver);
        }
        catch (Throwable e)
        {
            return connHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Retrieves data for multiple rows from a result set.
     */
    public int fetchRows(
            StmtHandle stmtHandle,
            ByteBuffer offset)
    {
        try
        {
            // The offset buffer is passed whole to fetchRows.
            return stmtHandle.fetchRows(offset);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Tries option 22 with a buffer over the given address, then option 21 with the given buffer.
     */
    public int fetchScroll(
            StmtHandle stmtHandle,
            long fetchOrientation,
            ByteBuffer offset)
    {
        // first as a direct byte buffer
        try
        {
            // fetchOrientation is treated as a native address and wrapped with NewDirectByteBuffer
            // inside this try, so a failure while wrapping is recorded on the statement, unlike in
            // connExecDirect.
            int result;
            if ((result = stmtHandle.bindNumParameter(
                    22,
                    jniEnv.NewDirectByteBuffer(fetchOrientation),
                    0,
                    0)) > 0)
            {
                // A positive result from the attribute-22 call is returned at once and the second
                // call is skipped; 0 or a negative value falls through.
                return result;
            }
        }
        catch (Throwable e)
        {
            // Errors from the first call end the method here, and the offset buffer is then never
            // passed on.
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
        // then with the given buffer
        try
        {
            int result;
            // The given offset buffer is bound under attribute 21, with 0 for both the length and
            // the driver.
            if ((result = stmtHandle.bindNumParameter(
                    21,
                    offset,
                    0,
                    0)) <= 0)
            {
                // Any result of 0 or below is reported as 0. For example, if the first call
                // returns 0 and this one returns -1, the method returns 0; if this one returns 3,
                // 3 is returned.
                return 0;
            }
            return result;
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds parameters in a statement.
     */
    public int bindStmtShort(
            StmtHandle stmtHandle,
            ByteBuffer buffer,
            short val,
            ByteBuffer cursor,
            short val1,
            ByteBuffer encodedData,
            short cipherType,
            int secByte)
    {
        try
        {
            // The seven values go to bindShortParameter in order, with cipherType and secByte
            // last.
            return stmtHandle.bindShortParameter(
                    buffer,
                    val,
                    cursor,
                    val1,
                    encodedData,
                    cipherType,
                    secByte);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets or resets several descriptor record fields.
     */
    public int setDescShortFields(
            StmtHandle stmtHandle,
            ByteBuffer buffer,
            short buffer2,
            ByteBuffer buffer3,
            short buffer4,
            ByteBuffer buffer5,
            short padBytes,
            ByteBuffer buffer6,
            short rawBytes,
            int numExtra)
    {
        try
        {
            // The four buffer and short pairs, then numExtra, go to setDescFields in order.
            return stmtHandle.setDescFields(
                    buffer,
                    buffer2,
                    buffer3,
                    buffer4,
                    buffer5,
                    padBytes,
                    buffer6,
                    rawBytes,
                    numExtra);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds parameters in a statement.
     */
    public int bindStmtShortTwo(
            StmtHandle stmtHandle,
            ByteBuffer catalog,
            short catalogLength,
            ByteBuffer schema,
            short schemaLength,
            ByteBuffer table,
            short tableLength,
            int driver)
    {
        try
        {
            // The catalog, schema and table buffers with their lengths, then driver, go to
            // bindNamedParameter.
            return stmtHandle.bindNamedParameter(
                    catalog,
                    catalogLength,
                    schema,
                    schemaLength,
                    table,
                    tableLength,
                    driver);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets the cursor position in the rowset.
     */
    public int setPosition(
            StmtHandle stmtHandle,
            long rowNumber,
            int operation,
            int lockType)
    {
        try
        {
            // rowNumber as a long, then operation and lockType, are forwarded to setPosition.
            return stmtHandle.setPosition(
                    rowNumber,
                    operation,
                    lockType);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds parameters in a statement.
     */
    public int bindStmtSmall(
            StmtHandle stmtHandle,
            ByteBuffer catalog,
            short catalogLength,
            ByteBuffer schema,
            short schemaLength,
            ByteBuffer procedure,
            short procedureLength,
            int driver)
    {
        try
        {
            // The catalog, schema and procedure buffers with their lengths go to
            // bindSmallParameter; bindStmtLongTwo sends the same three plus a column to
            // bindLongParameter.
            return stmtHandle.bindSmallParameter(
                    catalog,
                    catalogLength,
                    schema,
                    schemaLength,
                    procedure,
                    procedureLength,
                    driver);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Binds a parameter.
     */
    public int bindParameter(
            StmtHandle stmtHandle,
            int parameterNumber,
            short inputOutputType,
            short valueType,
            short dataType,
            long parameterSize,
            short decimalDigits,
            ByteBuffer parameterValuePointer,
            long bufferLength,
            ByteBuffer strLen)
    {
        try
        {
            // Shared target of bindParameterTyped and bindStmtParameterByType. All nine values
            // after the handle reach the handle's nine-argument bindParameter in this order, so
            // any new caller must supply inputOutputType and bufferLength itself.
            return stmtHandle.bindParameter(
                    parameterNumber,
                    inputOutputType,
                    valueType,
                    dataType,
                    parameterSize,
                    decimalDigits,
                    parameterValuePointer,
                    bufferLength,
                    strLen);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Forwards a connect request to the connection handle.
     */
    public int connect(
            ConnHandle connHandle,
            Object source,
            ByteBuffer server,
            short serverLength,
            ByteBuffer user,
            short userLength,
            ByteBuffer password,
            int passwordLength,
            int option)
    {
        try
        {
            // source is passed as a plain Object, while server, user and password are buffers with
            // lengths; passwordLength is an int, whereas the other two lengths are shorts.
            return connHandle.connect(
                    source,
                    server,
                    serverLength,
                    user,
                    userLength,
                    password,
                    passwordLength,
                    option);
        }
        catch (Throwable e)
        {
            return connHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Sets a long value on a statement.
     */
    public int setStmtLong(
            StmtHandle stmtHandle,
            int setId,
            long roleType,
            int particleType)
    {
        try
        {
            // A fourth argument of 0 is always appended, so the handle's four-argument setLong is
            // what runs.
            return stmtHandle.setLong(
                    setId,
                    roleType,
                    particleType,
                    0);
        }
        catch (Throwable e)
        {
            return stmtHandle.setError(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.stackTraceOf(e)));
        }
    }

    /*
     * Not supported; always returns 0.
     */
    public int bindIndexedParameter(
            Object jrs,
            int argCode,
            ByteBuffer valType,
            ByteBuffer byteBuffer3,
            int flag)
    {
        // All five arguments are ignored; no handle is touched and no error is recorded.
        return 0;
    }

    /**
     * Static entry point that needs no OdbcDispatch instance and no prior initialize call; it only
     * forwards to NativeHelper, and any Exception it throws reaches the caller unchanged.
     */
    public static Object invokeHelper(
            String methodName,
            Object... args)
            throws Exception
    {
        return NativeHelper.invokeHelper(
                methodName,
                args);
    }

    /**
     * Holds the helpers that can be called by name through invokeHelper; the only name it
     * recognizes is createClassLoader, compared with StringUtils.equals.
     */
    static class NativeHelper
    {
        public static Object invokeHelper(
                String methodName,
                Object... args)
                throws Exception
        {
            // args[0] is the driver location and args[1] the class path list. Fewer than two
            // arguments throws ArrayIndexOutOfBoundsException and a non-String value throws
            // ClassCastException; neither is caught here.
            if (StringUtils.equals("createClassLoader", methodName))
                return createClassLoader(
                        (String)args[0],
                        (String)args[1]);

            // Any name other than createClassLoader ends in this Exception, with the requested
            // name in its message.
            throw new Exception("NativeHelper.invokeHelper: Unknown helper method '" + methodName + "'");
        }

        /**
         * Builds a new loader on every call; nothing is cached or closed here.
         */
        public static URLClassLoader createClassLoader(
                String driverLocation,
                String classPaths)
                throws Exception
        {
            // An empty class path list is rejected before anything else is checked, even if
            // driverLocation is valid.
            if (StringUtils.isEmpty(classPaths))
                throw new Exception("NativeHelper.createClassLoader: Unable to create a ClassLoader with null or empty class paths");

            // The list is split on ':' with the flags shown, and each resulting entry becomes one
            // URL, in the same order.
            String[] split = StringUtils.split(
                    classPaths,
                    true,
                    ':',
                    false,
                    true);
            // The URL array is sized to the split result, so the loop below fills every slot.
            URL[] urls = new URL[split.length];
            for (int i = 0; i < split.length; i++)
            {
                // create a file object
                File file = new File(split[i]);
                // if the file is not an absolute path, resolve it against the driver path
                if (!file.isAbsolute())
                {
                    // driverLocation is needed only once a relative entry appears: a list of
                    // absolute paths works with an empty location, and a relative entry that
                    // follows absolute ones fails only when the loop reaches it.
                    if (StringUtils.isEmpty(driverLocation))
                        throw new Exception("NativeHelper.createClassLoader: Unable to create a ClassLoader with null or empty driver location");

                    // The relative entry is joined to the driver location by
                    // StringUtils.resolvePath, and the resulting File replaces the original one.
                    file = new File(StringUtils.resolvePath(
                            driverLocation,
                            split[i]));
                }
                // add the URL to the array
                urls[i] = file.toURL();
            }
            // The one-argument URLClassLoader constructor uses the system class loader as parent,
            // so classes found there are loaded from it before these URLs are searched.
            return new URLClassLoader(urls);
        }
    }
}
