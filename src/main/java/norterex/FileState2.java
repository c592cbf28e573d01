/*
 * Records one file's status within a repository snapshot: a left and a right path with their
 * sanitized forms, file-level, index-level and submodule status, LFS lock state, a conflict flag,
 * a timestamp and a size. Instances come from create, which requires a file status or a submodule
 * status, or from withSnapshot and withSubmoduleInfo, which copy every field and replace one. All
 * of these go through the private constructor, which derives the sanitized paths and the
 * rename/copy entry, so copies recompute them from the new values. Interface getters map the same
 * fields under other names: getRefs and getRepoFile give the left path, while getRepoDirectory and
 * getRelativePath give the right one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable status of a single file within a repository.
 */
public class FileState2 implements ItemDetail, CommitContext {

    /**
     * Left path, returned by getRefs, getRepoFile and getLeftRef; RefComparator orders by it and
     * StatusModel.findFile matches against it.
     */
    private final UnixPath leftRef;

    /**
     * Right path, backing getRepoDirectory, getRelativePath and the SourceRef built in getPath.
     */
    private final UnixPath rightRef;

    /**
     * Sanitized forms of leftRef and rightRef.
     */
    private final UnixPath leftRefId, rightRefId;

    /**
     * Only field replaced by withSnapshot; getCommit and getContext both return it.
     */
    private final GitRepoSnapshot snapshot;

    private final EntryKind history;

    private final StatusFlags fileStat;

    private final EntryInfo contentInfo;

    private final SubmoduleStatusType dirEntry;

    private final LfsLockState settings;

    private final boolean conflicted;

    /**
     * Stored exactly as passed; no range or sign check is made.
     */
    private final long timestamp, size;

    /**
     * Replaced by withSubmoduleInfo; diff is always rebuilt from it in the constructor.
     */
    private final RefKey submoduleInfo;

    /**
     * Derived from submoduleInfo; null if submoduleInfo is null.
     */
    private final RenameCopyEntry diff;

    /**
     * Parameter order differs from the constructor: submoduleInfo precedes conflicted here but is
     * the last constructor argument.
     */
    public static FileState2 create(
           @NotNull UnixPath leftRef
        ,  @NotNull UnixPath rightRef
        ,  @NotNull GitRepoSnapshot snapshot
        ,  @NotNull EntryKind history
        ,  @Nullable StatusFlags fileStat
        ,  @Nullable EntryInfo contentInfo
        ,  @Nullable SubmoduleStatusType dirEntry
        ,  @NotNull LfsLockState settings
        ,  @Nullable RefKey submoduleInfo
        ,  boolean conflicted
        ,  long timestamp
        ,  long size
    ){
        // at least one of file status and submodule status must be present
        Checks.assertTrue(fileStat != null || dirEntry != null);
        // Reorders the arguments to match the constructor, moving submoduleInfo to the end.
        return new FileState2(leftRef, rightRef, snapshot, history, fileStat, contentInfo, dirEntry, settings, conflicted, timestamp, size, submoduleInfo);
    }

    /**
     * Skips the status check in create, since the copied status fields already passed it when the
     * source instance was made.
     */
    static FileState2 withSnapshot(@NotNull FileState2 file, @NotNull GitRepoSnapshot snapshot){
        return new FileState2(file.leftRef, file.rightRef, snapshot, file.history, file.fileStat
            , file.contentInfo, file.dirEntry, file.settings, file.conflicted, file.timestamp, file.size, file.submoduleInfo);
    }

    /**
     * Because submoduleInfo is non-null here, getSelection on the result is never null.
     */
    static FileState2 withSubmoduleInfo(@NotNull FileState2 file, @NotNull RefKey submoduleInfo){
        return new FileState2(file.leftRef, file.rightRef, file.snapshot, file.history, file.fileStat
            , file.contentInfo, file.dirEntry, file.settings, file.conflicted, file.timestamp, file.size, submoduleInfo);
    }

