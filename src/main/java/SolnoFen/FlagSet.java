package SolnoFen;

/**
 * Defaults: cache, index and nulls are on; verbose and debug are off.
 */
class FlagSet
{
    public boolean useCache = true;
    public boolean useIndex = true;
    public boolean allowNulls = true;
    public boolean verbose = false;
    public boolean debug = false;
}
