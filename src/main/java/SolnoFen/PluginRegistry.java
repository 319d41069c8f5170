/*
 * Discovers plugin classes by scanning directories and jars and loading each class by name. Each
 * class is sorted by the plugin base type it extends into per-kind tables keyed by lower-cased
 * name and alias. Operation classes found in jars also get connector entries. When a server
 * context store exists, loadPlugins shares the five tables through it: the first instance without
 * stored tables publishes its own, and later instances adopt the stored ones. Registration and
 * single lookups are synchronized on the registry.
 */
package SolnoFen;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

class PluginRegistry {
    public static final String BIN_DIR_KEY = "bin_dir";
    public static final String ROOT_DIR_KEY = "root_dir";

    /**
     * Keys under which loadPlugins stores, and later finds, the five tables in the context store.
     */
    public static final String OPERATIONS_KEY = "RSSBUS_OPERATIONS";
    public static final String FORMATTERS_KEY = "RSSBUS_FORMATTERS";
    public static final String ITEM_FORMATTERS_KEY = "RSSBUS_ITEM_FORMATTERS";
    public static final String FEED_FORMATTERS_KEY = "RSSBUS_FEED_FORMATTERS";
    public static final String CONNECTORS_KEY = "RSSBUS_CONNECTORS";

    // Properties
    private Hashtable operations;
    private Hashtable formatters;
    private Hashtable itemFormatters;
    private Hashtable feedFormatters;

    private Hashtable connectors;

    // Constructor
    public PluginRegistry() {
        operations = new Hashtable();
        formatters = new Hashtable();
        itemFormatters = new Hashtable();
        feedFormatters = new Hashtable();
        connectors = new Hashtable();
    }

    // Methods
    public void initPlugins(WebAppContext appContext) {
        // Passes false, so this path never scans; it only adopts or publishes tables when a
        // context store exists.
        loadPlugins(appContext, false);
    }

    public void loadPlugins(WebAppContext appContext, boolean scanSubDirs) {

        ContextStore ctxStore = ServerContext.getContextStore();
        if (ctxStore != null) {
            // The operations key alone decides. When it is present, the other four tables are read
            // without their own checks.
            if (ctxStore.get(OPERATIONS_KEY) != null) {
                operations = (Hashtable) ctxStore.get(OPERATIONS_KEY);
                formatters = (Hashtable) ctxStore.get(FORMATTERS_KEY);
                itemFormatters = (Hashtable) ctxStore.get(ITEM_FORMATTERS_KEY);
                feedFormatters = (Hashtable) ctxStore.get(FEED_FORMATTERS_KEY);
                connectors = (Hashtable) ctxStore.get(CONNECTORS_KEY);
            } else {
                // Scanning starts with an empty package, so classes/a/b/C.class is loaded as
                // a.b.C.
                String appPath = FileUtil.join(appContext.getSettings().appPath, "WEB-INF");
                if (scanSubDirs == true) {
                    scanPath(FileUtil.join(appPath, "lib"), "");
                    scanPath(FileUtil.join(appPath, "classes"), "");
                }

                // The tables are published whether or not a scan ran. Later calls then adopt them
                // and skip scanning.
                ctxStore.put(OPERATIONS_KEY, operations);
                ctxStore.put(FORMATTERS_KEY, formatters);
                ctxStore.put(ITEM_FORMATTERS_KEY, itemFormatters);
                ctxStore.put(FEED_FORMATTERS_KEY, feedFormatters);
                ctxStore.put(CONNECTORS_KEY, connectors);
            }
        } else {
            if (scanSubDirs == true) {
                // Without a context store, scans the directory holding this class's code source
                // and then the root path; nothing is published.
                scanPath(new File(this.getClass().getProtectionDomain().getCodeSource().getLocation().getFile()).getParent(),
                        "");
                scanPath(appContext.getSettings().rootPath, "");
            }

        }
    }


    public static String libPath(WebAppContext appContext, String jarFileName) {
        // Builds the absolute path of a jar under the app's WEB-INF/lib; the file need not exist.
        String libPath = FileUtil.join(FileUtil.join(appContext.getSettings().appPath, "WEB-INF"), "lib");
        File file = new File(libPath, jarFileName);
        return file.getAbsolutePath();
    }

    public synchronized PluginInfo getOperation(String name) {
        // Keys were lower-cased at registration and lookups do not lower-case, so callers must
        // pass lower-case names. A name and its alias resolve to the same entry.
        return (PluginInfo) operations.get(name);
    }

    public synchronized PluginInfo getFormatter(String name) {
        return (PluginInfo) formatters.get(name);
    }

    public synchronized PluginInfo getItemFormatter(String name) {
        return (PluginInfo) itemFormatters.get(name);
    }

    public synchronized PluginInfo getFeedFormatter(String name) {
        return (PluginInfo) feedFormatters.get(name);
    }

    public synchronized ConnectorInfo getConnector(String name) {
        // Connector keys come from ConnectorInfo.getName and are not lower-cased.
        return (ConnectorInfo) connectors.get(name);
    }

    public PluginInfo[] getOperations() {
        // A name and its alias both map to one PluginInfo, so a plugin whose lower-cased name and
        // alias differ appears twice in the result.
        return toArray(operations);
    }

    public PluginInfo[] getFormatters() {
        return toArray(formatters);
    }

    public PluginInfo[] getItemFormatters() {
        return toArray(itemFormatters);
    }

    public PluginInfo[] getFeedFormatters() {
        return toArray(feedFormatters);
    }

