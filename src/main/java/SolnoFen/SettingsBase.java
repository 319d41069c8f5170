package SolnoFen;

/**
 * Settings whose subclass defines them once in its constructor: two numbers, a flag and a
 * default value.
 */
class SettingsBase
{
    protected int size;
    protected int step;
    protected boolean fixed;
    protected int defaultValue;

    protected void define(int size, int step, boolean fixed) {
        this.size = size;
        this.step = step;
        this.fixed = fixed;
    }
}
