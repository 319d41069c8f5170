/*
 * Resolves names in expression trees and rewrites expressions against a list of select items.
 * normalizeCollect and normalizeOrThrow both run an ExpressionWalker that gathers errors into a
 * list instead of throwing, and both return the same tree object they were given. normalizeCollect
 * keeps the combined error for getError, while normalizeOrThrow throws it. buildError joins the
 * messages and marks the result fatal as isAmbiguousError decides. disambiguateColumns,
 * normalizeBlock and normalizeCondition rebuild function calls, column references and predicates
 * by looking them up among the select items.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.List;

public final class NormalizationChecker {
    private static final String UDF_KEYWORD = "UDF";
    public static boolean debugMode = false;
    private static final String COMMON_ERROR_MESSAGE = "Common error on normalization";
    public static final String FATAL_ERROR_MESSAGE = "Fatal error on normalization";
    public static final String COLUMN_AMBIGUOUS_MESSAGE = "Column Ambiguous Exception";
    public static final String TABLE_AMBIGUOUS_MESSAGE = "Table Ambiguous Exception";
    public static final String NO_SUPPORT_MESSAGE = "Normalization No Support Exception";
    /**
     * Holds the error from the last normalizeCollect call that found errors. A later call with no
     * errors leaves it in place.
     */
    private CoreException error;

    /**
     * The tree is only walked, not replaced. Any errors found are turned into one CoreException
     * for getError.
     */
    public BaseExpression normalizeCollect(ExecutionContext context, BaseExpression tree, NameScope scope) {
        ArrayList errors = new ArrayList();
        ExpressionWalker resolver = new ExpressionWalker(context, scope, errors);
        resolver.walk(tree);
        BaseExpression result = tree;
        if (errors.size() > 0) {
            this.error = buildError(errors);
        }

        return result;
    }

    /**
     * Returns null until a normalizeCollect call has reported errors.
     */
    public Exception getError() {
        return this.error;
    }

    /**
     * Same walk as normalizeCollect, but the combined error is thrown and nothing is stored.
     */
    public static BaseExpression normalizeOrThrow(ExecutionContext context, BaseExpression expr, NameScope names) throws Exception {
        ArrayList errors = new ArrayList();
        ExpressionWalker finder = new ExpressionWalker(context, names, errors);
        finder.walk(expr);
        BaseExpression result = expr;
        if (errors.size() > 0) {
            throw buildError(errors);
        } else {
            return result;
        }
    }

    /**
     * First collects every FunctionCall in the list, including reference calls. Then, for each
     * non-reference call, it counts the collected calls with the same name; the count includes the
     * call itself. Example: for SUM(a), SUM(b), MAX(c), SUM counts 2 and both SUM calls stay as
     * they are, while MAX counts 1 and is rebuilt. The list is changed in place, at the same
     * index.
     */
    public static void disambiguateColumns(ExpressionList<Expression> items) throws Exception {
        ArrayList candidates = new ArrayList();

        int idx;
        for (idx = 0; idx < items.size(); ++idx) {
            Expression current = items.get(idx);
            if (current instanceof FunctionCall) {
                candidates.add((FunctionCall) current);
            }
        }

        for (idx = 0; idx < items.size(); ++idx) {
            Expression current = items.get(idx);
            if (current instanceof FunctionCall) {
                FunctionCall call = (FunctionCall) current;
                if (!call.isReference()) {
                    int matchCount = 0;

                    for (int otherIdx = 0; otherIdx < candidates.size(); ++otherIdx) {
                        FunctionCall other = (FunctionCall) candidates.get(otherIdx);
                        if (StringUtils.areEqual(other.getName(), call.getName())) {
                            ++matchCount;
                        }
                    }

                    // A uniquely named call is rebuilt; user-defined functions keep their alias
                    if (1 == matchCount) {
                        String rightText;
                        boolean isUDF = call.getFunctionType() != null && StringUtils.areEqual(UDF_KEYWORD, call.getFunctionType());
                        if (isUDF) {
                            rightText = call.getAlias();
                        } else {
                            rightText = call.getName();
                        }

                        // The rebuilt call gets the function name, or the alias for a UDF, as its
                        // second argument. The arguments and order are reused.
                        FunctionCall newFunc = new FunctionCall(call.getName(), rightText, call.getArguments(), call.getOrder());
                        items.set(idx, newFunc);
                    }
                }
            }
        }

    }

    /**
     * Rewrites an expression recursively against the select items. Constants, and any type not
     * handled below, come back as the same object. A FunctionExpression is always rebuilt with
     * normalized operands.
     */
    public static Expression normalizeBlock(Expression expr, ExpressionList<Expression> items) throws Exception {
        Expression result = expr;
        boolean changed;

        if (expr instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) expr;
            ExpressionList arguments = new ExpressionList<>();
            changed = false;

            // Expression arguments recurse through normalizeBlock and boolean ones through
            // normalizeCondition. Any other argument is kept as it is.
            for (Expression2 param : call.getArguments()) {
                if (param instanceof Expression) {
                    Expression item = normalizeBlock((Expression) param, items);
                    arguments.add(item);
                    if (item != param) {
                        changed = true;
                    }
                } else if (param instanceof BooleanExpression) {
                    BooleanExpression condition = normalizeCondition((BooleanExpression) param, items);
                    arguments.add(condition);
                    if (condition != param) {
                        changed = true;
                    }
                } else {
                    arguments.add(param);
                }
            }

            // Only identity is compared. An argument that is always rebuilt, such as a
            // FunctionExpression or a reference ColumnReference, therefore counts as changed even
            // when its content is the same.
            if (!changed) {
                return call;
            }

            result = new FunctionCall(call.getName(), call.getAlias(), arguments, call.getOrder());
        } else if (expr instanceof FunctionExpression) {
            FunctionExpression extendedFuncExp = (FunctionExpression) expr;
            BinaryArguments binArgs = extendedFuncExp.getOperands();
            Expression2 absArg = binArgs.getLeft();
            Expression2 offsetArg = binArgs.getRight();
            if (absArg instanceof Expression) {
                absArg = normalizeBlock((Expression) absArg, items);
            }

            if (offsetArg instanceof Expression) {
                offsetArg = normalizeBlock((Expression) offsetArg, items);
            }

            result = new FunctionExpression(extendedFuncExp.getAlias(), new BinaryArguments(binArgs.getOperator(), absArg, offsetArg));
        } else if (!(expr instanceof ConstantExpression)) {
            if (expr instanceof ColumnReference) {
                ColumnReference colRef1 = (ColumnReference) expr;
                if (!colRef1.isReference()) {
                    ColumnMatcher matcher = new ColumnMatcher();
                    Expression foundExp = null;

                    // The first matching item wins, so the order of the items decides which one is
                    // used.
                    for (Expression e : items) {
                        if (matcher.matches(colRef1, e)) {
                            foundExp = e;
                            break;
                        }
                    }

                    if (foundExp instanceof ColumnReference) {
                        // Takes the matched column's name. The original qualifier is kept when it
                        // is present; otherwise the match's qualifier is used.
                        return colRef1.getQualifier() != null ? new ColumnReference(colRef1.getQualifier(), foundExp.getName()) : new ColumnReference(foundExp.getQualifier(), foundExp.getName());
                    }

                    if (foundExp instanceof FunctionCall && foundExp.isReference()) {
                        // A matched reference call comes back as a fresh FunctionCall built from
                        // its name, alias, arguments and order.
                        return new FunctionCall(foundExp.getName(), foundExp.getAlias(), ((FunctionCall) foundExp).getArguments(), false, ((FunctionCall) foundExp).getOrder());
                    }

                    if (foundExp != null) {
                        // Any other match is returned as the item object itself, so the tree and
                        // the item list then share that node. When nothing matches, the original
                        // reference is returned.
                        result = foundExp;
                    }
                } else {
                    // A reference column is always copied with the same qualifier and name.
                    result = new ColumnReference(colRef1.getQualifier(), colRef1.getName());
                }
            } else if (expr instanceof ColumnExpr || expr instanceof NullableMarker) {
            }
        }

        return result;
    }

    /**
     * ComparisonExpression sides are recursed only when they are BooleanExpression, and the
     * comparison is always rebuilt. IS NULL and IN come back unchanged. A NOT is rebuilt only when
     * its inner part is boolean. The operands of a ComparisonPredicate go through normalizeBlock,
     * and the predicate is rebuilt with its operator and quantifier.
     */
    private static BooleanExpression normalizeCondition(BooleanExpression expr, ExpressionList<Expression> items) throws Exception {
        BooleanExpression result = expr;
        if (expr instanceof ComparisonExpression) {
            ComparisonExpression binExp = (ComparisonExpression) expr;
            Expression2 leftExp = binExp.getLeft();
            Expression2 rightExp = binExp.getRight();
            if (leftExp instanceof BooleanExpression) {
                leftExp = normalizeCondition((BooleanExpression) leftExp, items);
            }

            if (rightExp instanceof BooleanExpression) {
                rightExp = normalizeCondition((BooleanExpression) rightExp, items);
            }

            result = new ComparisonExpression(leftExp, binExp.getOperator(), rightExp);
        } else if (expr instanceof IsNullExpression) {
            IsNullExpression isNullExpression = (IsNullExpression) expr;
        } else if (expr instanceof NotExpression) {
            Expression2 inner = ((NotExpression) expr).getExpression();
            if (inner instanceof BooleanExpression) {
                BooleanExpression normalizedInner = normalizeCondition((BooleanExpression) inner, items);
                result = new NotExpression(normalizedInner);
            }
        } else if (expr instanceof InExpression) {
            InExpression inExpression = (InExpression) expr;
        } else if (expr instanceof ComparisonPredicate) {
            ComparisonPredicate compPred = (ComparisonPredicate) expr;
            Expression2 leftOperand = compPred.getLeft();
            Expression2 rightOperand = compPred.getRight();
            if (leftOperand instanceof Expression) {
                leftOperand = normalizeBlock((Expression) leftOperand, items);
            }

            if (rightOperand instanceof Expression) {
                rightOperand = normalizeBlock((Expression) rightOperand, items);
            }

            result = new ComparisonPredicate(leftOperand, compPred.getOperator(), compPred.getQuantifier(), rightOperand);
        }

        return result;
    }

    /**
     * Joins the messages with the line separator, with none before the first. The result is fatal
     * if any error, or its direct cause, passes isAmbiguousError; only one level of cause is
     * checked.
     */
    private static CoreException buildError(List<Exception> errors) {
        StringBuilder sb = new StringBuilder();
        boolean isFatal = false;

        for (Exception er : errors) {
            if (sb.length() > 0) {
                sb.append(StringUtils.LINE_SEPARATOR);
            }

            sb.append(StringUtils.getMessage(er));
            if (isAmbiguousError(er)) {
                isFatal = true;
            } else if (isAmbiguousError(er.getCause())) {
                isFatal = true;
            }
        }

        if (isFatal) {
            return ErrorFactory.create(FATAL_ERROR_MESSAGE, sb.toString(), new Object[0]);
        } else {
            return ErrorFactory.create(COMMON_ERROR_MESSAGE, sb.toString(), new Object[0]);
        }
    }

    /**
     * Because of the last branch, this returns true for any CoreException whose error type is not
     * the no-support type. It returns false for null and for any exception that is not a
     * CoreException.
     */
    public static boolean isAmbiguousError(Throwable e) {
        return e instanceof CoreException && StringUtils.areEqual(COLUMN_AMBIGUOUS_MESSAGE, ((CoreException) e).getErrorType()) ? true : (e instanceof CoreException && StringUtils.areEqual(TABLE_AMBIGUOUS_MESSAGE, ((CoreException) e).getErrorType()) ? true : e instanceof CoreException && !StringUtils.areEqual(NO_SUPPORT_MESSAGE, ((CoreException) e).getErrorType()));
    }
}
