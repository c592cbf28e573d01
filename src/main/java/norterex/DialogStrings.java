package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Defines strings used by dialogs.
 */
public final class DialogStrings {

    /**
     * The bundle is created during class initialization, so a missing resource bundle fails the
     * first use of any member of this class.
     */
    private static final LocalizedBundle bundle =
            new LocalizedBundle(DialogStrings.class, "Bundle");

    /**
     * Button texts are looked up once at class load; a missing key here fails class initialization
     * rather than the individual getter.
     */
    private static final String okText = bundle.getString("dlg.ok");
    private static final String cancelText = bundle.getString("dlg.cancel");
    private static final String closeText = bundle.getString("dlg.close");
    private static final String finishText = bundle.getString("dlg.finish");
    private static final String backText = bundle.getString("dlg.back");
    private static final String nextText = bundle.getString("dlg.next");

    /**
     * On macOS a single horizontal ellipsis character is used, elsewhere three dots.
     */
    public static final String ellipsis =
            Platform2.isMac() ? "\u2026" /* horizontal ellipsis */ : "...";
    /**
     * Same as the ellipsis, with a leading space.
     */
    private static final String spacedEllipsis =
            Platform2.isMac() ? " \u2026" /* horizontal ellipsis */ : " ...";

    public static String getOk() {
        return okText;
    }

    public static String getCancel() {
        return cancelText;
    }

    public static String getClose() {
        return closeText;
    }

    /**
     * On macOS the bundle text is bypassed and a fixed English label is returned.
     */
    public static String getGoBack() {
        return Platform2.isMac() ? "Go Back" : backText;
    }

    /**
     * Outside macOS the back label gets a "< " prefix, e.g. "< Back"; on macOS it is left bare.
     */
    public static String getBackLabel() {
        return Platform2.isMac() ? getGoBack() : "< " + getGoBack();
    }

    /**
     * On macOS the bundle text is bypassed and a fixed English label is returned.
     */
    public static String getContinue() {
        return Platform2.isMac() ? "Continue" : nextText;
    }

    /**
     * Outside macOS the next label gets a " >" suffix, e.g. "Next >"; on macOS it is left bare.
     */
    public static String getNextLabel() {
        return Platform2.isMac() ? getContinue() : getContinue() + " >";
    }

    public static String getFinish() {
        return finishText;
    }

    /**
     * Returns the input validation text.
     *
     * @return The input validation text.
     */
    public static String getInputValidation() {
        // Unlike the button texts, this and the following keys are looked up on every call, so a
        // missing key fails only when the getter is used.
        return bundle.getString("dlg.inputValidation");
    }

    /**
     * The title of the directory chooser.
     *
     * @return The title.
     */
    public static String getDirectoryChooserTitle() {
        return bundle.getString("dlg.directoryChooser.title");
    }

    /**
     * The title of the file chooser when it opens a file.
     *
     * @return The title.
     */
    public static String getOpenFileTitle() {
        return bundle.getString("dlg.fileChooser.openFile.title");
    }

    /**
     * The title of the file chooser when it saves a file.
     *
     * @return The title.
     */
    public static
    @NotNull
    String getSaveFileTitle() {
        // Keeps the @NotNull contract explicit: a null translation is turned into an
        // IllegalStateException here instead of reaching the caller.
        @NotNull String translation = bundle.getString("dlg.fileChooser.saveFile.title");
        if (translation == null) {
            throw new IllegalStateException(
                    String.format("@NotNull method must not return null"));
        }
        return translation;
    }

    /**
     * The title of the file chooser when it selects a file.
     *
     * @return The title.
     */
    public static String getSelectFileTitle() {
        return bundle.getString("dlg.fileChooser.selectFile.title");
    }

    /**
     * The directory specified message.
     *
     * @return The directory specified message.
     */
    public static String getDirectorySpecified() {
        return bundle.getString("dlg.fileChooser.msgSave.directorySpecified");
    }

