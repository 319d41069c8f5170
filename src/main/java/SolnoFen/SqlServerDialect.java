/*
 * Adapts the base SQL dialect to SQL Server. Names are escaped by doubling the closing bracket and
 * then quoted by the shared SQL_SERVER database. It builds and parses the ADD, ALTER COLUMN and
 * DROP COLUMN actions of ALTER TABLE, column definitions with NOT NULL, UNIQUE, IDENTITY and
 * DEFAULT, and a PRIMARY KEY clause. Statements and actions it does not recognise go to the base
 * dialect, while getExpressionSql returns null for any expression it does not handle.
 */
package SolnoFen;

public class SqlServerDialect extends BaseDialect {
   /**
    * Set once in the static block; it quotes names and supplies the database used when formatting
    * NEGATE calls.
    */
   private static final Database identifierQuoter;

   @Override
   public String escape(String text, String openQuote, String closeQuote) {
      if (StringUtils.isEmpty(text)) {
         return text;
      } else if ((openQuote == null || 0 != openQuote.length()) && (closeQuote == null || 0 != closeQuote.length())) {
         if (null == openQuote || null == closeQuote) {
            openQuote = "[";
            closeQuote = "]";
         }

         openQuote.charAt(0);
         char close = closeQuote.charAt(0);
         StringBuilder builder = new StringBuilder();

         // Only the closing quote character is doubled, so "a]b" becomes "a]]b" while "a[b" stays
         // unchanged.
         for(int i = 0; i < text.length(); ++i) {
            char current = text.charAt(i);
            if (current == close) {
               builder.append(current);
            }

            builder.append(current);
         }

         return builder.toString();
      } else {
         return text;
      }
   }

   @Override
   public Database getDialectInfo() {
      return identifierQuoter;
   }

   @Override
   public String getAlterSql(Statement2 statement) throws Exception {
      if (statement instanceof AlterAction) {
         AlterAction action = (AlterAction)statement;
         ExpressionList columns = action.getColumns();
         StringBuffer buffer;
         if (action.getActionType() == ActionType.ADD_COLUMN) {
            if (columns.size() != 1) {
               throw new CoreException("SqlServerDialect", "Add column action must have one column definition.");
            } else {
               buffer = new StringBuffer();
               buffer.append(" ADD ");
               buffer.append(this.getColumnDefinition((ColumnRule)columns.get(0)));
               return buffer.toString();
            }
         } else if (action.getActionType() == ActionType.ALTER_COLUMN) {
            if (columns.size() != 1) {
               throw new CoreException("SqlServerDialect", "Alter column action must have one column definition.");
            } else {
               buffer = new StringBuffer();
               buffer.append(" ALTER COLUMN");
               ColumnRule column = (ColumnRule)columns.get(0);
               buffer.append(" ").append(this.quoteName(column.name));
               buffer.append(" ").append(SqlUtils.formatDataType(column.dataType, column.size, column.scale));
               return buffer.toString();
            }
         } else if (action.getActionType() == ActionType.DROP_COLUMN) {
            if (columns.size() != 1) {
               throw new CoreException("SqlServerDialect", "Drop column action must have one column definition.");
            } else {
               buffer = new StringBuffer();
               buffer.append(" DROP COLUMN");
               ColumnRule column = (ColumnRule)columns.get(0);
               buffer.append(" ").append(this.quoteName(column.name));
               return buffer.toString();
            }
         } else {
            return super.getAlterSql(statement);
         }
      } else {
         return super.getAlterSql(statement);
      }
   }

   @Override
   public Statement2 parseAlterAction(TokenParser parser) throws Exception {
      Token token = parser.peek();
      if (token.is("ADD")) {
         parser.next();
         ExpressionList columns = new ExpressionList();
         columns.add(this.parseColumnDefinition(parser));
         return new AddColumnStatement(columns, false, false);
      } else {
         Token nameToken;
         if (token.is("ALTER")) {
            ExpressionList columns = new ExpressionList();
            parser.next();
            parser.expect("COLUMN");
            nameToken = parser.next();
            ColumnRule column = new ColumnRule();
            column.name = SqlUtils.parseIdentifier(nameToken, this);
            DefaultInfo typeInfo = SqlUtils.parseDataType(parser, null);
            column.dataType = typeInfo.getTypeName();
            // The type's arguments are its size and scale.
            if (typeInfo.getArguments().length >= 1) {
               column.size = typeInfo.getArguments()[0];
            }
            if (typeInfo.getArguments().length >= 2) {
               column.scale = typeInfo.getArguments()[1];
            }

            columns.add(column);
            return new AlterColumnStatement(columns);
         } else if (token.is("DROP")) {
            ExpressionList columns = new ExpressionList();
            parser.next();
            parser.expect("COLUMN");
            nameToken = parser.next();
            ColumnRule column = new ColumnRule();
            column.name = SqlUtils.parseIdentifier(nameToken, this);
            columns.add(column);
            return new DropColumnStatement(columns, false);
         } else {
            return super.parseAlterAction(parser);
         }
      }
   }

   @Override
   public String getColumnDefinition(ColumnRule column) throws Exception {
      StringBuilder builder = new StringBuilder();
      builder.append(this.quoteName(column.name));
      builder.append(" ").append(SqlUtils.formatDataType(column.dataType, column.size, column.scale));
      if (!column.nullable) {
         builder.append(" NOT NULL");
      }

      if (column.unique) {
         builder.append(" UNIQUE");
      }

      if (!StringUtils.isEmpty(column.autoIncrement)) {
         builder.append(" IDENTITY");
      }

      if (!StringUtils.isEmpty(column.defaultValue)) {
         builder.append(" DEFAULT ").append(column.defaultValue);
      }

      return builder.toString();
   }

   @Override
   public ColumnRule parseColumnDefinition(TokenParser parser) throws Exception {
      return SqlUtils.parseColumn(parser, null, this);
   }

   @Override
   public String getPrimaryKeyClause(ExpressionList<ColumnRule> columns) throws Exception {
      StringBuilder builder = new StringBuilder();

      for (ColumnRule column : columns) {
         if (column.primaryKey) {
            if (builder.length() > 0) {
               builder.append(", ");
            }

            builder.append(this.quoteName(column.name));
         }
      }

      if (builder.length() > 0) {
         builder.insert(0, "PRIMARY KEY(");
         builder.append(")");
         return builder.toString();
      } else {
         return super.getPrimaryKeyClause(columns);
      }
   }

   @Override
   public String getExpressionSql(Expression2 expression) throws Exception {
      if (expression instanceof ExpressionWrapper) {
         ExpressionWrapper wrapper = (ExpressionWrapper)expression;
         if (wrapper.getExpression() instanceof ColumnExpression) {
            ColumnExpression column = (ColumnExpression)wrapper.getExpression();
            // server variables such as @@IDENTITY are written as they are
            if (column.hasName() && column.getName().startsWith("@@")) {
               return column.getName();
            }
         }
      } else if (expression instanceof FunctionCall) {
         FunctionCall call = (FunctionCall)expression;
         if (StringUtils.equalsIgnoreCase(call.getName(), "NEGATE")) {
            Dialect dialect = Dialect.forDialect(this);
            dialect.setDatabase(identifierQuoter);
            return SqlUtils.formatFunction(call, dialect);
         }
      }

      return null;
   }

   /**
    * The name is escaped for brackets first, then quoted by the shared database.
    */
   private String quoteName(String name) {
      return identifierQuoter.quote(this.escape(name, "[", "]"));
   }

   static {
      identifierQuoter = Database.SQL_SERVER;
   }
}
