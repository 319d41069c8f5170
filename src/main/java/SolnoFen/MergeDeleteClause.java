package SolnoFen;

/** WHEN MATCHED THEN DELETE. */
public class MergeDeleteClause extends Expression2 {
}
