package SolnoFen;

/**
 * How bound values are written as text: nullValue stands for a null; the delimiters and formats
 * are those of a stage's CSV files (StageCommand.CREATE_STAGE_SQL: an empty field loads as NULL).
 */
public class BindOptions
{
    public String nullValue = "";
    public String fieldDelimiter = ",";
    public String recordDelimiter = "\n";
    public String dateFormat = StageCommand.DATE_FORMAT;
    public String timeFormat = StageCommand.TIME_FORMAT;
    public String timestampFormat = StageCommand.TIMESTAMP_FORMAT;
    public String binaryFormat = "HEX";
}
