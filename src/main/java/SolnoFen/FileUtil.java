/*
 * Joins a folder and a file name with the platform's separator.
 */
package SolnoFen;

import java.io.File;

/** Path helpers. */
public class FileUtil
{
    public static String join(String folder, String name) {
        return new File(folder, name).getPath();
    }
}
