package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status of a file in the working tree, as a status scan reports it.
 */
public enum FileStatusType {
    ADDED,
    ASSUME_UNCHANGED,
    CLEAN,
    CONFLICT,
    CONFLICTED_FILE,
    CONFLICTED_STAGED,
    DELETED,
    EXCLUDED,
    FAILED,
    HIDDEN,
    IGNORED,
    INDEX_MODIFIED,
    MARKED_UNCHANGED,
    MISSING,
    MODIFIED,
    MODIFIED_TREE,
    NONE,
    NOT_PRESENT,
    PLACEHOLDER,
    REMOVED,
    SKIPPED,
    SKIP_WORKTREE,
    STAGED,
    STAGED_ADDED,
    STAGED_MODIFIED,
    SUBMODULE_CLEAN,
    SUBMODULE_DIRTY,
    TRACKED,
    UNCHANGED,
    UNKNOWN,
    UNMERGED,
    UNSTAGED,
    UNTRACKED,
    UNVERSIONED;

    /**
     * Every kind.
     */
    public static final Set<FileStatusType> ALL = Collections.unmodifiableSet(EnumSet.allOf(FileStatusType.class));

    /**
     * Kinds that the file list shows only with View > Show Skipped Files (or Show Unchanged Files).
     */
    public static final Set<FileStatusType> hiddenKinds = Collections.unmodifiableSet(EnumSet.of(HIDDEN, EXCLUDED, PLACEHOLDER, NOT_PRESENT, SKIPPED));

    // STAGED stands for the working tree of an entry taken from the index alone, which is not looked at.
    private static final Set<FileStatusType> unchangedKinds = EnumSet.of(UNCHANGED, STAGED, SKIPPED, CLEAN, TRACKED, ASSUME_UNCHANGED,
        SKIP_WORKTREE, MARKED_UNCHANGED, SUBMODULE_CLEAN, HIDDEN, EXCLUDED);

    private static final Set<FileStatusType> modifiedKinds = EnumSet.of(MODIFIED, MODIFIED_TREE, INDEX_MODIFIED,
        STAGED_MODIFIED, SUBMODULE_DIRTY, CONFLICTED_FILE);

    /**
     * Whether the file has no changes in the working tree, also when it is flagged to be treated
     * so; false for null.
     */
    public static boolean isUnchangedKind(@Nullable FileStatusType kind) {
        return kind != null && unchangedKinds.contains(kind);
    }

    /**
     * Whether the existing file has changed content; false for null.
     */
    public static boolean isModifiedKind(@Nullable FileStatusType kind) {
        return kind != null && modifiedKinds.contains(kind);
    }

    @NotNull
    public static Set<FileStatusType> setOf(@NotNull FileStatusType... kinds) {
        Set<FileStatusType> set = EnumSet.noneOf(FileStatusType.class);
        set.addAll(Arrays.asList(kinds));
        return set;
    }

    /**
     * A new set with the kinds and the extra one.
     */
    @NotNull
    public static Set<FileStatusType> with(@NotNull Set<FileStatusType> kinds, @NotNull FileStatusType kind) {
        Set<FileStatusType> set = EnumSet.noneOf(FileStatusType.class);
        set.addAll(kinds);
        set.add(kind);
        return set;
    }

    /**
     * The kind's name for display, e.g. "Index modified" for INDEX_MODIFIED.
     */
    @NotNull
    public String getLabel() {
        String text = name().replace('_', ' ').toLowerCase();
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * The kind's name as the file tables show it, e.g. "Untracked" for UNTRACKED.
     */
    @Override
    public String toString() {
        return getLabel();
    }

    /**
     * The one-character code printed as the working tree column of status listings, git-like:
     * ' ' for unchanged kinds, 'M' for changed content or mode, '?' for a file on disk that is not
     * in the index (UNTRACKED, or DELETED: removed from the index but still on disk), '!' for a
     * tracked file missing on disk, 'I' for an ignored one, 'C' for a conflicted entry and ' ' for
     * a removal that is already in the index (REMOVED; the index column shows it). The rest get
     * their own letters or '-'.
     */
    public char getCode() {
        if (isUnchangedKind(this)) {
            return ' ';
        }
        if (isModifiedKind(this) && this != CONFLICTED_FILE) {
            return 'M';
        }
        switch (this) {
            case UNTRACKED:
            case DELETED:
            case UNVERSIONED:
                return '?';
            case MISSING:
                return '!';
            case IGNORED:
                return 'I';
            case CONFLICT:
            case CONFLICTED_FILE:
            case CONFLICTED_STAGED:
            case UNMERGED:
                return 'C';
            case REMOVED:
                return ' ';
            case ADDED:
            case STAGED_ADDED:
                return 'A';
            case STAGED:
            case UNSTAGED:
                return 'M';
            default:
                return '-';
        }
    }
}
