package SolnoFen;

/**
 * The run a schema's node extensions are told about columns in (NodeExtension.notifyColumn).
 */
public interface ProcessingContext {
}
