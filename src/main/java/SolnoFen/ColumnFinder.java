package SolnoFen;

/**
 * Looks up the resolved column for a single token.
 */
public interface ColumnFinder
{
//#region Public Methods (1)

    ColumnMetaImpl find(String token);

//#endregion Public Methods
}
