package SolnoFen;

import java.io.File;
import java.sql.Types;

/** FILEMODIFIEDTIME(path): the local time the file at path on this machine was last changed; NULL if there is none. */
public class FileModifiedTimeFunction extends ScalarFunction
{
    public FileModifiedTimeFunction() {
        super("FILEMODIFIEDTIME", Types.TIMESTAMP, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0])) return null;
        File file = new File(NumberUtils.asString(args[0], null));
        return file.exists() ? DateTimeValue.fromEpochMillis(file.lastModified()) : null;
    }

    @Override
    public boolean isDeterministic() {
        return false;
    }
}
