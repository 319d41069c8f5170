package SolnoFen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plug-in class PluginRegistry found: its kind (1 operation, 2 formatter, 3 item formatter,
 * 4 feed formatter) and the names it is found by. A formatter is named as its info title writes
 * it ("[rss:attr | hmacsha1([key])]" gives "hmacsha1", "LTRIM(character_expression)" gives
 * "LTRIM"); any plug-in is also found by its class's simple name.
 */
public class PluginInfo
{
    private static final Pattern TITLE = Pattern.compile("title='(?:\\[[^|]*\\|\\s*)?([A-Za-z0-9_]+)\\s*\\(");

    private final Class pluginClass;
    private final String name;

    public PluginInfo(Class pluginClass, String path, int kind) {
        this.pluginClass = pluginClass;
        String found = null;
        if (kind == 2) {
            try {
                Matcher m = TITLE.matcher(((FormatterPlugin) pluginClass.getDeclaredConstructor().newInstance()).getInfo());
                if (m.find()) found = m.group(1);
            } catch (Exception e) {
                // A formatter that cannot be made is found by its class name alone.
            }
        }
        this.name = found != null ? found : pluginClass.getSimpleName();
    }

    public String getName() { return this.name; }
    public String getAlias() { return this.pluginClass.getSimpleName(); }

    public Object newInstance() throws Exception {
        return this.pluginClass.getDeclaredConstructor().newInstance();
    }
}
