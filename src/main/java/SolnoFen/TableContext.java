package SolnoFen;

/** What a replicate table is made with beside its table; the status table keeps it and reads nothing from it. */
public class TableContext {
}
