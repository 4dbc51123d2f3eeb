package app.files;

import java.util.ArrayList;
import java.util.Arrays;

public class FileConstants {
    public static String PDF_MIME_TYPE = "application/pdf";
    public static String PDF_EXTENSION = "pdf";
    public static String SEPARATOR = "/";
    public static String READ_MODE = "r";
    /**
     * Final reference, but the static block below still fills it through put when the class loads.
     */
    public static final a.d.a_2<String, Integer> SIZES = new a.d.a_2<>();
    static {
        String rxFilePath = SEPARATOR + "RxFile" + SEPARATOR;
        ArrayList<String> IMAGE_TYPES = new ArrayList<>(Arrays.asList(new String[] {"jpg", "png", "bmp", "jpeg", "ico", "gif"}));
        SIZES.put("micro", 3);
        SIZES.put("mini", 1);
    }
}
