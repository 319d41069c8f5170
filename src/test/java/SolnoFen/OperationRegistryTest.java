/*
 * Checks ResourceScripts lookups, the child-first loading of PluginClassLoader and the name
 * lookups of PluginRegistry. The loader test compiles a class at run time with the system Java
 * compiler into a temporary directory, so it needs a JDK. The registry test loads plugins from the
 * location that holds PluginRegistry itself.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The built-in scripts and the child-first plug-in class loader. */
class OperationRegistryTest
{
    @Test
    void scriptsAreFoundByNameIgnoringCase() throws Exception {
        ResourceScripts scripts = ResourceScripts.forName("snowflake");
        // Script names match ignoring case but must include the .rsd extension. A set name that is
        // unknown yields an empty list rather than an error.
        assertTrue(scripts.hasScript("sys_tables.rsd"));
        assertTrue(scripts.getScript("SYS_TABLECOLUMNS.RSD").contains("sys_tablecolumns"));
        assertNull(scripts.getScript("SYS_TABLES"));
        assertEquals(0, ResourceScripts.forName("Other").listScripts().length);
    }

    @Test
    void pluginClassesLoadBeforeTheParentsOwn(@TempDir Path dir) throws Exception {
        Path src = dir.resolve("SolnoFen/ByteConstants.java");
        Files.createDirectories(src.getParent());
        // The source is compiled into dir under the SolnoFen package. The loader must then define
        // this copy itself, and origin proves which copy ran.
        Files.writeString(src, "package SolnoFen; public class ByteConstants { public static String origin() { return \"plugin\"; } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));

        try (PluginClassLoader loader = new PluginClassLoader(new URL[] {dir.toUri().toURL()}, getClass().getClassLoader())) {
            Class<?> c = loader.loadClass("SolnoFen.ByteConstants");
            assertSame(loader, c.getClassLoader());
            assertEquals("plugin", c.getMethod("origin").invoke(null));
            // A class only the parent can supply, such as String, still comes from the parent, and
            // a name no loader knows throws.
            assertSame(String.class, loader.loadClass("java.lang.String"));
            assertThrows(ClassNotFoundException.class, () -> loader.loadClass("SolnoFen.NoSuchPlugin"));
        }
    }

    @Test
    void theRegistryFindsOperationsAndFormattersByName() throws Exception {
        PluginRegistry registry = new PluginRegistry();
        registry.loadPlugins(new WebAppContext(null, new File(PluginRegistry.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()), true);
        assertNotNull(registry.getOperation("credentialauthenticator"));
        // hmacsha1 is registered as a formatter rather than an operation, so getOperation finds
        // nothing for it.
        assertNull(registry.getOperation("hmacsha1"));
        FormatterPlugin hmac = (FormatterPlugin) registry.getFormatter("hmacsha1").newInstance();
        // RFC 2202 test case 2, as hexadecimal.
        assertEquals("EFFCDF6AE5EB2FA2D27416D5F184DF9C259A7C79", hmac.apply("what do ya want for nothing?", new String[] {"Jefe", "false"}));
        assertNotNull(registry.getFormatter("ltrim"));
    }
}
