package SolnoFen;

/** SQL text written as it is, such as the "?" marker of a statement built on this side. */
public class RawExpression extends Expression2
{
    private final String text;

    public RawExpression(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
        return text;
    }
}
