package SolnoFen;

/**
 * Adds no members, so implementing it only tags an EventHandler.
 */
public abstract interface ResultMarker extends EventHandler
{
	// no further properties or methods
}
