/*
 * Rewrite rule of type SemiAntiJoinIN that applies only where SubqueryFinder reports a subquery.
 * apply treats the expression as a QueryBlock and rewrites it through a chain of visitors built
 * inside out, ending in a new RuleContext.
 */
package SolnoFen;

import java.util.List;

final class SemiAntiJoinInRule extends RewriteRule  {
   public SemiAntiJoinInRule(NameScope dialect, List<Exception> errors) {
      super(RuleType.SemiAntiJoinIN, dialect, errors);
   }

   protected void apply(BaseExpression expr) {
      RuleContext out = new RuleContext(RuleType.SemiAntiJoinIN, null, this.errors);
      ScopeVisitor in = new ScopeVisitor(this.scope, out, this.errors);
      ExpressionVisitor ain = new SubqueryVisitor(in, this.errors);
      QueryBlockRewriter enin = new QueryBlockRewriter(ain, this.errors);
      enin.rewrite((QueryBlock) expr, this.context);
   }

   protected boolean matches(BaseExpression expr) {
      SubqueryFinder v = new SubqueryFinder();

      try {
         expr.accept(v);
      }
      catch(Exception e) {
         // Visit errors are collected rather than thrown, and the result then reflects whatever
         // the finder saw before the failure.
         this.errors.add(e);
      }

      return v.isFound();
   }
}
