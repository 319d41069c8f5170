/*
 * Walks a parsed query tree once and, for each column reference, finds the FROM source it reads
 * from. block gathers one query level's sources, walks derived tables first, then passes every
 * other child to node. node recurses through children and hands column references to resolve,
 * which searches a stack of levels from the innermost out, using isNamed and hasColumn to test
 * each source. The walk changes only the errors list, shared by the whole walk, and the from field
 * of ColumnReference.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the column names of a SELECT against the sources its FROM names: a table's columns come
 * from the NameScope, a subquery's are its select items, a table function's are not known (any
 * name may be one). An unqualified column belongs to the one source of the nearest query level
 * that has it, a qualified one to the source of that alias (or table name); the column is bound to
 * it. A name that resolves to no source or to several is recorded in errors and the walk goes on.
 * A column may also name a select item's alias.
 */
class ExpressionWalker {
    private final NameScope scope;
    private final List<Exception> errors;

    public ExpressionWalker(ExecutionContext context, NameScope scope, List<Exception> errors) {
        this.scope = scope;
        this.errors = errors;
    }

    /**
     * A tree whose root is not a QueryBlock is not walked; the root starts with no outer levels.
     */
    public void walk(BaseExpression tree) {
        if (tree instanceof QueryBlock)
            block((QueryBlock) tree, new ArrayList<List<FromSource>>());
    }

    /**
     * outer holds the sources of the enclosing query levels, nearest first.
     */
    private void block(QueryBlock q, List<List<FromSource>> outer) {
        List<FromSource> sources = new ArrayList<FromSource>();
        for (FromSource s = q.getFrom(); s != null; s = s.getJoinTable()) {
            // A derived table is walked with the enclosing levels only, not with its sibling
            // sources, so it cannot refer to the tables beside it in this FROM.
            if (s.isNested())
                block(s.getSubquery(), outer);
            else if (!s.isTableFunction() && scope.getColumns(s.getTableName()) == null)
                errors.add(new CoreException("QueryException", "Table [" + s.getTableName() + "] is not found."));
            // Every source is kept, even an unknown table, whose hasColumn then accepts any name.
            sources.add(s);
        }
        // This level goes first so that resolve prefers the nearest query; for a subquery in WHERE
        // the list reads [its own sources, this query's sources, ...].
        List<List<FromSource>> levels = new ArrayList<List<FromSource>>();
        levels.add(sources);
        levels.addAll(outer);
        // Derived tables were already walked above, so they are skipped here rather than walked
        // twice.
        for (Expression2 child : children(q))
            if (!(child instanceof QueryBlock && isSource(q, (QueryBlock) child)))
                node(child, levels, q);
    }

    private static boolean isSource(QueryBlock q, QueryBlock sub) {
        for (FromSource s = q.getFrom(); s != null; s = s.getJoinTable())
            if (s.getSubquery() == sub)
                return true;
        return false;
    }

    private void node(Expression2 e, List<List<FromSource>> levels, QueryBlock q) {
        // A subquery inside an expression, such as an IN subquery, gets the current levels, so its
        // columns may refer to the enclosing query.
        if (e instanceof QueryBlock) {
            block((QueryBlock) e, levels);
            return;
        }
        if (e instanceof ColumnReference)
            resolve((ColumnReference) e, levels, q);
        for (Expression2 child : children(e))
            node(child, levels, q);
    }

    private void resolve(ColumnReference c, List<List<FromSource>> levels, QueryBlock q) {
        // The first level with any match decides: one match binds, and two or more are an error
        // even if an outer level has exactly one. Example: SELECT a FROM t1, t2, with a in both
        // tables, gives "Column [a] is ambiguous."
        for (List<FromSource> level : levels) {
            List<FromSource> found = new ArrayList<FromSource>();
            for (FromSource s : level)
                if (isNamed(s, c.getQualifier()) && hasColumn(s, c.getName()))
                    found.add(s);
            if (found.size() > 1) {
                errors.add(new CoreException(NormalizationChecker.COLUMN_AMBIGUOUS_MESSAGE, "Column [" + c.getName() + "] is ambiguous."));
                return;
            }
            if (found.size() == 1) {
                c.from = found.get(0);
                return;
            }
        }
        // Only when no level has the column may an unqualified name be a select item's alias,
        // compared without case; it then stays unbound and no error is added.
        if (c.getQualifier() == null)
            for (Expression2 item : q.getSelectList())
                if (item instanceof Expression && StringUtils.equalsIgnoreCase(c.getName(), ((Expression) item).getAlias()))
                    return;
        String name = c.getQualifier() == null ? c.getName() : c.getQualifier() + "." + c.getName();
        errors.add(new CoreException("QueryException", "Column [" + name + "] is not found."));
    }

