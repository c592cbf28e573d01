/*
 * Loads each image once in static initialisers from the /images/q/ resources through the UI
 * thread's event queue, and hands out the shared instances through static getters. Directory icons
 * and change overlays come as tile sheets. The refreshing animation is kept as two twelve-frame
 * arrays, and the frame index is derived from wall-clock time so every caller gets the same frame
 * at a given moment. Static fields initialise in textual order when the class is first used, so
 * all these images are loaded at that point.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

/**
 * Central place to retrieve images (icons).
 */
public final class IconRegistry {

    private static final Image editorChooserIcon = loadIcon("editor-chooser");
    private static final Image editorFileChooserIcon = loadIcon("editor-filechooser");
    private static final Image editorMenuChooserIcon = loadIcon("editor-menuchooser-16x16");
    private static final Image editorOptionsIcon = loadIcon("editor-options");
    private static final Image errorIcon = loadIcon("error");
    private static final Image infoIcon = loadIcon("info");
    private static final Image questionIcon = loadIcon("question");
    private static final Image successIcon = loadIcon("success");
    private static final Image warningIcon = loadIcon("warning");
    private static final Image wizardMarkerUnselectedIcon =
            loadIcon("wizard-steps-markers-unselected");
    private static final Image wizardMarkerSelectedIcon =
            loadIcon("wizard-steps-markers-selected");
    private static final Image errorSmallIcon = loadIcon("error-small");
    private static final Image infoSmallIcon = loadIcon("info-small");
    private static final Image warningSmallIcon = loadIcon("warning-small");
    private static final Image toolbarSeparatorFixedIcon = loadIcon("toolbar-separator-fixed");
    private static final Image toolbarSeparatorStretchingIcon = loadIcon("toolbar-separator-stretching");
    private static final Image searchIcon = loadIcon("searchForm-search");
    private static final Image searchClearIcon = loadIcon("searchForm-clear");
    /**
     * Directory icons in 3 rows of 8 tiles, and the incoming/outgoing/both change overlays in one
     * row of 3 tiles.
     */
    private static final TileSheet directoryType = new TileSheet(3, 8, loadIcon("directory-type"));
    private static final TileSheet directoryChangesType = new TileSheet(1, 3, loadIcon("directory-changes-type"));

    private static final Image refreshing13EmptyIcon = loadIcon("refreshing-13-empty");
    private static final Image refreshing16EmptyIcon = loadIcon("refreshing-16-empty");
    /**
     * Twelve frames per size. The length of the 13-pixel array also sets the cycle of
     * currentFrameIndex.
     */
    private static final Image[] refreshing13Frames = new Image[12];
    private static final Image[] refreshing16Frames = new Image[12];

    static {
        // The static block follows the array declarations, so both arrays exist when it fills them
        // with frames named refreshing-13-0 through refreshing-13-11, and likewise for 16.
        for (int i = 0; i < refreshing13Frames.length; i++) {
            refreshing13Frames[i] = loadIcon("refreshing-13-" + i + "");
            refreshing16Frames[i] = loadIcon("refreshing-16-" + i + "");
        }
    }

    public static Image getEditorChooserIcon() {
        return editorChooserIcon;
    }

    public static Image getEditorFileChooserIcon() {
        return editorFileChooserIcon;
    }

    public static Image getEditorMenuChooserIcon() {
        return editorMenuChooserIcon;
    }

    public static Image getEditorOptionsIcon() {
        return editorOptionsIcon;
    }

    public static Image getErrorIcon() {
        return errorIcon;
    }

    public static Image getInfoIcon() {
        return infoIcon;
    }

    public static Image getQuestionIcon() {
        return questionIcon;
    }

    public static Image getSuccessIcon() {
        return successIcon;
    }

    public static Image getWarningIcon() {
        return warningIcon;
    }

    public static Image getWizardMarkerUnselectedIcon() {
        return wizardMarkerUnselectedIcon;
    }

    public static Image getWizardMarkerSelectedIcon() {
        return wizardMarkerSelectedIcon;
    }

    public static Image getErrorSmallIcon() {
        return errorSmallIcon;
    }

    public static Image getInfoSmallIcon() {
        return infoSmallIcon;
    }

    public static Image getWarningSmallIcon() {
        return warningSmallIcon;
    }

    /**
     * Returns the empty placeholder image of the 13 pixel refreshing icon.
     *
     * @return the icon image.
     */
    public static Image getRefreshing13EmptyIcon() {
        return refreshing13EmptyIcon;
    }

    /**
     * Returns the current animation frame of the 13 pixel refreshing icon.
     *
     * @return the icon image.
     */
    public static Image getRefreshing13Icon() {
        // Refreshing at 20 fps.
        // The frame should be changed every 50 ms.
        int currentFrame = currentFrameIndex();
        // Two calls within the same 50 ms slot return the same frame.
        return refreshing13Frames[currentFrame];
    }

    public static Image getRefreshing16Icon() {
        // Refreshing at 20 fps.
        // The frame should be changed every 50 ms.
        int currentFrame = currentFrameIndex();
        // Reuses the index computed against the 13-pixel array's length, which works because both
        // arrays hold twelve frames.
        return refreshing16Frames[currentFrame];
    }

    public static Image getToolbarSeparatorFixedIcon() {
        return toolbarSeparatorFixedIcon;
    }

    public static Image getToolbarSeparatorStretchingIcon() {
        return toolbarSeparatorStretchingIcon;
    }

    public static Image getSearchIcon() {
        return searchIcon;
    }

    public static Image getSearchClearIcon() {
        return searchClearIcon;
    }

    public static TileSheet getDirectoryType() {
        return directoryType;
    }

    public static TileSheet getDirectoryChangesType() {
        return directoryChangesType;
    }

    private static Image loadIcon(String name) {
        // The name is used without an extension after the fixed resource prefix.
        return UiThread.getEventQueue().getImage("/images/q/" + name);
    }

    private static int currentFrameIndex() {
        // One count per 50 ms of wall-clock time.
        long counter = System.currentTimeMillis() / 50L;
        // The mask keeps the count non-negative after the cast, and the modulo wraps it into the
        // frame range. For example, 1000 ms gives a count of 20, and 20 % 12 = 8.
        int frameIndex = (int) (counter & 0x7fffffffL) % refreshing13Frames.length;
        return frameIndex;
    }

    /**
     * Private so the class only serves its static members.
     */
    private IconRegistry() {
    }
}
