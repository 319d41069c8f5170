package SolnoFen;

/** The behaviors a command runs with, as bit flags. */
class CommandBehaviors
{
    /** Only the result's columns are wanted, no rows. */
    static final int SchemaOnly = 2;

    static boolean isSchemaOnly(int behavior) { return (behavior & SchemaOnly) != 0; }
}
