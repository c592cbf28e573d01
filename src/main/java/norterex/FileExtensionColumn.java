package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the extension of a changed file's name, or nothing when the name has none.
 */
public final class FileExtensionColumn extends LabelColumn {
    public FileExtensionColumn() {
        super("Ext.");
    }

    @Nullable
    @Override
    protected String computeLabel(@NotNull Object value) {
        return PathUtils.getExtension(((FileChange) value).getName());
    }
}
