package SolnoFen;

/**
 * The converters of a result's columns by position, each kept with the type it converts to.
 */
public class ConverterMap
{
    private final int[] types;
    private final Converter[] converters;

    public ConverterMap(int columnCount) {
        this.types = new int[columnCount];
        this.converters = new Converter[columnCount];
    }

    public void put(int index, int type, Converter converter) {
        this.types[index] = type;
        this.converters[index] = converter;
    }

    /** The converter of the column when it converts to that type, else null. */
    public Converter get(int index, int type) {
        return index < this.converters.length && this.types[index] == type ? this.converters[index] : null;
    }
}
