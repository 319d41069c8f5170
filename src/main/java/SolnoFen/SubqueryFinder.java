package SolnoFen;

/** Tells whether a statement has an IN subquery that can become a join. */
class SubqueryFinder extends SubqueryVisitor {
    private boolean found;

    @Override
    protected void found(QueryBlock block) {
        found = true;
    }

    public boolean isFound() {
        return found;
    }
}
