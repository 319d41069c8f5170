package SolnoFen;

import java.util.Locale;

/** The language and country whose month and day names date text is read in. */
public class CultureInfo
{
    private final Locale locale;

    public CultureInfo(Locale locale) {
        this.locale = locale;
    }

    /** The culture of this machine. */
    public static CultureInfo getCurrent() {
        return new CultureInfo(Locale.getDefault());
    }

    public Locale getLocale() { return locale; }
}
