package SolnoFen;

/**
 * Which table types a connection shows as tables and which as views, by its settings.
 */
public abstract class MetadataBase
{
    Connection2 settings;

    public Connection2 getSettings() {
        return this.settings;
    }

    public abstract String[] getTableTypes();

    public abstract String[] getViewTypes();
}
