/*
 * Holds the fixed spacing values used to lay out dialogs and frames: two sets of insets, gaps,
 * label spacing, minimum sizes and icon size. One shared default instance is available through
 * getDefault. Values are stored once and read back unchanged. The exception is the dialog insets,
 * which are multiplied by the DPI factor of the control passed in; frame insets are never scaled.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

/**
 * The Margins for dialogs, frames, etc.
 * The dialog insets are scaled with the DPI factor of the given control.
 */
public class Margins {

    /**
     * Shared default: frame insets 4, 4, 3, 3 and dialog insets 10, 10, 9, 9 before scaling.
     */
    private static Margins DEFAULT = new Margins(
        new Padding(4, 4, 3, 3),
        new Padding(10, 10, 9, 9),
        10,
        5,
        4,
        16,
        8,
        20);

    public static Margins getDefault() { return DEFAULT; }

    private final Padding  frameInsets;
    private final Padding  dialogInsets;
    private final int          horizontalGap;
    private final int          verticalGap;
    private final int          labelSpacing;
    private final int          minWidth;
    private final int          minHeight;
    private final int          iconSize;

    public Margins(Padding frameInsets, Padding dialogInsets, int horizontalGap, int verticalGap, int labelSpacing, int minWidth, int minHeight, int iconSize) {
        // Both paddings are dereferenced by the getters, so they are required here; the int values
        // are not range-checked.
        if (frameInsets == null)
            throw new NullPointerException("frameInsets must not be null");
        if (dialogInsets == null)
            throw new NullPointerException("dialogInsets must not be null");
        this.frameInsets = frameInsets;
        this.dialogInsets = dialogInsets;
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
        this.labelSpacing = labelSpacing;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.iconSize = iconSize;
    }

    public Padding getFrameInsets() {
        // Builds a new Padding from the stored sides on each call, without scaling.
        return new Padding(frameInsets.left, frameInsets.top, frameInsets.right, frameInsets.bottom);
    }

    public Padding getDialogInsets(Control control) {
        final int factor = DpiUtil.getDpiFactor(control);
        // Example: with a factor of 2, the default dialog insets 10, 10, 9, 9 become 20, 20, 18,
        // 18.
        return new Padding(dialogInsets.left * factor, dialogInsets.top * factor, dialogInsets.right * factor, dialogInsets.bottom * factor);
    }

    public int getHorizontalGap() {
        return horizontalGap;
    }

    public int getVerticalGap() {
        return verticalGap;
    }

    public int getLabelSpacing() {
        return labelSpacing;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getIconSize() {
        return iconSize;
    }
}
