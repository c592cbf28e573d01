/*
 * Text column whose cell text is the extension taken from the name of each changed file's primary
 * path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ExtensionColumn extends TextOrderedColumn {
    final ChangedFilesPane pane;

    ExtensionColumn(ChangedFilesPane pane, String name) {
        super(name);
        this.pane = pane;
    }

    @Nullable
    public String getExtension(@NotNull SelectionContext selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The extension is taken from getName() of the primary path rather than from the whole
            // path. A null result from PathUtils is passed on as the column text.
            return PathUtils.getExtension(selection.getRevision().getName());
        }
    }

    @Override
    @Nullable
    public String computeText(@NotNull Object o) {
        if (o == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return this.getExtension((SelectionContext) o);
        }
    }
}
