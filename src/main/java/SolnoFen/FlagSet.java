package SolnoFen;

/**
 * Defaults: cache, index and nulls are on; verbose and debug are off.
 * Four independent flags. A new instance starts enabled and visible, not dirty and not locked.
 */
class FlagSet
{
    public boolean useCache = true;
    public boolean useIndex = true;
    public boolean allowNulls = true;
    public boolean verbose = false;
    public boolean debug = false;
   public boolean enabled = true;
   public boolean visible = true;
   public boolean dirty = false;
   public boolean locked = false;
}
