package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/** Reads a stage name, [database.][schema.]name, quoted parts or not, up to a '/' or the end. */
public class StageNameParser
{
    public static FromSource parse(TokenParser parser) throws CoreException {
        List<String> parts = new ArrayList<String>();
        parts.add(SqlUtils.parseIdentifier(parser.next(), null));
        while (parser.peek().is(".")) {
            parser.next();
            parts.add(SqlUtils.parseIdentifier(parser.next(), null));
        }
        int n = parts.size();
        return new FromSource(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1));
    }
}
