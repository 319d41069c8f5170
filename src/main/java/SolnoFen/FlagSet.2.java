package SolnoFen;

/**
 * Four independent flags. A new instance starts enabled and visible, not dirty and not locked.
 */
class FlagSet {
   public boolean enabled = true;
   public boolean visible = true;
   public boolean dirty = false;
   public boolean locked = false;
}
