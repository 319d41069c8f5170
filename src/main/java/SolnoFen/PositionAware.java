package SolnoFen;

/**
 * A stream that tells how many bytes it has taken from its source.
 */
interface PositionAware
{
    long getPosition();
}
