package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a working tree file differs from its index entry, as a status scan found it.
 */
public final class FileModification {
    private final boolean modified;
    private final boolean contentChanged;
    private final boolean lineEndingsOnly;
    private final boolean modeChanged;
    private final boolean typeChanged;
    private final boolean equalToHead;
    private final boolean inaccessible;

    private FileModification(boolean modified, boolean contentChanged, boolean lineEndingsOnly, boolean modeChanged,
        boolean typeChanged, boolean equalToHead, boolean inaccessible) {
        this.modified = modified;
        this.contentChanged = contentChanged;
        this.lineEndingsOnly = lineEndingsOnly;
        this.modeChanged = modeChanged;
        this.typeChanged = typeChanged;
        this.equalToHead = equalToHead;
        this.inaccessible = inaccessible;
    }

    /**
     * @param modified        the file differs from the index at all
     * @param contentChanged  the content differs even after line endings are normalized
     * @param lineEndingsOnly the raw content differs, which may be line endings alone
     * @param modeChanged     the executable bit differs
     * @param typeChanged     the kind of entry (file, link) differs
     * @param equalToHead     the index entry equals the HEAD entry
     * @param inaccessible    the file could not be read
     */
    @NotNull
    public static FileModification create(boolean modified, boolean contentChanged, boolean lineEndingsOnly,
        boolean modeChanged, boolean typeChanged, boolean equalToHead, boolean inaccessible) {
        return new FileModification(modified, contentChanged, lineEndingsOnly, modeChanged, typeChanged, equalToHead,
            inaccessible);
    }

    /**
     * The working tree file differs from the index.
     */
    public boolean hasWorkTreeChange() {
        return modified;
    }

    /**
     * The index entry differs from HEAD.
     */
    public boolean hasIndexChange() {
        return !equalToHead;
    }

    public boolean hasContentChange() {
        return contentChanged || lineEndingsOnly || typeChanged;
    }

    public boolean hasModeChange() {
        return modeChanged;
    }

    /**
     * The file differs from its index entry in content, mode or type, a change that staging takes
     * up; false when only the stat data was stale.
     */
    public boolean isStageableChange() {
        return modified || modeChanged || typeChanged;
    }

    /**
     * The file could not be read, as for an LFS pointer whose object is missing.
     */
    public boolean isLfsMissing() {
        return inaccessible;
    }

    @Override
    public String toString() {
        return "FileModification[modified=" + modified + ", content=" + contentChanged + ", eol=" + lineEndingsOnly +
            ", mode=" + modeChanged + ", type=" + typeChanged + ", equalHead=" + equalToHead + ", inaccessible=" +
            inaccessible + "]";
    }
}
