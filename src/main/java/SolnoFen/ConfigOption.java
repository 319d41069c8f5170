package SolnoFen;

/**
 * One setting asked for by name: "Name" gets it, "Name=value" sets it. Names match without regard
 * to case.
 */
public class ConfigOption
{
    private final String name;
    private final String value;

    public ConfigOption(String setting) {
        int eq = setting.indexOf('=');
        this.name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        this.value = eq < 0 ? null : setting.substring(eq + 1).trim();
    }

    public String getName() { return this.name; }
    public boolean matches(String settingName) { return this.name.equalsIgnoreCase(settingName); }
    public boolean isGet() { return this.value == null; }
    public String getValue() { return this.value; }
    public boolean getBoolean() { return StringUtils.parseBoolean(this.value, false); }
}
