package SolnoFen;

import java.util.Locale;

/**
 * Represents a named column or a constant value in a SQL expression.
 */
public final class ColumnExpression extends Expression2 {
  private SqlValue value;
  private ColumnValue boundValue;
  private final String name;
  private final boolean quoted;
  private final String label;
  
  /**
   * Shared instances returned by getNull, getZero and getOne.
   */
  private static final ColumnExpression nullConstant = new ColumnExpression(SqlValue.nullValue());
  private static final ColumnExpression zeroConstant = new ColumnExpression(SqlValue.zero());
  private static final ColumnExpression oneConstant = new ColumnExpression(SqlValue.one());
  
  /**
   * Initializes the object.
   * 
   * @param name The column name.
   */
  public ColumnExpression(String name) {
    // The cast selects the (String, SqlValue) overload.
    this(name, (SqlValue) null);
  }
  
  /**
   * Initializes the object.
   * 
   * @param name The column name.
   * @param quoted If this expression column name is quoted.
   * @param value The value of the column.   
   */
  public ColumnExpression(String name, boolean quoted, SqlValue value) {
    this(name, quoted, value, null);
  }
  
  public ColumnExpression(String name, boolean quoted, SqlValue value, String label) {
    this.value = value;
    this.name = name;
    this.quoted = quoted;
    this.label = label;
  }
  
  public ColumnExpression(String name, SqlValue value) {
    this(name, false, value); // not quoted.
  }
  
  public ColumnExpression(SqlValue value) {
    this(null, value);
  }
  
  /** An empty value of the type given. */
  public ColumnExpression(SqlType type) {
    this(type, (String) null);
  }

  public ColumnExpression(SqlType type, String value) {
    this(null, new SqlValue(type, value));
  }
  
  public ColumnExpression(SqlType type, String value, Locale locale) {
    this(null, new SqlValue(type, value, locale));
  }
  
  public boolean isQuoted() {
    return quoted;
  }
  
  @Override
  public SqlValue getSqlValue() {
    // A missing value reads as SQL NULL; hasSqlValue tells the two cases apart.
    if (value == null)
      return SqlValue.nullValue();
    else
      return value;
  }

  /** The value bound to this parameter for the next run, or null. */
  public ColumnValue getBoundValue() {
    return boundValue;
  }

  public void setBoundValue(ColumnValue boundValue) {
    this.boundValue = boundValue;
  }

  @Override
  public boolean hasSqlValue() {
    return value != null;
  }
  
  /**
   * Gets whether this object has a name specified.
   * 
   * @return True if a name is set.
   */
  public boolean hasName() {
    // An empty name counts as no name.
    return name != null && !name.equals("");
  }
  
  /**
   * Gets the name of the column.
   * 
   * @return The column name.
   */
  public String getName() { 
    return name; 
  }
    
  /**
   * Gets the object value or null.
   * 
   * @return The value object.
   */
  public Object getValue() {
    if (value != null)
      return value.getObject();
    else
      return null;
  }
  
  /**
   * Gets the String value of this column or null.
   * 
   * @return The column value or null.
   */
    public String getStringValue() {
    if (value != null) {
      //  Return the object as null if it is an SQL NULL.
      return value.getString((String) null);
    } else {
            return null;
        }
  }
    
  /**
   * Gets the Int value of this column, or -99 if there is no value.
   * 
   * @return The column value or -99.
   */
  public int getIntValue() {
    if (value != null) {
      return value.getInt();
    } else {
            // -99 is the sentinel for a missing value.
            return -99;
        }
  }
  
  /**
   * Gets the column value as it should appear in a query string.
   * 
   * @param db The dialect the query is built for.
   * @return The SQL version of the object.
   */
  public String toSql(BaseDialect db) {
    // An empty parameter format falls back to "?".
    String pname = StringUtils.defaultIfEmpty(db.getParameterFormat(), "?");
    String sname = "";
    
    if (this.name != null && this.name.length() > 0) {
      // The first character of the name is dropped, so "@id" is formatted as "id".
      sname = this.name.substring(1);
    }
    
    sname = StringUtils.format(pname, new String[]{sname});
    return sname;
  }
  
  /**
   * Assigns the value to be used in the expression.
   * 
   * @param value The value object to be assigned to the expression.
   */
  public void setValue(SqlValue value) { this.value = value; }

  @Override
  public Object clone() {
        // Only the value is copied, as a clone; quoted and label take their defaults.
        ColumnExpression exp = new ColumnExpression(name, null);
        exp.copyFrom(this);
        return exp;        
    }

  /**
   * Clones the value in a column, using a different name.
   * 
   * @return The cloned value.
   */
  public ColumnExpression withName(String name) {
        ColumnExpression exp = new ColumnExpression(name, null);
        exp.copyFrom(this);
        return exp;
    }

    @Override
    protected void copyFrom(Expression2 col) {
        ColumnExpression column = (ColumnExpression) col;
        // The value is cloned so the copy and the source do not share one SqlValue.
        value = column.value == null ? null : (SqlValue) column.value.clone();
    }    
    
    public static ColumnExpression getNull() {
        return nullConstant;
    }
    
    public static ColumnExpression getZero() {
        return zeroConstant;
    }

    public static ColumnExpression getOne() {
        return oneConstant;
    }
    
    public String getLabel() { return label; }

  /** A literal's value, or the value bound to a parameter. */
  @Override
  public Object evaluate(EvaluationContext context, ResultSource row) throws Exception {
    if (boundValue != null)
      return boundValue.getValue();
    if (value != null && value.getType() == SqlType.STRING)
      return new StringConstant(value.getString(null)).evaluate(context, row);
    return value == null ? null : value.getObject();
  }
}
