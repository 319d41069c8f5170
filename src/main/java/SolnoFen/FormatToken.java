package SolnoFen;

/**
 * One element of the service's date and time formats (such as "HH24") with the Java and the .NET
 * pattern letters that write the same thing.
 */
public class FormatToken
{
    public final String pattern;
    public final String javaPattern;
    public final String dotNetPattern;

    public FormatToken(String pattern, String javaPattern, String dotNetPattern) {
        this.pattern = pattern;
        this.javaPattern = javaPattern;
        this.dotNetPattern = dotNetPattern;
    }

    /** The Java pattern: this program formats with java.text. */
    public String getReplacement() { return this.javaPattern; }
}
