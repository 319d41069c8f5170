package SolnoFen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The records of a descriptor, numbered from 1 (0 is the bookmark record). */
public class DescriptorRecords implements Iterable<DescriptorRecord>, Cloneable
{
    private final Descriptor owner;
    private List<DescriptorRecord> records = new ArrayList<DescriptorRecord>();
    private DescriptorRecord bookmark = new DescriptorRecord();
    private int selected;

    public DescriptorRecords(Descriptor owner) {
        this.owner = owner;
    }

    public short getCount() {
        return (short) this.records.size();
    }

    /** SQL_DESC_COUNT: drops the records past count, or adds empty ones up to it. */
    public void setCount(short count) {
        while (this.records.size() > count) this.records.remove(this.records.size() - 1);
        while (this.records.size() < count) this.records.add(new DescriptorRecord());
    }

    /** Record number (1-based); with create the records up to it are added. Number 0 is the bookmark record; null for a missing one. */
    public DescriptorRecord getRecord(int number, boolean create) {
        if (number < 1) return number == 0 ? this.bookmark : null;
        if (number > this.records.size()) {
            if (!create) return null;
            setCount((short) number);
        }
        return this.records.get(number - 1);
    }

    public void select(int number) {
        this.selected = number;
    }

    public void close() {
        this.records.clear();
    }

    @Override
    public Iterator<DescriptorRecord> iterator() {
        return this.records.iterator();
    }

    @Override
    public Object clone() {
        DescriptorRecords copy = new DescriptorRecords(this.owner);
        for (DescriptorRecord r : this.records) copy.records.add(r.clone());
        copy.bookmark = this.bookmark.clone();
        copy.selected = this.selected;
        return copy;
    }
}