    private FileState2(@NotNull UnixPath leftRef
       , @NotNull UnixPath rightRef
       , @NotNull GitRepoSnapshot snapshot
       , @NotNull EntryKind history
       , @Nullable StatusFlags fileStat
       , @Nullable EntryInfo contentInfo
       , @Nullable SubmoduleStatusType dirEntry
       , @NotNull LfsLockState settings
       , boolean conflicted
       , long timestamp, long size
       , @Nullable RefKey submoduleInfo
    ){
        this.leftRef = leftRef;
        this.rightRef = rightRef;
        // Sanitizing once here lets getTags and getRightRefId return cached values instead of
        // recomputing per call.
        this.leftRefId = PathUtils2.sanitize(leftRef);
        this.rightRefId = PathUtils2.sanitize(rightRef);

        this.snapshot = snapshot;
        this.history = history;
        this.fileStat = fileStat;
        this.contentInfo = contentInfo;
        this.dirEntry = dirEntry;
        this.settings = settings;
        this.conflicted = conflicted;
        this.timestamp = timestamp;
        this.size = size;
        this.submoduleInfo = submoduleInfo;
        // Takes only the source and depth from submoduleInfo, with a fixed false flag; a null
        // submoduleInfo leaves getSelection returning null.
        this.diff = submoduleInfo != null
            ? new RenameCopyEntry(submoduleInfo.getFrom(), submoduleInfo.getDepth(), false)
            : null;
    }

    @Override
    public @NotNull GitRepoSnapshot getCommit() {
        return snapshot;
    }

    public final @NotNull EntryKind getHistory(){
        return history;
    }

    @Override
    public final @NotNull UnixPath getRefs(){
        return leftRef;
    }

    @Override
    public UnixPath getRepoFile() {
        return leftRef;
    }

    @Override
    public @NotNull UnixPath getRepoDirectory() {
        return rightRef;
    }

    /**
     * The path inside the repository, the same path as getRepoDirectory.
     */
    @Override
    public @NotNull UnixPath getRelativePath() {
        return rightRef;
    }

    @Override
    public final @NotNull UnixPath getTags() {
        // Returns the sanitized left path, not the raw one given by getRefs.
        return leftRefId;
    }

    @Override public @Nullable RenameCopyEntry getSelection(){
        return diff;
    }

    @Override
    public @Nullable StatusFlags getKind() {
        return fileStat;
    }

    @Override
    public @Nullable FileStatusType getFileStatusType() {
        // Null when there is no file status, as for a submodule-only entry.
        return fileStat != null ? fileStat.getType() : null;
    }

    @Override
    public @Nullable IndexStatusType getKey() {
        return
            contentInfo != null
                ? contentInfo.getType()
                : null;
    }

    @Override
    public @Nullable IndexStage getExtra() {
        // The conflict stage comes from the index entry info; null when that info is absent.
        return contentInfo != null ? contentInfo.getConflictType() : null;
    }

    @Override
    public SubmoduleStatusType getDetail() {
        return dirEntry;
    }

    @Override
    public @NotNull LfsLockState getLockState() {
        return settings;
    }

    @Override
    public RefKey getSource() {
        return submoduleInfo;
    }

    @Override
    public @NotNull KeyedSource getPath() {
        // Builds a new SourceRef on every call, pairing the snapshot with the right path.
        return new SourceRef(snapshot, rightRef);
    }

    @Override
    public boolean isChecked() {
        // Reports the conflicted flag set at construction.
        return conflicted;
    }

    @Override
    public @Nullable EntryInfo getMode() {
        return contentInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSize() {
        return size;
    }

    @Override
    public @NotNull RepositoryRoot getContext(){
        // The context is the snapshot itself, so it matches getCommit.
        return getCommit();
    }

    public @NotNull UnixPath getLeftRef() {
        return leftRef;
    }

    public @NotNull UnixPath getRightRefId() {
        return rightRefId;
    }
}
