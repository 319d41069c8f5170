package SolnoFen;

/**
 * Marker type that adds no members to Marker.
 */
public interface ExtendedMarker extends Marker {

}
