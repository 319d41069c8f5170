/*
 * Returns at run time the argument that the context's ValueComparator prefers under the kept
 * comparison, scanning left to right. That comparison is BIGGER here, or whatever ComparisonType a
 * subclass passes in. At planning time it derives the type of the result column from each
 * argument's metadata or constant type. evaluate and getResultInfo share no state: the first uses
 * only the argument values, the second only the ArgInfo array. resultType makes the type choice by
 * first testing whole-array predicates and then picking by precedence.
 */
package SolnoFen;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * GREATEST: returns the largest argument as judged by the context comparator. A null in any
 * argument after the first makes the result null.
 */
public class GreatestFunction extends ScalarFunction {
    public static final String NAME = "GREATEST";

    public GreatestFunction() {
        this("GREATEST", ComparisonType.BIGGER);
    }

    /** LEAST is this function keeping the smaller value. */
    protected GreatestFunction(String name, ComparisonType keep) {
        super(name, -99, 1, -1);
        this.keep = keep;
    }

    /**
     * Set once by the constructor and used for every comparison in evaluate.
     */
    private final ComparisonType keep;

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        validateArgs(args);
        // A single argument is returned unchanged, null included.
        if (args.length == 1) {
            return args[0];
        } else {
            // The first argument seeds the result without a null check, because only arguments
            // from the second onward are tested for null.
            Object result = args[0];
            ValueComparator comparator = context.getComparator();

            // For GREATEST(3, 7, 5) the result starts at 3, becomes 7 if the comparator judges 7
            // bigger than 3, and stays 7 when 5 is not judged bigger.
            for(int i = 1; i < args.length; ++i) {
                Object value = args[i];
                // The scan stops at the first null, even after a winner has been found, so later
                // arguments are never compared.
                if (isNull(value)) {
                    return null;
                }

                // The comparison is strict, so on a tie the earlier argument is kept.
                if (comparator.test(value, result, keep)) {
                    result = value;
                }
            }

            return result;
        }
    }

    @Override
    public ArgInfo getResultInfo(ArgInfo[] args) throws Exception {
        int[] types = new int[args.length];

        // An argument with neither metadata nor a constant leaves its slot at 0.
        for(int i = 0; i < args.length; ++i) {
            // When an argument has both metadata and a constant, the metadata's type wins.
            if (args[i].getMeta() != null) {
                types[i] = args[i].getMeta().getDataType();
            } else if (args[i].getConstant() != null) {
                types[i] = args[i].getConstant().getSqlType();
            }
        }

        // An unknown argument leaves 0 in its slot, which is neither numeric nor a date/time type,
        // so {INTEGER, 0} falls through every check and gives VARCHAR.
        int type = resultType(types);
        // Only the data type changes with the arguments, and the remaining metadata is the same
        // for every call apart from this function's type name.
        ColumnMetaImpl meta = new ColumnMetaImpl(-1, 
                                                  "", "", "", "", this.getTypeName(), this.getTypeName(), type, 0, 0, 0, 0, false,
                                                  false, 
                                                  false, 
                                                  true, 
                                                  true, 
                                                  false, 
                                                  false,
                                                  null,
                                                  null,   
                                                  null);
        return new ResultInfoImpl(meta, null);
    }
    
    /**
     * When every type is numeric, the first match in the order DECIMAL, DOUBLE, FLOAT, BIGINT,
     * INTEGER, SMALLINT wins; for example {INTEGER, DOUBLE} gives DOUBLE. Otherwise a date/time type is
     * chosen only if all types are the same one, so {DATE, TIMESTAMP} gives VARCHAR, which is also
     * the fallback. An empty array counts as all numeric, matches nothing, and also gives VARCHAR.
     */
    private static int resultType(int[] types) {
        // A byte can hold every constant assigned here, because each java.sql.Types value used
        // lies between -5 and 93.
        byte result = Types.VARCHAR;
        int[] values;
        int count;
        int i;
        // Each pass returns at its first hit, so a pass runs only when no element matched an
        // earlier one: {SMALLINT, BIGINT} misses DECIMAL, DOUBLE and FLOAT and returns BIGINT on
        // the fourth pass.
        if (allNumericTypes(types)) {
            values = types;
            count = types.length;

            for(i = 0; i < count; ++i) {
                int type = values[i];
                if (type == Types.DECIMAL) {
                    result = Types.DECIMAL;
                    return result;
                }
            }

            values = types;
            count = types.length;

            for(i = 0; i < count; ++i) {
                int type = values[i];
                if (type == Types.DOUBLE) {
                    result = Types.DOUBLE;
                    return result;
                }
            }

            values = types;
            count = types.length;
            for(i = 0; i < count; ++i) {
                int type = values[i];
                if (type == Types.FLOAT) {
                    result = Types.FLOAT;
                    return result;
                }
            }

            values = types;
            count = types.length;

            for(i = 0; i < count; ++i) {
                int type = values[i];
                if (type == Types.BIGINT) {
                    result = Types.BIGINT;
                    return result;
                }
            }

            values = types;
            count = types.length;

            for(i = 0; i < count; ++i) {
                int type = values[i];
                if (type == Types.INTEGER) {
                    result = Types.INTEGER;
                    return result;
                }
            }

            // This last pass reuses values and count from the INTEGER pass, and those still hold
            // the whole types array.
            for(i = 0; i < count; ++i) {
                if (values[i] == Types.SMALLINT) {
                    result = Types.SMALLINT;
                    return result;
                }
            }
        } else {
            // {TIMESTAMP, TIMESTAMP} gives TIMESTAMP, but a single differing entry, such as an
            // unknown 0, moves on to the next check.
            if (allEqual(types, Types.TIMESTAMP)) {
                result = Types.TIMESTAMP;
                return result;
            }

            if (allEqual(types, Types.DATE)) {
                result = Types.DATE;
                return result;
            }

            if (allEqual(types, Types.TIME)) {
                result = Types.TIME;
                return result;
            }

            values = types;
            count = types.length;

            // Finding a VARCHAR returns the same value as the fallback below, so any array that
            // reaches this point yields VARCHAR.
            for(i = 0; i < count; ++i) {
                int type = values[i];
                if (type == Types.VARCHAR) {
                    result = Types.VARCHAR;
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Same precedence applied to runtime values, with Short mapping to SMALLINT. Values that are
     * all DateTimeValue give TIMESTAMP. The fallback is VARCHAR.
     */
    private static int valueType(Object[] objects) {
        byte result = Types.VARCHAR;
        Object[] values;
        int count;
        // {Integer 1, Long 2L} gives BIGINT, while {Byte} passes allNumbers but matches none of
        // the passes and ends at the VARCHAR fallback, as does a BigInteger.
        if (allNumbers(objects)) {
            values = objects;
            count = objects.length;

            int i;
            for(i = 0; i < count; ++i) {
                Object value = values[i];
                if (value instanceof BigDecimal) {
                    result = Types.DECIMAL;
                    return result;
                }
            }

            values = objects;
            count = objects.length;

            for(i = 0; i < count; ++i) {
                Object value = values[i];
                if (value instanceof Double) {
                    result = Types.DOUBLE;
                    return result;
                }
            }

            values = objects;
            count = objects.length;

            for(i = 0; i < count; ++i) {
                Object value = values[i];
                if (value instanceof Float) {
                    result = Types.FLOAT;
                    return result;
                }
            }

            values = objects;
            count = objects.length;

            for(i = 0; i < count; ++i) {
                Object value = values[i];
                if (value instanceof Long) {
                    result = Types.BIGINT;
                    return result;
                }
            }

            values = objects;
            count = objects.length;

            for(i = 0; i < count; ++i) {
                Object value = values[i];
                if (value instanceof Integer) {
                    result = Types.INTEGER;
                    return result;
                }
            }

            values = objects;
            count = objects.length;

            for(i = 0; i < count; ++i) {
                Object value = values[i];
                if (value instanceof Short) {
                    result = Types.SMALLINT;
                    return result;
                }
            }
        } else {
            // A null element fails both allNumbers and this test, so {DateTimeValue, null} reaches
            // the String scan and then the VARCHAR fallback.
            if (allDateTimeValues(objects)) {
                result = Types.TIMESTAMP;
                return result;
            }

            values = objects;
            count = objects.length;

            for(int i = 0; i < count; ++i) {
                Object value = values[i];
                if (value instanceof String) {
                    result = Types.VARCHAR;
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * SMALLINT counts as numeric here, and resultType maps it to SMALLINT.
     */
    private static boolean allNumericTypes(int[] types) {
        int[] values = types;
        int count = types.length;

        for(int i = 0; i < count; ++i) {
            int type = values[i];
            // Any type outside this list, including 0 for an unknown argument or TINYINT, NUMERIC
            // and REAL, makes the array non-numeric: {TINYINT, INTEGER} therefore gives VARCHAR.
            if (type != Types.BIGINT && type != Types.DECIMAL && type != Types.FLOAT && type != Types.DOUBLE && type != Types.INTEGER && type != Types.SMALLINT) {
                return false;
            }
        }

        return true;
    }

    private static boolean allNumbers(Object[] objects) {
        Object[] values = objects;
        int count = objects.length;

        for(int i = 0; i < count; ++i) {
            Object value = values[i];
            // A null fails instanceof, so any null makes this false, while an empty array passes.
            if (!(value instanceof Number)) {
                return false;
            }
        }

        return true;
    }

    /**
     * An empty array returns true.
     */
    private static boolean allEqual(int[] types, int expected) {
        int[] values = types;
        int count = types.length;

        for(int i = 0; i < count; ++i) {
            int type = values[i];
            // Returns at the first mismatch, so the remaining entries are not read.
            if (type != expected) {
                return false;
            }
        }

        return true;
    }

    private static boolean allDateTimeValues(Object[] objects) {
        Object[] values = objects;
        int count = objects.length;

        for(int i = 0; i < count; ++i) {
            Object value = values[i];
            // As in allNumbers, a null element makes this false and an empty array gives true.
            if (!(value instanceof DateTimeValue)) {
                return false;
            }
        }

        return true;
    }
}
