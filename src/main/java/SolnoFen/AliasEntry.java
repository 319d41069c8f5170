package SolnoFen;

/** An object's name and alias, both kept normalized (StringUtils.normalize). */
public class AliasEntry {
    private final String name;
    private final String alias;

    public AliasEntry(String name, String alias) {
        this.name = StringUtils.normalize(name);
        this.alias = StringUtils.normalize(alias);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
