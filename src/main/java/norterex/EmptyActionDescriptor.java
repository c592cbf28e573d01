/*
 * Placeholder descriptor that shows a title and subtitle but is always disabled and does nothing
 * when performed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EmptyActionDescriptor implements ActionDescriptor {
    private final String title;
    private final String subtitle;

    public EmptyActionDescriptor(
            @NotNull String itemTitle,
            @NotNull final String itemSubtitle) {
        title = itemTitle;
        subtitle = itemSubtitle;
    }

    @Override
    @NotNull
    public final String getTitle() {
        return title;
    }

    @Override
    @NotNull
    public final String getSubtitle() {
        return subtitle;
    }

    @Override
    @NotNull
    public String getKey() {
        return "";
    }

    @Override
    public boolean isEnabled() {
        // Visible but disabled, so the entry can be shown without being chosen; perform is a no-op
        // either way.
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public final void perform() { }
}
