package SolnoFen;

/**
 * A column a system table adds to its own; none of the program's tables has one.
 */
public class ExtraColumn
{
}
