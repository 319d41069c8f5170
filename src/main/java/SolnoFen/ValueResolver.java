package SolnoFen;

/** Finds the column a key expression of a source stands for. */
abstract class ValueResolver {

    public abstract ColumnInfo resolve(FromSource source, Expression key) throws Exception;
}
