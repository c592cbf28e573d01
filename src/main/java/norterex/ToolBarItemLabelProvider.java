/*
 * Column that renders toolbar editor rows. Text and tooltip come straight from the entry. The icon
 * is the entry's own icon, or for a separator one of two shared icons chosen by its stretching
 * flag. The Object-typed overrides cast to ToolBarEntry and delegate to typed helpers, so every
 * row must be a ToolBarEntry; sorting compares row texts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ToolBarItemLabelProvider extends TextColumn {
    private final Drawable fixedSeparatorIcon;
    private final Drawable stretchingSeparatorIcon;
    final ToolBarEditorModel owner;

    ToolBarItemLabelProvider(ToolBarEditorModel owner, String title) {
        super(title);
        // Both separator icons are created once per column and shared by all separator rows.
        this.fixedSeparatorIcon = new ImageDrawable(IconRegistry.getToolbarSeparatorFixedIcon());
        this.stretchingSeparatorIcon = new ImageDrawable(IconRegistry.getToolbarSeparatorStretchingIcon());
        this.owner = owner;
    }

    @Nullable
    public String getTooltip(@NotNull ToolBarEntry item) {
        return item.tooltip;
    }

    @Nullable
    public Drawable getIcon(@NotNull ToolBarEntry item) {
        return item.isSeparator() ? (item.stretching ? this.stretchingSeparatorIcon : this.fixedSeparatorIcon) : item.icon;
    }

    protected String getText(@NotNull ToolBarEntry item) {
        return item.text;
    }

    public int compare(@NotNull ToolBarEntry item1, @NotNull ToolBarEntry item2, boolean ascending) {
        return this.compareTexts(item1, item2, ascending);
    }

    @Override
    public String computeText(@NotNull Object item) {
        return this.getText((ToolBarEntry)item);
    }

    @Override
    @Nullable
    protected String getTooltip(Object item) {
        // The entry's tooltip, which may be null.
        return this.getTooltip((ToolBarEntry)item);
    }

    @Override
    @Nullable
    public Drawable isValid(@NotNull Object item) {
        return this.getIcon((ToolBarEntry)item);
    }

    @Override
    public int compareWithOrder(@NotNull Object o1, @NotNull Object o2, boolean ascending) {
        return this.compare((ToolBarEntry)o1, (ToolBarEntry)o2, ascending);
    }
}
