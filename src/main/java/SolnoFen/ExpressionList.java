package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of nodes: select items, arguments, columns, column rules. */
public class ExpressionList<T> extends ArrayList<T> {

    public List<T> getList() {
        return this;
    }
}
