package SolnoFen;

import java.io.File;
import java.sql.Types;

/** FILESIZE(path): the size in bytes of the file at path on this machine; NULL if there is none. */
public class FileSizeFunction extends ScalarFunction
{
    public FileSizeFunction() {
        super("FILESIZE", Types.BIGINT, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0])) return null;
        File file = new File(NumberUtils.asString(args[0], null));
        return file.isFile() ? (Object) file.length() : null;
    }

    @Override
    public boolean isDeterministic() {
        return false;
    }
}
