package SolnoFen;

/**
 * Marker interface extending {@link Handle}.
 */
public interface ScopedHandle extends Handle {
}
