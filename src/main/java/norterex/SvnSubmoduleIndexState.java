/*
 * Holds the submodule entries parsed from the externals file in the working tree and from each
 * index stage of it, plus a flag that chooses between them. getEffective returns the working-file
 * entries while the flag is false and the stage-two (ours) entries once it is true.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SvnSubmoduleIndexState {

    /**
     * Returned by the status command before anything has been loaded: the flag is false and every
     * list is empty.
     */
    public static final SvnSubmoduleIndexState EMPTY = new SvnSubmoduleIndexState(false, null, null, null, null, null);

    private final boolean hasConflicts;
    @NotNull
    private final List<RepoStatus> workingFile;
    @NotNull
    private final List<RepoStatus> merged;
    @NotNull
    private final List<RepoStatus> base;
    @NotNull
    private final List<RepoStatus> ours;
    @NotNull
    private final List<RepoStatus> theirs;

    public SvnSubmoduleIndexState(boolean hasConflicts, @Nullable List<RepoStatus> workingFile, @Nullable List<RepoStatus> merged,
                               @Nullable List<RepoStatus> base, @Nullable List<RepoStatus> ours, @Nullable List<RepoStatus> theirs) {
        this.hasConflicts = hasConflicts;

        this.workingFile = immutableCopy(workingFile);
        this.merged = immutableCopy(merged);
        this.base = immutableCopy(base);
        this.ours = immutableCopy(ours);
        this.theirs = immutableCopy(theirs);
    }

    @NotNull
    public List<RepoStatus> getWorkingFile() {
        List<RepoStatus> xs = this.workingFile;
        return xs;
    }

    @NotNull
    public List<RepoStatus> getOurs() {
        List<RepoStatus> xs = this.ours;
        return xs;
    }

    public boolean hasConflicts() {
        return this.hasConflicts;
    }

    /**
     * The flag alone decides the source. Either list may be empty but never null, so callers can
     * iterate without checks.
     */
    @NotNull
    public List<RepoStatus> getEffective() {
        if(!hasConflicts()) {
            return getWorkingFile();
        }

        return getOurs();
    }

    @NotNull
    private static List<RepoStatus> immutableCopy(@Nullable List<RepoStatus> entries) {
        List<RepoStatus> xs = entries == null ? Collections.<RepoStatus>emptyList() : Collections.unmodifiableList(entries);
        return xs;
    }
}
