package SolnoFen;

/**
 * Two values and a kind (also called its state), 0 until set.
 */
public class ValuePair
{
    public final Object first;
    public final Object second;
    public int kind;

    public ValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public void setKind(int kind) { this.kind = kind; }
    public void setState(int state) { setKind(state); }
}
