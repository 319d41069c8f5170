package SolnoFen;

import java.net.URL;

/**
 * Child-first class loader: classes are looked up in the given URLs before
 * the request is delegated to the parent class loader.
 */
final class PluginClassLoader extends java.net.URLClassLoader {
  /**
   * @param urls   the URLs from which to load classes and resources
   * @param parent the parent class loader for delegation
   */
  PluginClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }
  
  @Override
  public final Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    // Package access is checked before loading when a security manager is installed. Names in the
    // default package skip the check.
    SecurityManager sm = System.getSecurityManager();
    if (sm != null) {
    int lastDot = name.lastIndexOf('.');
    if (lastDot != -1)
      sm.checkPackageAccess(name.substring(0, lastDot));
      }
    // A per-name lock, so concurrent requests for one class cannot define it twice.
    synchronized (getClassLoadingLock(name)) {
      Class<?> clazz = findLoadedClass(name);
      if (clazz == null) {
        // first try to find a class inside the child class loader
        try {
          // A miss here is expected and falls through to parent delegation.
          clazz = findClass(name);
        } catch (ClassNotFoundException e) {
          // ignore
        }
        if (clazz == null) {
          // didn't find it, try the parent
          clazz = super.loadClass(name, resolve);
        }
      }
      return clazz;
    }
  }
}
