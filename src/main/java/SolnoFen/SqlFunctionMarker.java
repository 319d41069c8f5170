package SolnoFen;

public interface SqlFunctionMarker extends FunctionDefinition {}	// This is a marker interface.
