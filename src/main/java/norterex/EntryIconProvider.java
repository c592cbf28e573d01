/*
 * Maps a list item to its icon by converting the StatusEntry3 descriptor with NameColumn.toKind,
 * and shares one instance through INSTANCE.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Returns the icon for a status entry.
 */
public final class EntryIconProvider implements ItemResolver {

    public static final ItemResolver INSTANCE = new EntryIconProvider();

    private EntryIconProvider() {}

    @Override
    @NotNull
    public Drawable resolve(@NotNull ListItem2 item) {
        StatusIconKind kind = NameColumn.toKind(((StatusEntry3)item).getDescriptor());
        return kind.getIcon();
    }

}
