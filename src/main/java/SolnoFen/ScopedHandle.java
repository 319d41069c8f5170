package SolnoFen;

/**
 * Marker class extending {@link Handle}.
 */
public abstract class ScopedHandle extends Handle {
    protected ScopedHandle(Handle parent) {
        super(parent);
    }
}
