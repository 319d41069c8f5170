package SolnoFen;

/** Matches nodes of a tree: 0 for a match (FunctionNames.findMatches). */
public interface ExpressionMatcher<T extends Expression> {
    int match(T input);
}
