package norterex;

/**
 * User-facing texts of the File menu.
 */
public class FileMenuTexts extends BaseStrings {

    public static String getTitle() {
        return "File";
    }
}
