package SolnoFen;

/** One item of a select list, as a SelectItemRewriter is handed it. */
class SelectItem extends ExpressionWrapper {

    public SelectItem(Expression2 item) {
        super(item);
    }
}
