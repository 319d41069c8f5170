package SolnoFen;

/** The column attributes a lookup of a table's columns is asked for; a lookup may give more. */
class ColumnDefOptions
{
    public boolean includeNames = true;
    public boolean includeRemarks = true;
    public boolean includeDefaults = true;
    public boolean includeTypes = true;
}
