package SolnoFen;

import java.util.ArrayList;

/**
 * A list of strings with index look-ups from a position and numbers read from the entries.
 */
public class StringList extends ArrayList<String>
{
    public int getInt(int index) { return Integer.parseInt(get(index)); }

    public int indexOfFrom(String value, int from) {
        for (int i = from; i < size(); i++) if (StringUtils.isEqual(get(i), value)) return i;
        return -1;
    }

    public void removeAt(int index) { remove(index); }
}
