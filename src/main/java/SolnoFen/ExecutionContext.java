package SolnoFen;

/** What a name-resolution walk runs under; the walk needs nothing from it besides its NameScope. */
public class ExecutionContext {
}
