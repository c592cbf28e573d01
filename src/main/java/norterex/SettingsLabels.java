package norterex;

/**
 * Fixed English labels for the editor settings dialog.
 */
public final class SettingsLabels {

    /**
     * The plain title, used as the dialog title; the ellipsis variant is for menu or button text
     * that opens the dialog.
     */
    public static String getSettingsTitle()
    {
        return "Settings";
    }

    /**
     * Returns the settings title with ellipsis.
     *
     * @return the settings title with ellipsis
     */
    public static String getLocalizedSettingsTitle() {
        return DialogStrings.appendEllipsis( getSettingsTitle() );
    }

    /**
     * Returns the label for tab size setting.
     *
     * @return the tab size label
     */
    public static String getTabSizeLabel()
    {
        return "Tab Size";
    }

    /**
     * Returns the label for font family setting.
     *
     * @return the font family label
     */
    public static String getFontFamilyLabel()
    {
        return "Font Family";
    }

    /**
     * Returns the label for font size setting.
     *
     * @return the font size label
     */
    public static String getFontSizeLabel()
    {
        return "Font Size";
    }

    /**
     * Returns the label for show whitespaces setting.
     *
     * @return the show whitespaces label
     */
    public static String getShowWhitespacesLabel()
    {
        return "Show whitespaces";
    }

    /**
     * @return The label for the "Preview".
     */
    public static String getPreviewLabel() {
        return "Preview";
    }

    /**
     * @return The label "font size".
     */
    public static String getFontSizeLowercaseLabel() {
        // Lowercase form, meant for embedding inside a sentence rather than as a field label.
        return "font size";
    }

    /**
     * @return The label for "Syntax Language ..." with ellipsis.
     */
    public static String getSyntaxLanguageLabel() {
        return DialogStrings.appendEllipsis(  "Syntax Language" );
    }

    /**
     * @return The label for the "Remember as Default".
     */
    public static String getRememberAsDefaultLabel() {
        return "Remember as Default";
    }

    /**
     * Returns the label for "Show Line Numbers" option.
     *
     * @return the label for "Show Line Numbers" option
     */
    public static String getShowLineNumbersLabel()    {
        return "Show Line Numbers";
    }

}
