/*
 * Defines a file-change column that shows a display name built from the change's paths and its
 * ignored flag, with an icon chosen by mapping the change's status type to an icon kind. The
 * untyped nameOf and getIcon cast the value to FileChange and delegate to the typed methods, which
 * subclasses can reuse.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NameColumn extends AbstractNameColumn {

    /**
     * Each of the ten listed status types maps to the icon kind of the same name; any other value,
     * null included, throws RegistrationException.
     */
    public static StatusIconKind toKind(StatusType type) {
        if (type == StatusType.ADDED) {
            return StatusIconKind.ADDED;
        } else if (type == StatusType.CONFLICT) {
            return StatusIconKind.CONFLICT;
        } else if (type == StatusType.COPIED) {
            return StatusIconKind.COPIED;
        } else if (type == StatusType.IGNORED) {
            return StatusIconKind.IGNORED;
        } else if (type == StatusType.MERGED) {
            return StatusIconKind.MERGED;
        } else if (type == StatusType.MISSING) {
            return StatusIconKind.MISSING;
        } else if (type == StatusType.MODIFIED) {
            return StatusIconKind.MODIFIED;
        } else if (type == StatusType.REMOVED) {
            return StatusIconKind.REMOVED;
        } else if (type == StatusType.UNCHANGED) {
            return StatusIconKind.UNCHANGED;
        } else if (type == StatusType.UNTRACKED) {
            return StatusIconKind.UNTRACKED;
        } else {
            throw new RegistrationException();
        }
    }

    public static TableModel createNameColumn() {
        return new NameColumn("Name");
    }

    protected NameColumn(String columnName) {
        super(columnName);
    }

    /**
     * Builds the name plus optional notes in parentheses. The origin file name is added only when
     * it differs from the repository directory name, and an ignored change adds duplicate!. For
     * example, name a.txt with origin b.txt on an ignored change gives "a.txt (b.txt,
     * duplicate!)". When the origin equals the directory name and the change is not ignored, the
     * result is just a.txt.
     */
    @NotNull
    protected String getDisplayName(@NotNull FileChange commit) {
        String name = commit.getModelPath().getName();
        String path = commit.getRepoDirectoryName();
        StringBuilder buf = new StringBuilder();
        String filename = commit.getOriginPath().getName();
        if (!filename.equals(path)) {
            buf.append(filename);
        }

        if (commit.isIgnored()) {
            if (buf.length() > 0) {
                buf.append(", ");
            }

            buf.append("duplicate!");
        }

        String result;
        if (buf.toString().equals("")) {
            result = name;
        } else {
            result = name + " (" + buf.toString() + ")";
        }

        return result;
    }

    @Nullable
    public final Drawable getStatusIcon(@NotNull FileChange commit) {
        return toKind(commit.getStatusType()).getIcon();
    }

    @NotNull
    protected String nameOf(@NotNull Object value) {
        String s = getDisplayName((FileChange)value);
        return s;
    }

    @Nullable
    public Drawable getIcon(@NotNull Object value) {
        return getStatusIcon((FileChange)value);
    }
}
