/*
 * Owns one SWT font for an editor group. setModel builds a font from the factory on the stored
 * display, hands it to the subclass's applyFont, and only then disposes the previous font. The old
 * font is therefore freed only after the new one has been applied. dispose frees whichever font is
 * current.
 */
package norterex;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public abstract class FontHolder implements EditorGroup {
    private final Display display;
    private Font font;

    protected abstract void applyFont(@NotNull Font font);

    protected FontHolder(Display display) {
        this.display = display;
    }


    @Override
    public final void setModel(@NotNull FontFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else {
            Font oldFont = this.font;
            this.font = factory.createFont(this.display);
            this.applyFont(this.font);
            if (oldFont != null) {
                oldFont.dispose();
            }

        }
    }

    public void dispose() {
        if (this.font != null) {
            this.font.dispose();
        }

    }
}
