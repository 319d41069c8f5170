/*
 * Adapts the shared SQL dialect to Snowflake. It maps generic type names to Snowflake types,
 * builds column, alter and primary key clauses, quotes qualified table names and escapes
 * identifiers. Stage commands such as PUT, GET, COPY, REMOVE, RM and LIST are captured as raw text
 * rather than parsed. Type text comes from buildDataType, which clamps oversized VARCHAR and
 * BINARY sizes and records a message in the instance's warnings list, so one instance gathers
 * warnings across every statement it renders.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.Hashtable;

public class SnowflakeDialect extends BaseDialect {
    /**
     * These are the caps used by buildDataType; a larger requested size is replaced by the cap and
     * a warning is added.
     */
    private static final int MAX_VARCHAR_SIZE = 16777216;
    private static final int MAX_BINARY_SIZE = 8388608;
    /**
     * Keys are upper-cased generic type names. Types that are not present pass through
     * upper-cased, so VARCHAR stays VARCHAR and BINARY stays BINARY.
     */
    private static Hashtable<String,String> TYPE_MAP;
    /**
     * Grows with each clamped size and is never cleared here; getWarnings returns this same list.
     */
    private ArrayList<String> warnings = new ArrayList<String>();

    static {
        TYPE_MAP = null;
        if (TYPE_MAP==null) {
            TYPE_MAP = new Hashtable<String,String>();
            TYPE_MAP.put("BYTE", "NUMBER");
            TYPE_MAP.put("TINYINT", "NUMBER");
            TYPE_MAP.put("SMALLINT", "NUMBER");
            TYPE_MAP.put("SHORT", "NUMBER");
            TYPE_MAP.put("INT", "NUMBER");
            TYPE_MAP.put("INTEGER", "NUMBER");
            TYPE_MAP.put("LONG", "NUMBER");
            TYPE_MAP.put("BIGINT", "NUMBER");
            TYPE_MAP.put("DECIMAL", "NUMBER");
            TYPE_MAP.put("NUMERIC", "NUMBER");
            TYPE_MAP.put("FIXED", "NUMBER");
            TYPE_MAP.put("DOUBLE", "FLOAT");
            TYPE_MAP.put("BIT", "BOOLEAN");
            TYPE_MAP.put("TIMESTAMP", "TIMESTAMP_LTZ");
            TYPE_MAP.put("DATE", "DATE");
            TYPE_MAP.put("TIME", "TIME");      
            TYPE_MAP.put("TEXT", "VARCHAR");
            TYPE_MAP.put("VARIANT", "VARCHAR");
            TYPE_MAP.put("OBJECT", "VARCHAR");
            TYPE_MAP.put("ARRAY", "VARCHAR");      
            TYPE_MAP.put("BOOL", "BOOLEAN");
            TYPE_MAP.put("UUID", "VARCHAR");       
        } // if Type map is null
    } // static initializer

	@Override
    public String extractText(BaseExpression left) throws Exception {
        // Only a quoted name yields text, namely its column name; every other expression gives
        // null.
        if (left instanceof  QuotedNameExpression) {
        	QuotedNameExpression qne = (QuotedNameExpression) left; 
        	return qne.getColumnName();
        }
        
        return null;
    } // extractText

    public ArrayList<String> getWarnings() {
        return warnings;
    } // getWarnings
    
	@Override
	public BaseExpression parseCommand(TokenParser tTokenizer) throws Exception {
		QuotedNameExpression result = null;
		// Only the next token is inspected. On a match, the rest of the input is wrapped in a
		// command and then skipped by its full length, and with no match null is returned.
		Token token = tTokenizer.peek();
		if (StringUtils.equalsIgnoreCase(token.text, "PUT")) {
			result = new PutCommand(null, tTokenizer.getRemaining());
			tTokenizer.skip(tTokenizer.getRemaining().length());			
		} else if (StringUtils.equalsIgnoreCase(token.text, "GET")) {
			result = new GetCommand(null, tTokenizer.getRemaining());	
			tTokenizer.skip(tTokenizer.getRemaining().length());			
		} else if (StringUtils.equalsIgnoreCase(token.text, "COPY") || StringUtils.equalsIgnoreCase(token.text, "REMOVE") || StringUtils.equalsIgnoreCase(token.text, "RM") || StringUtils.equalsIgnoreCase(token.text, "LIST")) {
			result = new StageSqlCommand(tTokenizer.getRemaining(), null);	
			tTokenizer.skip(tTokenizer.getRemaining().length());			
		}
		
		if (null==result)
		  return result;
		
		return result;
	}

	@Override
	public Database getDialectInfo() {
		return Database.SNOWFLAKE;
	}
	
	@Override
	public String getQualifiedName(FromSource table) throws Exception {
		// The dual pseudo table is returned unquoted and without a catalog or database prefix.
		if (StringUtils.equalsIgnoreCase(table.getTableName(), "dual"))
			return table.getTableName();
		
		// Builds catalog.database.table from whichever parts exist, each one quoted, with dots
		// only between parts that are present; for example, database sales and table orders with
		// no catalog give quoted sales, a dot, quoted orders.
		StringBuffer sb = new StringBuffer();
		if (null!=table.getCatalog())
			sb.append(StringUtils.quoteIdentifier(table.getCatalog(), true));
		
		if (null!=table.getDatabaseName()) {
			if (0<sb.length())
				sb.append(".");
			sb.append(StringUtils.quoteIdentifier(table.getDatabaseName(), true));
		}

		if (!StringUtils.isEmpty(table.getTableName())) {
			if (0<sb.length())
				sb.append(".");
			sb.append(StringUtils.quoteIdentifier(table.getTableName(), true));			
		}
				
		return sb.toString();
	}
	
	@Override
	public String getAlterSql(Statement2 act) throws Exception {
		if (act instanceof AlterColumnStatement) {
			AlterColumnStatement alter = (AlterColumnStatement) act;
			// Only ALTER_COLUMN actions are rendered; any other action on this statement type
			// yields null.
			if (alter.getActionType()!=ActionType.ALTER_COLUMN)
				return null;

			StringBuilder sb = new StringBuilder();
			sb.append(" ALTER COLUMN ");
			ExpressionList<ColumnRule> columns = alter.getColumns();
			for (int i=0; i<columns.size(); i++) {
				ColumnRule cr = columns.get(i);
				if (i>0)
					sb.append(", ");
				// Each column contributes a type clause and then separate comma-joined clauses for
				// SET DEFAULT and SET NOT NULL, so a column a of type INT NOT NULL renders as
				// quoted a NUMBER(10, 0), quoted a SET NOT NULL.
				sb.append(Database.SNOWFLAKE.quote(cr.name)).append(" ").append(buildDataType(cr));
				if (!StringUtils.isEmpty(cr.defaultValue)) {
					sb.append(", ").append(Database.SNOWFLAKE.quote(cr.name));
					sb.append(" SET DEFAULT ").append(cr.defaultValue);
				}
				if (!cr.nullable) {
					sb.append(", ").append(Database.SNOWFLAKE.quote(cr.name)).append(" SET NOT NULL");
				}
			}						
			
			return sb.toString();
		} else if (act instanceof AddColumnStatement) {
			AddColumnStatement add = (AddColumnStatement) act;
			// Only ADD_COLUMN actions are rendered; anything else yields null.
			if (add.getActionType()!=ActionType.ADD_COLUMN)
				return null;

			StringBuilder sb = new StringBuilder();
			sb.append(" ADD COLUMN ");
			ExpressionList<ColumnRule> columns = add.getColumns();
			for (int i=0; i<columns.size(); i++) {
				ColumnRule col = columns.get(i);
				if (i>0)
					sb.append(", ");
				// Constraints follow the type in a fixed order: DEFAULT, the auto-increment text
				// as given, NOT NULL, UNIQUE and PRIMARY KEY, each followed by a space.
				sb.append(Database.SNOWFLAKE.quote(col.name)).append(" ").append(buildDataType(col));
				
				if (!StringUtils.isEmpty(col.defaultValue)) {
					sb.append(" DEFAULT ").append(col.defaultValue).append(" ");
				}
				if (!StringUtils.isEmpty(col.autoIncrement)) {
					sb.append(col.autoIncrement).append(" ");
				}
				if (!col.nullable) {
					sb.append("NOT NULL").append(" ");
				}				
				if (col.unique) {
					sb.append("UNIQUE").append(" ");
				}			
				if (col.primaryKey) {
					sb.append("PRIMARY KEY").append(" ");
				}
			}
			return sb.toString();
		}
		return null;
	}

	@Override
	public String getColumnDefinition(ColumnRule column) throws Exception {
		// A column without a data type produces null.
		if (!StringUtils.isEmpty(column.dataType)) {
			StringBuilder sb = new StringBuilder();
			sb.append(StringUtils.quoteIdentifier(column.name, true)).append(" ");
			sb.append(buildDataType(column));

			if (!column.nullable) {
				sb.append(" NOT NULL");
			}

			// IDENTITY is added only when the mapped type is NUMBER, so an auto-increment VARCHAR
			// column gets nothing for it.
			if (!StringUtils.isEmpty(column.autoIncrement)) {								
				String type = column.dataType;
				String mapType = null;
				if (SnowflakeDialect.TYPE_MAP.containsKey(type.toUpperCase())) {
					mapType = SnowflakeDialect.TYPE_MAP.get(type.toUpperCase());
				} else {
					mapType = type.toUpperCase();
				}
				
				if (StringUtils.equalsIgnoreCase(mapType, "NUMBER")) {
					sb.append(" ").append("IDENTITY");
				}			
			}

			// defaultValue must be non-null here because it is compared with equals.
			if (!column.defaultValue.equals("")) {
				sb.append(" DEFAULT ").append(column.defaultValue);
			}
			if (column.unique) {
				sb.append(" UNIQUE");
			}
			return sb.toString();
		}		
		return null;
	}

	@Override
	public String getPrimaryKeyClause(ExpressionList<ColumnRule> columns) throws Exception {
		// Collects the primary key columns in declaration order; for example, keys id and region
		// give PRIMARY KEY(quoted id, quoted region). With no key columns, the base dialect
		// decides.
		StringBuilder keyBuffer = new StringBuilder();
		
		for (ColumnRule col : columns) {
			if (col.primaryKey) {
				if (keyBuffer.length()>0)
					keyBuffer.append(", ");
				keyBuffer.append(StringUtils.quoteIdentifier(col.name, true));
			}
		}
		if (0<keyBuffer.length()) {
			keyBuffer.insert(0,  "PRIMARY KEY(");
			keyBuffer.append(")");
			
			return keyBuffer.toString();
		}		
		return super.getPrimaryKeyClause(columns);
	}

	@Override
	public ColumnRule parseColumnDefinition(TokenParser st) throws Exception {
		Token token = st.peek();
		// Table-level PRIMARY or CONSTRAINT clauses are not column definitions, so null is
		// returned after only peeking at the token.
		if (token.is("PRIMARY")||token.is("CONSTRAINT"))
			return null;
		
		ColumnRule columnRule = SqlUtils.parseColumn(st, null, null);
		
		// STRING and TEXT are normalised to VARCHAR at parse time.
		if (StringUtils.equalsIgnoreCase(columnRule.dataType, "STRING")||StringUtils.equalsIgnoreCase(columnRule.dataType, "TEXT"))
			columnRule.dataType="VARCHAR";
		
		return columnRule;
	}
	
	@Override
    public String getExpressionSql(Expression2 expression) throws Exception {
		if (!(expression instanceof FunctionCall))
			return null;
		
		FunctionCall fc = (FunctionCall) expression;
		// COUNT_BIG is rewritten to COUNT with the same arguments and qualifier and rendered by
		// the general dialect; every other expression returns null.
		if (StringUtils.equalsIgnoreCase("COUNT_BIG", fc.getName())) {
			return Dialect.forDialect(this).toSql(new FunctionCall("COUNT", fc.getArguments(), fc.getQualifier()));
		}
		return null;
	}
	
	@Override
	public String quoteName(Expression expression) throws Exception {
		// The alias has its embedded quotes doubled before it is quoted.
		return Database.SNOWFLAKE.quote(escape(expression.getAlias(), "\"", "\""));
	}
	
	@Override
	public String escape(String val, String leftQuote, String rightQuote) throws Exception {
	    // A null or empty value, or an empty quote string on either side, is returned untouched; a
	    // null quote falls back to the double quote.
	    if (StringUtils.isEmpty(val)) 
	    	return val;

	    if ((null != leftQuote && 0 == leftQuote.length()) || (null != rightQuote && 0 == rightQuote.length()))
	      return val;

	    if (null == leftQuote || null == rightQuote) {
	      leftQuote = "\"";
	      rightQuote = "\"";
	    }
	    
	    char left = leftQuote.charAt(0);
	    char right = rightQuote.charAt(0);
	    
	    // doubles every embedded double quote
	    StringBuilder out = new StringBuilder();
	    for (int i=0; i<val.length(); i++) {
	      char c = val.charAt(i);
	      if(c == '"') {
	    	  out.append('"');
	      }
	      out.append(c);
	    }

	    return out.toString();
	}

    private String buildDataType(ColumnRule column) throws CoreException {    	
    	String type = column.dataType;
    	// UUID columns are forced to size 40, and this writes into the passed column, so the new
    	// size stays on the ColumnRule after the call.
    	if (StringUtils.equalsIgnoreCase(type, "UUID"))
    		column.size = "40";
    	
    	// toInt is called with a default of 0; a size of 0 or less means VARCHAR, CHAR and BINARY
    	// get no length suffix.
    	int size = StringUtils.toInt(column.size, 0);

    	String mapType = null;
    	if (SnowflakeDialect.TYPE_MAP.containsKey(type.toUpperCase())) {
    		mapType = SnowflakeDialect.TYPE_MAP.get(type.toUpperCase());
    	} else {
    		mapType = type.toUpperCase();
    	}

    	StringBuilder sb = new StringBuilder();
    	sb.append(mapType);
    	if (mapType.equals("VARCHAR")) {
    		if (size>0) {
    			if (size<=MAX_VARCHAR_SIZE) {
    				sb.append("(").append(column.size).append(")");
    			} else {
    				// Example: VARCHAR with size 20000000 becomes VARCHAR(16777216), and a warning
    				// naming the column and both sizes is recorded.
    				sb.append("(").append(MAX_VARCHAR_SIZE).append(")");
    				warnings.add(StringUtils.format("Creating column '{0}' failed due to limitations in Snowflake. The specified size is '{1}', but the maximum size in Snowflake is '{2}'.",
    						new String[] { column.name, size + "", MAX_VARCHAR_SIZE + "" }));
    			}
    		}
    	} else if (mapType.equals("CHAR")) {
    		if (size>0)
    			sb.append("(").append(column.size).append(")");
    	} else if (mapType.equals("BINARY")) {
    		if (size>0) {
    			if (size<=MAX_BINARY_SIZE) {
    				sb.append("(").append(column.size).append(")");
    			} else {
    				sb.append("(").append(MAX_BINARY_SIZE).append(")");
    				warnings.add(StringUtils.format("Creating column '{0}' failed due to limitations in Snowflake. The specified size is '{1}', but the maximum size in Snowflake is '{2}'.",
    						new String[] { column.name, size + "", MAX_BINARY_SIZE + "" }));
    			}
    		}
    	} else if (mapType.equals("NUMBER")) {
    		// NUMBER gets a precision and scale suffix derived from the original, unmapped type
    		// name.
    		sb.append(buildNumericPrecision(column));
    	}
    	
    	return sb.toString();
	}

	private String buildNumericPrecision(ColumnRule column) throws CoreException {
		// Integer types get fixed widths: TINYINT and BYTE 3, SMALLINT 5, INT and INTEGER 10, and
		// BIGINT and LONG 19 unless a size above 19 was given.
		if (StringUtils.equalsIgnoreCase(column.dataType, "TINYINT")||StringUtils.equalsIgnoreCase(column.dataType, "BYTE")) {
			return "(3, 0)";
		} else if (StringUtils.equalsIgnoreCase(column.dataType, "SMALLINT")) {
			return "(5, 0)";
		} else if (StringUtils.equalsIgnoreCase(column.dataType, "INT")||StringUtils.equalsIgnoreCase(column.dataType, "INTEGER")) {
			return "(10, 0)";
		} else if (StringUtils.equalsIgnoreCase(column.dataType, "BIGINT")||StringUtils.equalsIgnoreCase(column.dataType, "LONG")) {
			if (StringUtils.toInt(column.size, 0)<=19) {
				return "(19, 0)";				
			}
		}

		// Other numeric types, and BIGINT or LONG above 19, use the given size or 38, plus the
		// scale when one is present; for example, DECIMAL with size 12 and scale 2 gives (12,2),
		// and DECIMAL with no size gives (38).
		StringBuilder sb = new StringBuilder();
		int precision = StringUtils.toInt(column.size, 0);
		sb.append("(");
		if (precision>0) {
			sb.append(column.size);
		} else {
			sb.append("38");
		}
		if(!StringUtils.isEmpty(column.scale)){
			sb.append(",").append(column.scale);
		}
		sb.append(")");
		return sb.toString();
	}
}
