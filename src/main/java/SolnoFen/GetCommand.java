package SolnoFen;

import java.util.StringTokenizer;

/** GET @stage/path file:///local/dir [PARALLEL = n] [PATTERN = '...']. */
class GetCommand extends QuotedNameExpression {
    private int parallelism = 10;
    private String stageLocation;
    private String localPath;
    private String pattern;
    private String command;

    public GetCommand(BaseDialect dialect) {
        super(dialect);
    }

    /**
     * Parsing happens here, so a malformed statement fails on construction and not on first use.
     */
    public GetCommand(BaseDialect dialect, String commandText) throws Exception {
        super(dialect);
        this.command = commandText;
        StringTokenizer tokens = new StringTokenizer(commandText);
        // Once GET is consumed, at least two tokens must remain, the stage location and the local
        // path, so "GET @s" alone throws.
        if (!tokens.hasMoreTokens() || !StringUtils.equalsIgnoreCase(tokens.nextToken(), "GET") || tokens.countTokens() < 2)
            throw new SnowflakeSQLException("Unexpected GET statement.");
        this.stageLocation = unquote(tokens.nextToken());
        this.localPath = unquote(tokens.nextToken());
        while (tokens.hasMoreTokens()) {
            // Passing delimiters to nextToken changes them for every later call too, so from here
            // on '=', space and ';' separate tokens: "PARALLEL = 4;" yields PARALLEL and then 4.
            String name = tokens.nextToken("= ;");
            String value = tokens.hasMoreTokens() ? tokens.nextToken("= ;") : null;
            // Option names are matched ignoring case, and any other name is read and dropped
            // together with the token after it.
            if (StringUtils.equalsIgnoreCase(name, "PARALLEL"))
                this.parallelism = StringUtils.toInt(value, 10);
            else if (StringUtils.equalsIgnoreCase(name, "PATTERN"))
                this.pattern = unquote(value);
        }
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        // Uses the constructor that parses nothing and then copies each field across.
        GetCommand copy = new GetCommand(dialect);
        copy.parallelism = parallelism;
        copy.stageLocation = stageLocation;
        copy.localPath = localPath;
        copy.pattern = pattern;
        copy.command = command;
        return copy;
    }

    @Override
    public String getTableName() {
        return stageLocation;
    }

    @Override
    public String getColumnName() {
        return command;
    }

    @Override
    public String getSql() {
        return command;
    }

    public String getStageLocation() {
        return stageLocation;
    }

    public String getStageName() {
        return stageLocation;
    }

    /** The local directory, without file://. */
    public String getLocalPath() {
        return StringUtils.startsWith(localPath, "file://", true) ? localPath.substring("file://".length()) : localPath;
    }

    public String getFilePath() {
        return getLocalPath();
    }

    public String getSourcePath() {
        return getLocalPath();
    }

    public int getParallelism() {
        return parallelism;
    }

    public String getPattern() {
        return pattern;
    }
}
