package SolnoFen;

import java.util.EventListener;

/**
 * Adds no members, so implementing it only tags an EventListener.
 */
public abstract interface ResultMarker extends EventListener
{
	// no further properties or methods
}
