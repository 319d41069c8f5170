package SolnoFen;

/** JSON paths as the JSON functions take them. */
public class JsonPaths
{
    /**
     * A path that starts with neither $ nor /json is made one: "a.b" and ".a.b" become "$.a.b",
     * "a/b" becomes "/Json/a/b"; a path with no '.' or '/' stays as it is.
     */
    public static String normalize(String path) {
        if (path == null || path.startsWith("$") || path.startsWith("/json")) return path;
        if (path.indexOf('.') >= 0) return (path.charAt(0) == '.' ? "$" : "$.") + path;
        if (path.indexOf('/') >= 0) return (path.charAt(0) == '/' ? "/Json" : "/Json/") + path;
        return path;
    }
}