    public synchronized ConnectorInfo[] getConnectors() {

        // Being synchronized keeps the array size consistent with the enumeration while
        // registration runs.
        ConnectorInfo[] array = new ConnectorInfo[connectors.size()];

        int i = 0;
        Enumeration elements = connectors.elements();
        while (elements.hasMoreElements()) {
            array[i] = (ConnectorInfo) elements.nextElement();
            i++;
        }
        return array;
    }

    public void scanPath(String path, String pkg) {
        scanDirectory(new File(path), pkg);
    }

    public void scanDirectory(File source, String pkg) {
        File[] files = source.listFiles();
        // listFiles gives null for a missing path or a non-directory, which ends this branch
        // quietly.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String newPkg;
            // Subdirectories extend the package by their name before recursing; the file-name
            // checks below still run for them.
            if (files[i].isDirectory()) {
                newPkg = pkg.length() > 0 ? pkg + "." + files[i].getName() : files[i].getName();
                scanDirectory(files[i], newPkg);
            }
            // A jar is opened only when its name, ignoring case, ends in .jar and starts with the
            // fixed prefix. A .class name loses its last six characters.
            if (files[i].getName().toLowerCase().endsWith(".jar") && files[i].getName().toLowerCase().startsWith("rssbus")) {
                scanJar(files[i]);
            } else if (files[i].getName().toLowerCase().endsWith(".class")) {
                String className = files[i].getName();
                String fullClassName = (pkg.length() > 0 ? pkg + "." : "") + className.substring(0, className.length() - 6);
                tryLoadClass(fullClassName, "");
            }
        }
    }

    public void scanJar(File jarFile) {
        JarFile jar = null;
        try {
            jar = new JarFile(jarFile.getAbsolutePath());
            Enumeration entries = jar.entries();
            int count = 0;
            while (entries.hasMoreElements()) {
                // Entry paths become dotted names, so a/b/C.class is tried as a.b.C. Any Throwable
                // abandons the remaining entries, and the jar is still closed in finally.
                String name = ((ZipEntry) entries.nextElement()).getName();
                name = name.replace('/', '.');
                if (!name.endsWith(".class")) {
                    continue;
                }
                String className = name.substring(0, name.length() - ".class".length());
                Class c = tryLoadClass(className, jarFile.getName());

                // tryLoadClass returns Operation.class only for classes registered as
                // operations. Those also get a connector entry, and the first one per connector
                // name wins.
                if (c == Operation.class) {
                    String connectorName = ConnectorInfo.connectorNameOf(className);
                    if (!connectors.containsKey(connectorName)) {

                        registerConnector(connectorName, jarFile);
                    }
                }
            }

        } catch (Throwable ignored) {
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public Class tryLoadClass(String className, String jarFileName) {
        Class c = null;
        try {
            // Class.forName uses this class's loader and runs static initialisers. A class it
            // cannot see, or any error while loading, gives null.
            c = Class.forName(className);
            // Interfaces are skipped; abstract classes still go on to registerClass.
            if (c.isInterface()) {
                return null;
            }
            return registerClass(c, jarFileName);
        } catch (Throwable ignored) {

        }
        return null;
    }

    public Class registerClass(Class c, String jarFileName) {
        Class retval = null;
        Class ds = Operation.class;
        Class ask = FormatterPlugin.class;
        Class cp = ItemFormatterPlugin.class;
        Class con = ConnectorPlugin.class;
        // Tests run in order and the first match wins, so a class that is both an operation and a
        // formatter is registered only as an operation. Returns the matched base type, or null
        // when none matches.
        if (ds.isAssignableFrom(c)) {
            registerOperation(c, jarFileName);
            retval = ds;
        } else if (ask.isAssignableFrom(c)) {
            registerFormatter(c, jarFileName);
            retval = ask;
        } else if (cp.isAssignableFrom(c)) {
            registerItemFormatter(c, jarFileName);
            retval = cp;
        } else if (con.isAssignableFrom(c)) {
            registerFeedFormatter(c, jarFileName);
            retval = con;
        }

        return retval;
    }

    private synchronized void registerOperation(Class c, String path) {
        PluginInfo operation = new PluginInfo(c, path, 1);
        // Name and alias are both stored lower-cased. A later class with the same key replaces the
        // earlier entry.
        operations.put(operation.getName().toLowerCase(), operation);
        operations.put(operation.getAlias().toLowerCase(), operation);
    }

    private synchronized void registerFormatter(Class c, String path) {
        PluginInfo formatter = new PluginInfo(c, path, 2);
        formatters.put(formatter.getName().toLowerCase(), formatter);
        formatters.put(formatter.getAlias().toLowerCase(), formatter);
    }

    private synchronized void registerItemFormatter(Class c, String path) {
        PluginInfo itemFormatter = new PluginInfo(c, path, 3);
        itemFormatters.put(itemFormatter.getName().toLowerCase(), itemFormatter);
        itemFormatters.put(itemFormatter.getAlias().toLowerCase(), itemFormatter);
    }

    private synchronized void registerFeedFormatter(Class c, String path) {
        PluginInfo feedFormatter = new PluginInfo(c, path, 4);
        feedFormatters.put(feedFormatter.getName().toLowerCase(), feedFormatter);
        feedFormatters.put(feedFormatter.getAlias().toLowerCase(), feedFormatter);
    }


    private synchronized void registerConnector(String className, File jarFile) {
        ConnectorInfo info = new ConnectorInfo(className, jarFile);
        connectors.put(info.getName(), info);
    }

    private synchronized PluginInfo[] toArray(Hashtable items) {

        // Synchronized so registration cannot change the table between sizing the array and
        // enumerating into it.
        PluginInfo[] array = new PluginInfo[items.size()];
        int i = 0;
        Enumeration elements = items.elements();
        while (elements.hasMoreElements()) {
            array[i] = (PluginInfo) elements.nextElement();
            i++;
        }
        return array;
    }

}
