/*
 * Holds three SWT images for a control: normal, hover and disabled. Each getter throws
 * IllegalStateException if its stored image is null.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

public class IconSet {

    private final Image icon;

    private final Image hoverIcon;

    private final Image disabledIcon;

    /**
     * Arguments are stored by position, whatever the parameter names say: the first is the normal
     * icon, the second the hover icon, the third the disabled icon.
     */
    public IconSet(@NotNull Image image, @NotNull Image progressIcon, @NotNull Image icon) {
        this.icon = image;
        this.hoverIcon = progressIcon;
        this.disabledIcon = icon;
    }

    @NotNull
    public Image getIcon() {
        Image icon = this.icon;
        // Null is not rejected at construction; it surfaces only when the matching getter is
        // called.
        if (icon == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return icon;
        }
    }

    @NotNull
    public Image getHoverIcon() {
        Image icon = this.hoverIcon;
        if (icon == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return icon;
        }
    }

    @NotNull
    public Image getDisabledIcon() {
        Image icon = this.disabledIcon;
        if (icon == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return icon;
        }
    }
}
