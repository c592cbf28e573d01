/*
 * Fixed English strings for the save and HTML export actions; getSaveErrorMessage appends the
 * exception message after a details header, and the export label gets an ellipsis through
 * DialogStrings.
 */
package norterex;

import java.io.IOException;

public class SaveDialogTexts {
    public static String getSaveLabel() {
        return "Save";
    }

    public static String getSaveTitle() {
        return "Save";
    }

    public static String getSaveTooltip() {
        return "Save file modifications.";
    }

    public static String getSaveButtonText() {
        return "Save";
    }

    public static String getSaveErrorMessage(final IOException e) {
        return "Could not save file.\n\nDetails:\n" + e.getMessage();
    }

    public static String getExportHtmlLabel() {
        return DialogStrings.appendEllipsis("Export as HTML-File");
    }

    public static String getExportHtmlTooltip() {
        return "Create a colored HTML-file. Can be also used for printing.";
    }
}
