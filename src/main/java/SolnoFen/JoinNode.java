package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/** A SELECT over one source or a chain of joined sources. */
public class JoinNode extends QueryBlock {

    public JoinNode(BaseDialect dialect) {
        super(dialect);
    }

    /** The sources joined to the first one, in order. */
    public List<FromSource> getJoins() {
        List<FromSource> joins = new ArrayList<FromSource>();
        for (FromSource s = from; s != null && s.hasJoin(); s = s.getJoinTable())
            joins.add(s.getJoinTable());
        return joins;
    }
}
