package SolnoFen;

/**
 * Marker type that adds no members to BaseMarker.
 */
public interface ExtendedMarker extends BaseMarker {

}
