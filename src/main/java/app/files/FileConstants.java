/*
 * Shared strings for the PDF MIME type and extension, a slash and a mode letter, plus a two-entry
 * map filled at class load.
 */
package app.files;

import android.util.ArrayMap;

public class FileConstants {
    public static String PDF_MIME_TYPE = "application/pdf";
    public static String PDF_EXTENSION = "pdf";
    public static String SEPARATOR = "/";
    public static String READ_MODE = "r";
    public static final ArrayMap<String, Integer> SIZES = new ArrayMap<>();
    static {
        SIZES.put("micro", 3);
        SIZES.put("mini", 1);
    }
}
