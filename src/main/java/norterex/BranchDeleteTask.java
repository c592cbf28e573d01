/*
 * Deletes a branch on the Subversion side. It resolves the remote and branch binding for a ref,
 * opens a remote session and runs a commit operation flagged as a delete, with a generated
 * message. resolveTarget runs first because it fills branchInfo, which buildDeleteMessage then
 * reads. The constructor sets timestamp to -1, so the remote's last revision is the one targeted.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BranchDeleteTask extends AbstractCommand {
    private final GitRef ref;
    private BranchBinding branchInfo;
    private final VcsType parentId;
    private final long timestamp;

    /**
     * Delete branch task.
     *
     * @param repo       the repository
     * @param ref        the ref whose branch is deleted
     */
  public BranchDeleteTask(final GitSvnRepository repo,
                          @NotNull final GitRef ref)
  {
    super(repo);
    this.ref = ref;
    branchInfo = null;
    parentId = null;
    timestamp = -1;
  }

    @Override
    protected void execute(ProgressListener2 listener) {
        SvnRemoteConfig remote = resolveTarget(repository.getRemotes(),
                                               ref,
                                               parentId);
        SvnRemote target = repository.createRemoteSession(remote);
        // -1 means no revision was fixed, so the session's last revision is used.
        long revToDelete = timestamp == -1 ? target.getLastRevision() : timestamp;
        SvnCommitOperation commit = new SvnCommitOperation(repository, target, CommitHash.zeroRevision(), CommitHash.zeroRevision(),
                                               branchInfo, revToDelete);
        // buildDeleteMessage reads branchInfo, so this line must follow resolveTarget, which sets
        // that field when a ref was given.
        commit.setCommitMessage(buildDeleteMessage());
        commit.setDelete(true);
        commit.run(listener);
    }

    @NotNull
    private String buildDeleteMessage() {
        // The returned value is used as a template. It can use the placeholders action, actiond,
        // Action, Actiond and target. For a branch whose local name is "foo", target expands to
        // "/foo". Without a template, the plain text "Deleted branch foo" is used.
        String format = PushOperation2.getCurrentRemoteName();
        if (format != null) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("action", "delete");
            data.put("actiond", "deleted");
            data.put("Action", "Delete");
            data.put("Actiond", "Deleted");
            data.put("target", "/" + branchInfo.getLocal());
            return TemplateExpander.expandTemplate(format, data);
        } else {
            final String result = "Deleted branch " + branchInfo.getLocal();
            return result;
        }
    }

    @Override
    protected void prepare() {
        // parentId and branchInfo are only required when no ref is given, since resolveTarget then
        // looks the remote up by parentId.
        if (ref == null) {
            Diagnostics.requireNotNull(parentId);
            Diagnostics.requireNotNull(branchInfo);
        }
    }

    /**
     * With a null ref, the remote is looked up by parentId. Otherwise a fetch context for the ref
     * is built, its commits counted and a prior fetch required. Its branch is stored in branchInfo
     * as a side effect.
     */
    private SvnRemoteConfig resolveTarget(RefStore refs, GitRef ref, VcsType parentId) {
        if (ref == null)
            return refs.getRemote(parentId);
        else {
            BranchBuilder builder = repository.createFetchContextForRef(ref);
            builder.countCommits();
            builder.requireFetched();
            branchInfo = builder.getBranch();
            return builder.getRemote();
        }
    }
}
