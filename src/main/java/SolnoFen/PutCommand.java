package SolnoFen;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Represents a single PUT command.
 */
class PutCommand extends QuotedNameExpression {
    /**
     * Only the text constructor sets parallelism to 4. The one-argument constructor leaves it 0
     * until clone copies it over.
     */
    private int parallelism;
    private boolean overwrite = false;
    private boolean autoCompress = true;
    private String sourceCompression = "AUTO_DETECT";
    private String stageLocation;
    private String sourcePath;
    private String command;

    /**
     * Creates a new instance of {@link PutCommand}.
     */
    public PutCommand(BaseDialect parserContext) {
        super(parserContext);
    }
    
    /**
     * Creates a new instance of {@link PutCommand}.
     */
    public PutCommand(BaseDialect parserContext, String commandText) throws Exception {
        super(parserContext);
        // Default of 4, also the fallback when a PARALLEL value cannot be parsed.
        this.parallelism = 4;
        this.command = commandText;
        
        TokenParser parser = new TokenParser(commandText);
        parser.expect("PUT");
        
        // Token #1 is source path.
        this.sourcePath = parser.next().text;
        // Nothing after the source path means there is no stage location, so the statement is
        // rejected.
        if (parser.getPosition() + 1 >= commandText.length()) {
            throw new SnowflakeSQLException("Unexpected PUT statement.");
        }
        
        // Only the first token becomes the stage location. The loop breaks and leaves the
        // remaining tokens for parseOptions.
        StringTokenizer tableParser = new StringTokenizer(commandText.substring(parser.getPosition() + 1));
        while (tableParser.hasMoreElements()) {
            String token = tableParser.nextToken();
            if (StringUtils.isEmpty(this.stageLocation)) {
                this.stageLocation = this.unquote(token);
                break;
            }
        }
        
        // Build the rest of the parameters of the command.
        this.parseOptions(tableParser);
    }

    @Override
    public void accept(ExpressionVisitor searcher) throws Exception {}
    
    @Override
    public Object clone() {
        // Built without a parser context. Every field is copied by hand, so new fields must be
        // added here too.
        PutCommand putClone = new PutCommand(null);
        putClone.stageLocation = this.stageLocation;
        putClone.parallelism = this.parallelism;
        putClone.overwrite = this.overwrite;
        putClone.command = this.command;
        putClone.sourcePath = this.sourcePath;
        putClone.autoCompress = this.autoCompress;
        putClone.sourceCompression = this.sourceCompression;
        return putClone;
    }
    
    @Override
    public String getName() {
        return this.stageLocation;
    }
    
    @Override
    public String getSql() {
        return this.command;
    }

    @Override
    public String getTableName() {
        return this.stageLocation;
    }

    @Override
    public String getColumnName() {
        return this.command;
    }
    
    /**
     * Gets the source path for the filesystem.
     */
    public String getSourcePath() {
        if (StringUtils.startsWith(this.sourcePath, "file://", true)) {
            return this.sourcePath.substring("file://".length());
        }
        return this.sourcePath;
    }
    
    /**
     * Returns true if existing files should be overwritten.
     */
    public boolean isOverwrite() {
        return this.overwrite;
    }
    
    /**
     * Gets the parallelism associated with this transfer.
     */
    public int getParallelism() {
        return this.parallelism;
    }
    
    /**
     * Gets the flag which determines if source files are compressed.
     */
    public boolean isAutoCompress() {
        return this.autoCompress;
    }
    
    /**
     * Gets the type of compression which should be used.
     */
    public String getSourceCompression() {
        return this.sourceCompression;
    }
    
    /**
     * Builds the put command.
     */
    public String buildPutCommand(String fileName) throws Exception {
        StringBuilder putBuilder = new StringBuilder();
        if (this.autoCompress && !StageCommand.isCompressed(fileName)) {
            // With auto-compress an uncompressed local name gains ".gz", so "data.csv" becomes
            // "data.csv.gz"; "data.csv.gz" stays as it is.
            fileName += ".gz";
        }
        putBuilder.append("PUT 'file://").append(StringUtils.escapeQuotes(fileName)).append("' ");
        
        // Insert internal stage command.
        if (this.stageLocation.charAt(0) != '@') {
            // An '@' is prefixed when the stage location lacks one.
            putBuilder.append("@");
        }
        putBuilder.append(StringUtils.quoteIdentifier(this.stageLocation, false)).append(" ");
        
        // Add additional options.
        if (!this.autoCompress) {
            putBuilder.append("AUTO_COMPRESS").append(" = ").append("FALSE ");
        }
        // The default "AUTO_DETECT" is non-empty, so this option is written unless a parsed value
        // was empty.
        if (!StringUtils.isEmpty(this.sourceCompression)) {
            putBuilder.append("SOURCE_COMPRESSION").append(" = ").append(this.sourceCompression).append(" ");
        }
        if (this.overwrite) {
            putBuilder.append("OVERWRITE").append(" = ").append("TRUE ");
        }
        
        // Return command string.
        return putBuilder.toString();
    }
    
    /**
     * Parses the options applied to the PUT Command.
     */
    private void parseOptions(StringTokenizer options) {
        // nextToken with delimiters also switches the tokenizer's delimiters. "PARALLEL=8
        // OVERWRITE=TRUE" yields [PARALLEL, 8, OVERWRITE, TRUE].
        List list = new ArrayList();
        while (options.hasMoreElements()) {
            list.add(options.nextToken("= ;"));
        }

        // Tokens are read as name/value pairs by position. A trailing name without a value is
        // dropped.
        for (int i = 0; i < list.size(); i += 2) {
            String command = (String)list.get(i);
            String next = (i + 1) < list.size() ? (String)list.get(i + 1) : null;

            // If there is no value after the option name, then we are done.
            if (next == null)
                break;
            
            try {
                // Apply the recognized options; others are ignored.
                if (StringUtils.equalsIgnoreCase(command, "PARALLEL")) {
                    // Unparsable values fall back to 4 for PARALLEL, true for AUTO_COMPRESS and
                    // false for OVERWRITE.
                    this.parallelism = StringUtils.toInt(StringUtils.strip(next, ";"), 4);
                } else if (StringUtils.equalsIgnoreCase(command, "AUTO_COMPRESS")) {
                    this.autoCompress = StringUtils.toBoolean(StringUtils.strip(next, ";"), true);
                } else if (StringUtils.equalsIgnoreCase(command, "SOURCE_COMPRESSION")) {
                    this.sourceCompression = StringUtils.strip(next, ";");
                } else if (StringUtils.equalsIgnoreCase(command, "OVERWRITE")) {
                    this.overwrite = StringUtils.toBoolean(StringUtils.strip(next, ";"), false);
                }
            } catch (Exception e) {
                // A failing option is skipped and the rest are still read.
                continue;
            }
        }
    }
}
