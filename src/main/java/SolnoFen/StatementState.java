/*
 * Mutable record of a statement's sequence number, name, priority, label and elapsed time, with
 * the texts kept in TextHolder objects. reset returns it to the unset state: -1 for sequence and
 * priority, 0 for elapsed, and cleared texts.
 */
package SolnoFen;

public class StatementState implements Cloneable
{
    private long sequence;
    private TextHolder name;
    private int priority;
    private TextHolder label;
    private long elapsed;

    public StatementState() {
        this.name = new TextHolder();
        this.label = new TextHolder();
        // The holders must exist before reset runs, because reset clears them.
        this.reset();
    }

    public void reset() {
        this.sequence = -1L;
        this.priority = -1;
        this.elapsed = 0L;
        this.name.clear();
        this.label.clear();
    }

    public long getSequence() {
        return this.sequence;
    }

    public void setSequence(final long sequence) {
        this.sequence = sequence;
    }

    public String getName() {
        return this.name.getValue();
    }

    public void setName(final String s) {
        this.name.setValue(s);
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    public String getLabel() {
        return this.label.getValue();
    }

    public void setLabel(final String s) {
        this.label.setValue(s);
    }

    public long getElapsed() {
        return this.elapsed;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the number fields. The holders are replaced by copies, so the clone's
        // name and label change independently of this object's.
        final StatementState copy = (StatementState) super.clone();
        copy.name = this.name.copy();
        copy.label = this.label.copy();
        return copy;
    }
}
