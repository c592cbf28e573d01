/*
 * Lists Git refs and stash entries for a repository. The static collectRefs core walks every name
 * from a RefSource and drops HEAD and names without a commit. It sorts the rest into
 * caller-supplied lists for tags, local branches and remote-tracking branches, and a null list
 * switches that category off. Other-ref lookups match names against refs/<prefix>/, using built-in
 * prefixes plus ones read once from the branch.otherRefs setting. listStashes rebuilds stash@{n}
 * labels from the refs/stash reflog.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.lib.ReflogReader;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchRefs2 extends WalkerBase {
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.core");

    /**
     * Parsed once when the class loads, so later changes to the setting do not reach this list;
     * with the default value it holds only notes.
     */
    private static final List DEFAULT_OTHER_REFS = splitRefList(new OtherRefsProperty().getValue());

    /**
     * Only the local-branch slot is filled, so tags and remote-tracking refs are left out.
     */
    public static List<BranchName> listBranches(GitRepositoryHandle repo) {
        List<RefTarget> branches = new ArrayList<>();
        collectRefs(null, branches, null, repo.getRepository());
        return RefTarget.refsOf(branches);
    }

    /**
     * The list sits in the remote-branch slot, so the result holds remote-tracking refs only.
     */
    public static List<BranchName> listRemoteTrackingBranches(GitRepositoryHandle repo) {
        List<RefTarget> tags = new ArrayList<>();
        collectRefs(null, null, tags, repo.getRepository());
        return RefTarget.refsOf(tags);
    }

    /**
     * The list sits in the first slot, which only ever receives tags, so the result is tag refs
     * only.
     */
    public static List<BranchName> listTagNames(GitRepositoryHandle repo) {
        List<RefTarget> remoteBranches = new ArrayList<>();
        collectRefs(remoteBranches, null, null, repo.getRepository());
        return RefTarget.refsOf(remoteBranches);
    }

    /**
     * Convenience form: opens a RefSource on the repository with true as its flag and applies no
     * name filter.
     */
    public static void collectRefs(@Nullable List<? super RefTarget> allRefs, @Nullable List<? super RefTarget> localBranches, @Nullable List<? super RefTarget> remoteBranches, @NotNull Repository repo) {
        RefSource refSource = RefSource.open(repo, true);
        collectRefs(refSource, allRefs, localBranches, remoteBranches, null, repo);
    }

    public static void collectRefs(RefSource refSource, @Nullable List<? super RefTarget> allRefs, @Nullable List<? super RefTarget> localBranches, @Nullable List<? super RefTarget> remoteBranches, @Nullable RefMatcher refMatcher, @NotNull Repository repo) {
        // Remembers each name already placed in a list. A ref seen twice, or one that counts as
        // both a local and a remote-tracking branch, is added only once, and the local list wins
        // because it is checked first.
        Map<BranchName, RefTarget> nameToTarget = new HashMap();

        for (BranchName branch : refSource.branchNames()) {
            LOG.info("Processing " + branch);
            if (refMatcher == null || refMatcher.matches(branch)) {
                TextSource2 target = refSource.getCommit(branch);
                if (target != null) {
                    // HEAD is tested before any category, so it never reaches a list even if it
                    // would also match one.
                    if (branch.isHead()) {
                        LOG.info(" ... is HEAD, ignored.");
                    } else if (allRefs != null && branch.isTag()) {
                        LOG.info(" ... added as tag.");
                        allRefs.add(new RefTarget(target, branch));
                    } else {
                        if (localBranches != null && branch.isBranch() && nameToTarget.get(branch) == null) {
                            RefTarget refTarget = new RefTarget(target, branch);
                            LOG.info(" ... added as local branch.");
                            localBranches.add(refTarget);
                            nameToTarget.put(branch, refTarget);
                        }

                        if (remoteBranches != null && branch.isRemoteTracking(true) && nameToTarget.get(branch) == null) {
                            RefTarget refTarget = new RefTarget(target, branch);
                            LOG.info(" ... added as remote branch.");
                            remoteBranches.add(refTarget);
                            nameToTarget.put(branch, refTarget);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an empty list when there is no stash reflog. Reverse entries are read newest first,
     * so the first is stash@{0}, and reading stops at the first entry whose new id is the zero id.
     * The counter advances before the commit lookup, so a missing commit is skipped with a warning
     * without shifting later labels. For example, with entries A (missing) and B, B is labelled
     * stash@{1}.
     */
    @NotNull
    @SneakyThrows
    public static List<StashEntry2> listStashes(@NotNull GitRepositoryHandle repo) {
        Repository gRepo = repo.getRepository();

        ReflogReader reflogReader;
        try {
            reflogReader = gRepo.getReflogReader("refs/stash");
        } catch (IOException e) {
            throw new NorteRexException(e);
        }

        if (reflogReader == null) {
            return Collections.emptyList();
        } else {
            try {
                List<StashEntry2> stashes = new ArrayList<>();
                int i = -1;
                Iterator iterator = reflogReader.getReverseEntries().iterator();

                while (iterator.hasNext()) {
                    ReflogEntry entry = (ReflogEntry) iterator.next();
                    ObjectId objectId = entry.getNewId();
                    if (objectId.equals(ObjectId.zeroId())) {
                        break;
                    }

                    ++i;
                    TextSource2 commitId = ObjectIds.wrapId(objectId);
                    if (!repo.hasCommit(commitId)) {
                        LOG.warn("Stash commit \'" + commitId + "\' not present in repository.");
                    } else {
                        GitCommitInfo commitInfo = repo.getCommitInfo(commitId);
                        stashes.add(new StashEntry2("stash@{" + i + '}', entry.getComment(), commitInfo));
                    }
                }

                return stashes;
            } catch (IOException e) {
                // The path in the message is rebuilt from the repository directory rather than
                // taken from the exception.
                File logFile = new File(gRepo.getDirectory(), "logs/refs/stash");
                throw new NorteRexException("Could not read stash-reflog", "The stash-reflog at " + logFile.getAbsolutePath() + " is corrupted. Probably it contains invalid lines which you should try to get rid of.\n\nError details:\n\n" + e.getMessage());
            }
        }
    }

    /**
     * Splits on ';' and drops empty pieces, so notes;archive gives notes and archive.
     */
    public static List splitRefList(String refList) {
        List refs = new ArrayList<>();
        Iterator iterator = TextUtils.splitWithDelimiters(refList, ";", false).iterator();

        while (iterator.hasNext()) {
            String strRef = (String) iterator.next();
            if (!TextUtils.isNullOrEmpty(strRef)) {
                refs.add(strRef);
            }
        }

        return refs;
    }

    /**
     * Results keep prefix order: meta, svn-attic, remote-tags, then the configured prefixes.
     * Nothing is de-duplicated, so a configured prefix that repeats a fixed one lists its refs
     * twice.
     */
    public static List listOtherRefs(RefSource refSource) {
        List result = new ArrayList<>();
        result.addAll(listRefsWithPrefix("meta", refSource));
        result.addAll(listRefsWithPrefix("svn-attic", refSource));
        result.addAll(listRefsWithPrefix("remote-tags", refSource));
        for (Object o : DEFAULT_OTHER_REFS) {
            String s = (String) o;
            result.addAll(listRefsWithPrefix(s, refSource));
        }
        return result;
    }

    public static List listRefsWithPrefix(String name, RefSource refSource) {
        // A slash is appended when missing, so notes matches refs/notes/commits but not
        // refs/notesarchive/x.
        String searchPrefix = "refs/" + name + (!name.endsWith("/") ? "/" : "");
        List refs = new ArrayList<>();
        for (Object ref1 : refSource.branchNames()) {
            BranchName ref2 = (BranchName) ref1;

            if (ref2.refName().startsWith(searchPrefix)) {
                refs.add(ref2);
            }
        }

        return refs;
    }

    public BranchRefs2(@NotNull GitRepositoryHandle repo) {
        super(repo);
    }

    /**
     * The result is ordered local branches, then tags, then remote-tracking branches, whatever
     * order the refs were read in.
     */
    public List listAllRefs() {
        List tags = new ArrayList<>();
        List localBranches = new ArrayList<>();
        List remoteBranches = new ArrayList<>();
        collectRefs(tags, localBranches, remoteBranches, this.getRepository().getRepository());
        List refs = new ArrayList<>();
        refs.addAll(localBranches);
        refs.addAll(tags);
        refs.addAll(remoteBranches);
        return refs;
    }
}