    /**
     * The directory specified informational message.
     *
     * @return The directory specified informational message.
     */
    public static String getDirectorySpecifiedInfo() {
        return bundle.getString("dlg.fileChooser.msgSave.directorySpecified.info");
    }

    /**
     * The message to use for prompting about a directory that is to be created.
     *
     * @param file The directory.
     * @return The message.
     */
    public static String getCreateDirectoryMessage(File file) {
        // The directory is inserted as its display name, which may be only the last path segment;
        // see getDisplayName.
        return bundle.getFormatted("dlg.fileChooser.msgSave.createDirectory", getDisplayName(file));
    }

    /**
     * Returns the informational message about a directory that is to be created.
     *
     * @return The informational message.
     */
    public static String getCreateDirectoryInfo() {
        return bundle.getString("dlg.fileChooser.msgSave.createDirectory.info");
    }

    /**
     * Returns the text to use on a create button.
     *
     * @return The text for the create button.
     */
    public static String getCreateButton() {
        return bundle.getString("dlg.fileChooser.msgSave.btnCreate");
    }

    /**
     * Returns the message text to use when it was not possible to create a directory.
     *
     * @param file The directory.
     * @return The message text.
     */
    public static String getCouldNotCreateDirectoryMessage(File file) {
        return bundle.getFormatted("dlg.fileChooser.msgSave.couldNotCreateDirectory", getDisplayName(file));
    }

    /**
     * Returns the informational message about a directory that could not be created.
     *
     * @return The informational message.
     */
    public static String getCouldNotCreateDirectoryInfo() {
        return bundle.getString("dlg.fileChooser.msgSave.couldNotCreateDirectory.info");
    }

    /**
     * Returns the message that the file exists, asking whether to overwrite it.
     *
     * @param file The file.
     * @return The message.
     */
    public static String getFileExistsMessage(File file) {
        // Only the file name is inserted, never the full path.
        return bundle.getFormatted("dlg.fileChooser.msgSave.fileExistsOverwriteIt", file.getName());
    }

    /**
     * The overwrite file informational message.
     *
     * @return The overwrite file informational message.
     */
    public static String getFileExistsInfo() {
        return bundle.getString("dlg.fileChooser.msgSave.fileExistsOverwriteIt.info");
    }

    /**
     * Returns the text to use on an overwrite button.
     *
     * @return The text for the overwrite button.
     */
    public static String getOverwriteButton() {
        return bundle.getString("dlg.fileChooser.msgSave.btnOverwrite");
    }

    /**
     * The bounds are passed as already formatted strings, so the bundle pattern controls only
     * their placement.
     */
    public static String getValueOutOfRangeMessage(String name, String min, String max) {
        return bundle.getFormatted("editor.msg.valueOutOfRangeWithBounds",
                name, min, max);
    }

    public static String getTextEmptyMessage(String name) {
        return bundle.getFormatted("editor.textEditor.msg.textEmpty", name);
    }

    public static String getInvalidValueMessage(String name) {
        return bundle.getFormatted("editor.textEditor.msg.invalidValue", name);
    }

    public static String getAddLabel() {
        // The bundle text is trimmed before the ellipsis is appended, so trailing spaces in the
        // resource do not end up before the ellipsis.
        return appendEllipsis(bundle.getString("tableInputManager.add"));
    }

    public static String getAddTitle() {
        return bundle.getString("tableInputManager.add.title");
    }

    public static String getCopyLabel() {
        return appendEllipsis(bundle.getString("tableInputManager.copy"));
    }

    public static String getDeleteLabel() {
        return bundle.getString("tableInputManager.delete");
    }

    public static String getRemoveLabel() {
        return bundle.getString("tableInputManager.remove");
    }

    public static String getMoveUpLabel() {
        return bundle.getString("tableInputManager.moveUp");
    }

    public static String getMoveDownLabel() {
        return bundle.getString("tableInputManager.moveDown");
    }

    public static String getEditLabel() {
        return appendEllipsis(bundle.getString("tableInputManager.edit"));
    }

    public static String getEditTitle() {
        return bundle.getString("tableInputManager.edit.title");
    }

