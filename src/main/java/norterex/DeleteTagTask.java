/*
 * Background task that deletes a list of tags locally and, when deleteFromRemotes is set, also
 * from every remote of the repository. Remotes are reordered so an origin remote is tried first,
 * and each tag is deleted locally before its remote deletions begin. A remote deletion pushes a
 * ref spec with an empty source and the tag ref as destination, which in git push deletes that
 * ref. A NorteRexException from one push is reported as an error line and the loops carry on.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteTagTask extends SingleRepositoryTask {
    private final List tagNames;
    private final boolean deleteFromRemotes;

    public DeleteTagTask(@NotNull RepositoryRoot repository, @NotNull List tagNames, boolean deleteFromRemotes) {
        super(repository);
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (tagNames == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.tagNames = tagNames;
        this.deleteFromRemotes = deleteFromRemotes;
    }

    @Override
    @Nullable
    protected EdtResult executeOn(@NotNull Changeset commit, @NotNull ClientEnvironment repo, @NotNull OutputLineSink console, @NotNull PathChangeListener updated, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel) {
        if (commit == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (console == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (updated == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (progress == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        Log.info("Delete tag " + commit + " (tagName=" + tagNames + ")");

        RemoteInfo info = RemoteInfo.fromHandle(repo.getGitRepo(), repo.getCredentialsProvider());
        List remotes = info.getRemotes();
        // Reordering is skipped for zero or one remote, where order cannot differ.
        if (remotes.size() > 1) {
            // Put the origin remote first
            List ordered = new ArrayList();
            for (Object o : remotes) {
                RemoteRef r = (RemoteRef) o;
                // Origins are inserted at index 0 and others appended, e.g. [a, origin, b] becomes
                // [origin, a, b].
                if (r.isOrigin()) ordered.add(0, r);
                else ordered.add(r);
            }
            remotes = ordered;
        }
        TagDeleteCommand cmd = repo.getTagDeleteCommand();
        for (Object o : tagNames) {
            String tagName = (String) o;
            // Each tag is deleted locally whether or not remote deletion was requested.
            cmd.delete(tagName, console.getOutputMode());
            if (deleteFromRemotes) {
                for (Object remoteItem : remotes) {
                    RemoteRef r = (RemoteRef) remoteItem;
                    try {
                        // The spec is rebuilt for each remote; BranchName.tag turns the plain tag
                        // name into the ref name used as the push destination.
                        List refs = Collections.singletonList(CgRefSpec.of("", BranchName.tag(tagName).refName(), false));
                        PushHelper.reportResult(repo.getGitPushCommand().push(r, refs, false, false, false, null, console.getOutputMode(), progress), console, true);
                    } catch (NorteRexException e) {
                        // Failures are handled per remote: the error is appended and the loop
                        // moves on, so one failing remote does not stop the others or later tags.
                        console.appendError("Failed to delete tag '" + tagName + "' from remote '" + r.getDescription() + "'");
                    }
                }
            }
        }
        return null;
    }
}