    /**
     * With no qualifier every source fits. A source with an alias is matched only by that alias;
     * otherwise the last dotted part of the qualifier is compared with the table name, so db.t
     * fits table t, and a qualifier without a dot is compared whole.
     */
    private static boolean isNamed(FromSource s, String qualifier) {
        if (qualifier == null)
            return true;
        if (s.getAlias() != null)
            return StringUtils.equalsIgnoreCase(s.getAlias(), qualifier);
        return StringUtils.equalsIgnoreCase(s.getTableName(), qualifier.substring(qualifier.lastIndexOf('.') + 1));
    }

    private boolean hasColumn(FromSource s, String name) {
        // A derived table offers its select items' labels, and a * item makes it accept any name.
        if (s.isNested()) {
            for (Expression2 item : s.getSubquery().getSelectList())
                if (item instanceof AllColumnsExpression || item instanceof Expression && StringUtils.equalsIgnoreCase(name, ((Expression) item).getLabel()))
                    return true;
            return false;
        }
        // A table function, or a table the scope does not know, has no column list and accepts
        // every name, so an unqualified column beside a real table that has it is ambiguous.
        List<String> columns = s.isTableFunction() ? null : scope.getColumns(s.getTableName());
        if (columns == null)
            return true;
        for (String column : columns)
            if (StringUtils.equalsIgnoreCase(column, StringUtils.unquote(name, false)))
                return true;
        return false;
    }

    /** The nodes directly below e, in the order they are written. */
    static List<Expression2> children(Expression2 e) {
        List<Expression2> c = new ArrayList<Expression2>();
        if (e instanceof CompoundQueryBlock) {
            c.add(((CompoundQueryBlock) e).getLeft());
            c.add(((CompoundQueryBlock) e).getRight());
        } else if (e instanceof QueryBlock) {
            QueryBlock q = (QueryBlock) e;
            // Order: select list, then for each FROM source its subquery, function arguments and
            // join condition, then WHERE, GROUP BY and HAVING.
            c.addAll(q.getSelectList());
            for (FromSource s = q.getFrom(); s != null; s = s.getJoinTable()) {
                if (s.isNested())
                    c.add(s.getSubquery());
                if (s.isTableFunction())
                    c.addAll(s.getArguments());
                c.add(s.getJoinCondition());
            }
            c.add(q.getWhere());
            c.addAll(q.getGroupBy());
            c.add(q.getHaving());
        } else if (e instanceof FunctionCall) {
            c.addAll(((FunctionCall) e).getArguments());
        } else if (e instanceof FunctionExpression) {
            c.add(((FunctionExpression) e).getOperands().getLeft());
            c.add(((FunctionExpression) e).getOperands().getRight());
        } else if (e instanceof Expression) {
            c.add(((Expression) e).getSource());
        } else if (e instanceof ExpressionWrapper) {
            c.add(((ExpressionWrapper) e).getExpression());
        } else if (e instanceof ComparisonPredicate) {
            ComparisonPredicate p = (ComparisonPredicate) e;
            c.add(p.getLeft());
            c.add(p.getRight());
            c.add(p.getEscape());
        } else if (e instanceof ComparisonExpression) {
            c.add(((ComparisonExpression) e).getLeft());
            c.add(((ComparisonExpression) e).getRight());
        } else if (e instanceof NotExpression) {
            c.add(((NotExpression) e).getExpression());
        } else if (e instanceof IsNullExpression) {
            c.add(((IsNullExpression) e).getOperand());
        } else if (e instanceof InExpression) {
            InExpression in = (InExpression) e;
            c.add(in.getOperand());
            if (in.getValues() != null)
                c.addAll(in.getValues());
            c.add(in.getQuery());
        }
        // Absent parts such as a missing WHERE or join condition are added as null and dropped
        // here, so callers need no null checks.
        c.removeIf(x -> x == null);
        return c;
    }
}