    public static String getPleaseWait() {
        // Uses the spaced variant, e.g. "Please wait" becomes "Please wait ..." outside macOS.
        return appendSpacedEllipsis(bundle.getString("dlg.progressRunnable.pleaseWait"));
    }

    public static String getStopLabel() {
        return bundle.getString("dlg.progressRunnable.stop");
    }

    public static String getWizardSteps() {
        return bundle.getString("wizard.steps");
    }

    /**
     * Throws NullPointerException on a null argument; the result always ends in the platform
     * ellipsis.
     */
    public static String appendEllipsis(String s) {
        return s.trim() + ellipsis;
    }

    public static String appendSpacedEllipsis(String s) {
        return s.trim() + spacedEllipsis;
    }

    public static String getAvailableLabel() {
        return bundle.getString("tableColumnSelection.available");
    }

    public static String getSelectedLabel() {
        return bundle.getString("tableColumnSelection.selected");
    }

    public static String getColumnAddLabel() {
        return bundle.getString("tableColumnSelection.add");
    }

    public static String getColumnRemoveLabel() {
        return bundle.getString("tableColumnSelection.remove");
    }

    public static String getSavePatternLabel() {
        return bundle.getString("findObject.savePattern");
    }

    public static String getSavePatternTip() {
        return bundle.getString("findObject.savePattern.toolTip");
    }

    public static String getRemovePatternLabel() {
        return bundle.getString("findObject.removePattern");
    }

    /**
     * This label is fixed English, not taken from the bundle.
     */
    public static String getChooseLabel() {
        return appendEllipsis("Choose");
    }

    public static String getMakeDefaultLabel() {
        return bundle.getString("dlg.makeDefault");
    }

    public static String getRemovePatternTip() {
        return bundle.getString("findObject.removePattern.toolTip");
    }

    public static String getProxyDialogTitle() {
        return bundle.getString("proxyHost.dlgTitle");
    }

    public static String getNoProxy() {
        return bundle.getString("proxyHost.noProxy");
    }

    public static String getAutoDetectLabel() {
        return bundle.getString("proxyHost.autoDetect");
    }

    public static String getFollowingProxyLabel() {
        return bundle.getString("proxyHost.followingProxy");
    }

    public static String getHostLabel() {
        return bundle.getString("proxyHost.host");
    }

    public static String getPortLabel() {
        return bundle.getString("proxyHost.port");
    }

    public static String getAuthenticationLabel() {
        return bundle.getString("proxyHost.proxyRequiresAuthentication");
    }

    public static String getUsernameLabel() {
        return bundle.getString("proxyHost.username");
    }

    public static String getPasswordLabel() {
        return bundle.getString("proxyHost.password");
    }

    public static String getPlainTextPasswordWarning(String text) {
        return bundle.getFormatted("proxyHost.warning_passwordSavedAsPlainText", text);
    }

    public static String getInvalidHostWarning() {
        return bundle.getString("proxyHost.warning_invalidHost");
    }

    public static String getEmptyUsernameWarning() {
        return bundle.getString("proxyHost.warning_emptyUsername");
    }

    public static String getConnectionFailedTitle() {
        return bundle.getString("proxyHost.connectionFailedTitle");
    }

    public static String getRetryLabel() {
        return bundle.getString("proxyHost.retry");
    }

    public static String getProxySettingsTitle() {
        return bundle.getString("proxyHost.settingsTitle");
    }

    /**
     * Prefers the short name when the absolute path is longer than 20 characters; falls back to
     * the full path for short paths or when the name is empty, as for a file system root.
     */
    public static String getDisplayName(File file) {
        String absolutePath = file.getAbsolutePath();
        String name = file.getName();

        // Example: "/home/user/projects/repo" (24 chars) shows "repo"; "/tmp/x" (6 chars) shows
        // "/tmp/x".
        if (name.length() > 0 && absolutePath.length() > 20) {
            return name;
        }
        return absolutePath;
    }

    private DialogStrings() {
    }
}
