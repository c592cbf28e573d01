/*
 * Sorts a ref into one of a fixed set of display categories and returns a BlockSplit that pairs
 * the category with an optional NamedItem naming a remote. The constructor is private, so the
 * constants are the only instances and categories can be compared by identity. categorize tries
 * its cases in a fixed order: HEAD, tags, refs that are not branches, git-flow branches when a
 * config is given, remote-tracking refs, git-svn refs, and finally plain local branches. The first
 * case that matches wins, and a null result means the ref is left out of every block.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchCategory {

    public static final BranchCategory HEAD = new BranchCategory("head");
    public static final BranchCategory FLOW_FEATURES = new BranchCategory("flow-features");
    public static final BranchCategory FLOW_HOTFIXES = new BranchCategory("flow-hotfixes");
    public static final BranchCategory FLOW_RELEASES = new BranchCategory("flow-releases");
    public static final BranchCategory FLOW_SUPPORTS = new BranchCategory("flow-supports");
    public static final BranchCategory LOCAL_BRANCHES = new BranchCategory("local-branches");
    public static final BranchCategory REMOTE = new BranchCategory("remote");
    public static final BranchCategory TAGS = new BranchCategory("tags");
    public static final BranchCategory META = new BranchCategory("meta");
    public static final BranchCategory OTHER_REFS = new BranchCategory("other-refs");

    @Nullable
    public static BlockSplit categorize(@NotNull BranchName ref,
                                        boolean includeHead,
                                        boolean includeAllFlow,
                                        @Nullable GitFlowConfig flowConfig,
                                        @NotNull RemoteInfo remotes) {
        if (ref.isHead()) {
            // HEAD gets a block only when the caller asks for it; otherwise it is dropped rather
            // than passed on to the later checks.
            if (includeHead)
                return new BlockSplit(HEAD, null);
            return null;
        }

        if (ref.isTag()) {
            return new BlockSplit(TAGS, null);
        }

        // Refs that are neither branches nor remote-tracking go either to the meta block or to the
        // catch-all block, and neither carries a remote name.
        if (!ref.isBranchOrRemote()) {
            if (BranchName.isMeta(ref)) {
                return new BlockSplit(META, null);
            }
            return new BlockSplit(OTHER_REFS, null);
        }

        if (flowConfig != null) {
            // Develop and master are grouped with HEAD. They are checked before the flow prefixes
            // so they never land in a flow block.
            if (flowConfig.matchesDevelop(ref, false) || flowConfig.matchesMaster(ref, false)) {
                return new BlockSplit(HEAD, null);
            }
            // Local refs always get flow grouping, but remote-tracking refs get it only when
            // includeAllFlow is set and isBranchOf accepts them. A ref that fails this test, or
            // matches no flow prefix, falls through to the remote handling below.
            if(!ref.isRemoteTracking(false) || (includeAllFlow && GitFlowConfig.isBranchOf(ref, flowConfig))) {
                if (flowConfig.isFeatureBranch(ref)) {
                    return new BlockSplit(FLOW_FEATURES, null);
                }
                if (flowConfig.isHotfixBranch(ref)) {
                    return new BlockSplit(FLOW_HOTFIXES, null);
                }
                if (flowConfig.isReleaseBranch(ref)) {
                    return new BlockSplit(FLOW_RELEASES, null);
                }
                if (flowConfig.isSupportBranch(ref)) {
                    return new BlockSplit(FLOW_SUPPORTS, null);
                }
            }
        }

        if (ref.isRemoteTracking(false)) {
            // A remote HEAD alias is dropped entirely rather than listed under its remote.
            if (ref.isRemoteHead())
                return null;

            NamedItem repo = ref.remote();
            if (repo == null) {
                return new BlockSplit(OTHER_REFS, null);
            }

            GitRef refName = BranchNameConverter.toRef(ref);
            SvnRefMapping refStore = remotes.getRefStore();
            // When the ref store lists this ref and knows its VCS type, the block is named after
            // that type instead of the remote.
            if (RemoteInfo.visibleBranches(refStore).contains(refName)) {
                VcsType target = refStore.vcsTypeOf(refName);
                if (target != null)
                    return new BlockSplit(REMOTE, new NamedItem(target.toString()));
            }

            if (remotes.findRemote(repo) != null) {
                return new BlockSplit(REMOTE, repo);
            }

            return new BlockSplit(OTHER_REFS, null);
        } else if (ref.isGitSvn()) {
            // A git-svn ref goes under a remote only when exactly one work tree exists, named by
            // that tree's repository; zero or several work trees send it to the catch-all block.
            List remoteBranches = remotes.getWorkTrees();
            if (remoteBranches.size() == 1) {
                SvnRemoteEntry single = (SvnRemoteEntry)remoteBranches.get(0);
                return new BlockSplit(REMOTE, new NamedItem(single.getRepository().toString()));
            }
            return new BlockSplit(OTHER_REFS, null);
        }

        // Every earlier case has returned, so what remains must be a plain local branch.
        Assertions.check(ref.isBranch());
        return new BlockSplit(LOCAL_BRANCHES, null);
    }

    private final String label;

    private BranchCategory(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
