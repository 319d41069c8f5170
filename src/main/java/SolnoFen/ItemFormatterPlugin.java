package SolnoFen;

/** A plug-in that formats one item of a feed. */
public interface ItemFormatterPlugin
{
}
