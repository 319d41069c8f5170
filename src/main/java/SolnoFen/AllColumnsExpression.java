package SolnoFen;

/** The * of a select list or of COUNT(*), optionally qualified: t.* */
public class AllColumnsExpression extends Expression {

    public AllColumnsExpression() {
        this(null);
    }

    public AllColumnsExpression(String qualifier) {
        this.name = "*";
        this.qualifier = qualifier;
    }
}
