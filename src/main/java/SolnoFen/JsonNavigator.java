package SolnoFen;

/** Parsed JSON that a path moves about in (the paths of JsonParser). */
public interface JsonNavigator
{
    boolean hasPath(String path);
    void select(String path) throws CoreException;
    /** The selected value as text. */
    String getText();
    /** The number of members or elements of the selected value. */
    int getCount();
}
