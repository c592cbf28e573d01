package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Snapshot of the svn mapping of a repository's refs: for each ref, the svn remote it belongs to,
 * the ref a local branch is mapped to, and the svn revision of the commit the ref points at.
 */
public class SvnRefMapping {

    private final Map<GitRef, Entry> entries;

    private SvnRefMapping(@NotNull Map<GitRef, Entry> entries) {
        this.entries = entries;
    }

    /**
     * A store that knows no ref.
     */
    @NotNull
    public static SvnRefMapping empty() {
        return new SvnRefMapping(Collections.<GitRef, Entry>emptyMap());
    }

    /**
     * Reads the mapping of the given refs, or of all tracked refs of the repository when refs is
     * null.
     */
    @NotNull
    public static SvnRefMapping load(@NotNull GitSvnRepository repository, @Nullable Collection<GitRef> refs, @NotNull ProgressListener2 listener) {
        final Collection<GitRef> candidates = refs != null ? refs : repository.listTrackedRefs();
        final Collection<SvnRemoteConfig> remotes = repository.getRemotes().getRemotes();
        final Map<GitRef, Entry> entries = new HashMap<GitRef, Entry>();
        long done = 0;
        for (GitRef ref : candidates) {
            listener.onProgress(done++, candidates.size());
            final CommitHash commit = repository.findRefCommit(ref);
            final CommitMeta meta = commit != null ? repository.getRemoteTracker().findTree(commit) : null;
            final SvnRemoteConfig remote = meta != null ? meta.findRemote(remotes) : null;
            // HEAD is mapped as the branch it points at.
            final RefOrCommitId head = ref.equals(GitRef.HEAD) ? repository.findRef(ref) : null;
            final GitRef branch = head != null && head.isRef() ? head.getRef() : ref;
            GitRef target = repository.findMappedRef(branch);
            VcsType type = repository.findRefProperty(branch);
            // Refs without a branch mapping belong to the svn remote their commit came from.
            if (type == null && remote != null) {
                type = remote.getName();
                target = ref;
            }
            entries.put(ref, new Entry(target, type, commit, meta != null ? meta.getRevision() : null,
                                       remote != null ? meta.findBranch(remote) : null));
        }
        listener.onFinish();
        return new SvnRefMapping(entries);
    }

    /**
     * Returns a new, modifiable set of the refs; with svnOnly, only those that belong to an svn
     * remote.
     */
    @NotNull
    public Set<GitRef> listRefs(boolean svnOnly) {
        final Set<GitRef> refs = new HashSet<GitRef>();
        for (Map.Entry<GitRef, Entry> entry : entries.entrySet()) {
            if (!svnOnly || entry.getValue().type != null) {
                refs.add(entry.getKey());
            }
        }
        return refs;
    }

    /**
     * The ref a local branch is mapped to; a ref of an svn remote is its own target.
     */
    @Nullable
    public GitRef targetOf(@NotNull GitRef ref) {
        final Entry entry = entries.get(ref);
        return entry != null ? entry.target : null;
    }

    /**
     * The svn remote the ref belongs to.
     */
    @Nullable
    public VcsType vcsTypeOf(@NotNull GitRef ref) {
        final Entry entry = entries.get(ref);
        return entry != null ? entry.type : null;
    }

    /**
     * Whether the ref is mapped to another ref that is in the store, so it tracks that one.
     */
    public boolean isTracked(@NotNull GitRef ref) {
        final GitRef target = targetOf(ref);
        return target != null && !target.equals(ref) && entries.containsKey(target);
    }

    /**
     * Whether the ref's target exists in the store.
     */
    public boolean hasTrackingRef(@NotNull GitRef ref) {
        final GitRef target = targetOf(ref);
        return target != null && entries.containsKey(target);
    }

    /**
     * The svn branch binding the ref's commit was fetched through.
     */
    @Nullable
    public BranchBinding trackingOf(@NotNull GitRef ref) {
        final Entry entry = entries.get(ref);
        return entry != null ? entry.binding : null;
    }

    /**
     * Whether the ref points at a commit that came from svn.
     */
    public boolean isFullyTracked(@NotNull GitRef ref) {
        return getUpstreamId(ref) != null;
    }

    /**
     * Whether the ref points at the same commit as its target.
     */
    public boolean isCurrent(@NotNull GitRef ref) {
        final Entry entry = entries.get(ref);
        if (entry == null || entry.target == null) {
            return false;
        }
        final Entry target = entries.get(entry.target);
        return target != null && entry.commit != null && Objects.equals(entry.commit, target.commit);
    }

    /**
     * The svn revision of the ref's commit, or null when the commit did not come from svn.
     */
    @Nullable
    public Long getUpstreamId(@NotNull GitRef ref) {
        final Entry entry = entries.get(ref);
        return entry != null ? entry.revision : null;
    }

    private static final class Entry {
        private final GitRef target;
        private final VcsType type;
        private final CommitHash commit;
        private final Long revision;
        private final BranchBinding binding;

        private Entry(@Nullable GitRef target, @Nullable VcsType type, @Nullable CommitHash commit, @Nullable Long revision, @Nullable BranchBinding binding) {
            this.target = target;
            this.type = type;
            this.commit = commit;
            this.revision = revision;
            this.binding = binding;
        }
    }
}
