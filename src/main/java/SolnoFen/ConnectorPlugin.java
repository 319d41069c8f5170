package SolnoFen;

/** A plug-in that formats a whole feed. */
public interface ConnectorPlugin
{
}
