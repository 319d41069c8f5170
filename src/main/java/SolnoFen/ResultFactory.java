/*
 * Builds an SqlResult from a FROM source; may throw any exception.
 */
package SolnoFen;

interface ResultFactory
{
    SqlResult createResult(final FromSource p0) throws Exception;
}
