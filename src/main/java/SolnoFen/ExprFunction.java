/*
 * Implements EXPR. With three arguments it applies the binary operator named by the first to the
 * other two. With fewer, it evaluates the first argument as script text if it is a string, or else
 * returns it unchanged. getResultInfo predicts the SQL type from the same arguments, using the
 * operator when it is a constant.
 */
package SolnoFen;

import java.sql.Types;

public class ExprFunction extends ScalarFunction  {
   public final static String FUNCTION_NAME = "EXPR";

   public ExprFunction() {
      this(false);
   }

   public ExprFunction(boolean preserveNull) {
      // Accepts one to three arguments. The -99 result type is the same default that
      // getResultInfo keeps when it can derive nothing better.
      super(FUNCTION_NAME, -99, 1, 3);
      this.preserveNulls = preserveNull;
   }

   public boolean preservesNulls() {
      return preserveNulls;
   }

   /**
    * Maps seven operator tokens. Any other token raises an invalid-syntax error, including the
    * empty string that evaluate passes for a null operator.
    */
   public static BinaryOperator toOperator(String op) throws Exception {
      if(op.equals("||")) {
         return BinaryOperator.CONCAT;
      }
      else if(op.equals("+")) {
         return BinaryOperator.PLUS;
      }
      else if(op.equals("-")) {
         return BinaryOperator.MINUS;
      }
      else if(op.equals("*")) {
         return BinaryOperator.MULTIPLY;
      }
      else if(op.equals("/")) {
         return BinaryOperator.DIVIDE;
      }
      else if(op.equals("%")) {
         return BinaryOperator.MODULUS;
      }
      else if(op.equals("&")) {
         return BinaryOperator.BitwiseAND;
      }
      else {
         throw ErrorFactory.create("Function", 
            ErrorFactory.format("Invalid expression syntax {0}.", new Object[] {
                  op
               }), new Object[0]);
      }
   }

   public boolean isVariadic() {
      return true;
   }

   public Object evaluate(FunctionContext ctx, Object[] arguments) throws Exception {
      checkArguments(arguments);

      // Three arguments: operator, left operand, right operand.
      if(arguments.length == 3) {
         BinaryOperator op = toOperator(arguments[0] != null ? arguments[0] + "" : "");
         // Null operands go in as NULL-typed values so that the operator decides the result for
         // nulls.
         TypedValue left = isNull(
               arguments[1]) ? 
               new TypedValue(ValueType.NULL, null) : FunctionNames.toValue(arguments[1]);
         TypedValue right = isNull(
               arguments[2]) ? 
               new TypedValue(ValueType.NULL, null) : FunctionNames.toValue(arguments[2]);
         TypedValue result = op.evaluate(left, right);

         // A NULL-typed result is returned as Java null rather than as a TypedValue.
         if(result.getType() == ValueType.NULL) {
            return null;
         }

         return result.getValue();
      }
      else if(arguments[0] instanceof String){
         String expr = (String) arguments[0];

         // An empty string is returned as is, without parsing.
         if(StringUtils.isEmpty(expr)) {
            return expr;
         }

         try {
            ScriptExpression parsed = ScriptExpression.parse(expr);

            return parsed.evaluate(null);
         }
         catch(ScriptSyntaxException e) {
            String msg = "";

            // Points a caret at the failing position below the expression.
            if(e.getPosition() > 0) {
               msg += StringUtils.NEWLINE + expr + StringUtils.NEWLINE ;

               // Example: position 5 adds 4 spaces, which puts the caret under the fifth
               // character. A position of 0 or less leaves out the excerpt.
               for(int i = 0; i < e.getPosition() - 1; ++i) {
                  msg += " ";
               }

               msg += "^";
            }

            throw ErrorFactory.create("Function", 
               ErrorFactory.format("Invalid expression syntax {0}.", new Object[] {
                     msg
                  }), new Object[0]);
         }
      }else{
         // Non-string values pass through unchanged.
         return arguments[0];
      }
   }

   @Override
   public ArgInfo getResultInfo(ArgInfo[] arguments)
         throws Exception {
      int returnType = -99;

      // The type can only be predicted when the operator is a constant. Otherwise it stays -99
      // unless a single argument has metadata.
      if(arguments.length == 3 && arguments[0].getConstant() != null) {
         BinaryOperator op;

         try {
            // An unknown operator constant is rethrown as a CoreException with an empty code and
            // the same message.
            op = toOperator(arguments[0].getConstant().asString((String) null));
         }
         catch(Exception e) {
            throw new CoreException("", StringUtils.getMessage(e));
         }

         // Example: EXPR('+', 'a', 1) gives VARCHAR, and EXPR('*', 2, 3) gives DOUBLE.
         if(op == BinaryOperator.CONCAT) {
            returnType = Types.VARCHAR;
         }
         else if(op == BinaryOperator.PLUS) {
            // PLUS takes the same type as CONCAT (VARCHAR) when either operand is a constant or
            // column of type VARCHAR. Otherwise it gets DOUBLE, like every other operator.
            if(arguments[1].getConstant() != null && arguments[1].getConstant().getSqlType() == Types.VARCHAR
               || arguments[2].getConstant() != null && arguments[2].getConstant().getSqlType() == Types.VARCHAR) {
               returnType = Types.VARCHAR;
            }
            else if(arguments[1].getMeta() != null && arguments[1].getMeta().getDataType() == Types.VARCHAR) {
               returnType = Types.VARCHAR;
            }
            else if(arguments[2].getMeta() != null && arguments[2].getMeta().getDataType() == Types.VARCHAR) {
               returnType = Types.VARCHAR;
            }
            else {
               returnType = Types.DOUBLE;
            }
         }
         else {
            returnType = Types.DOUBLE;
         }
      }
      else if(arguments.length == 1 && arguments[0].getMeta() != null) {

         // A single argument keeps its own data type.
         returnType = arguments[0].getMeta().getDataType();
      }

      return new ResultInfoImpl(new ColumnMetaImpl(-1, 
                                                      "", "", "", "", getName(), getName(), 
                                                      returnType, 0, 0, 0, 0, false, false, false, true, true, false, 
            false, null, null, null), 
                                null);
   }

   /**
    * Set by the constructor and only reported by preservesNulls; evaluate does not read it.
    */
   private boolean preserveNulls;
}
