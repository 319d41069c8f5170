package SolnoFen;

/** The replicate table the running replication uses; TableChecker validates tables against it. */
public class ReplicateTableRegistry {
    private static ReplicateTable active;

    public static ReplicateTable getActive() { return active; }

    public static void setActive(ReplicateTable table) { active = table; }
}
