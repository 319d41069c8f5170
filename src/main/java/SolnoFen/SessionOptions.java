package SolnoFen;

/**
 * The options a session was established with, a record of its own kept in a field of
 * SessionProperties.
 */
class SessionOptions extends RecordBase
{
    /** Takes the fields of the options record stored in a field; nothing when the field is unset. */
    public void load(Object stored) {
        if (stored instanceof RecordBase) {
            this.fields = ((RecordBase) stored).fields.clone();
        }
    }
}
