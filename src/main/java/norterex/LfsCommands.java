/*
 * Runs git lfs subcommands (install, track, lock, locks, unlock, prune) through the inherited run
 * and runWithHandler methods. Each builds a list with the subcommand first and passes "lfs" as the
 * command. Lock and unlock convert their path with withoutLeadingSlash before passing it.
 * listLocks is the only method that handles the process streams itself: it sends standard output
 * to the caller and turns a nonzero exit code into a CommandException.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LfsCommands extends FileCommand {
    public LfsCommands(@NotNull RepositoryRoot repo, @NotNull GitRunner gitRunner) {
        super(repo, gitRunner);
    }

    public void install(@NotNull CommandListener listener) {
        List params = new ArrayList();
        params.add("install");
        run("lfs", params, listener);
    }

    public void track(String path, CommandListener listener) {
        List params = new ArrayList();
        params.add("track");
        params.add(path);
        run("lfs", params, listener);
    }

    public void lock(UnixPath path, CommandListener listener) {
        List params = new ArrayList();
        params.add("lock");
        params.add(path.withoutLeadingSlash());
        run("lfs", params, listener, true, null, null, null);
    }

    /**
     * Standard output goes to the caller's stream while standard error is buffered in memory. On a
     * nonzero exit code the buffered error text is decoded as UTF-8 and carried in the
     * CommandException.
     */
    public void listLocks(OutputStream stdout, boolean refreshRemote, boolean isJsonInput, CommandListener listener) throws CommandException {
        List params = new ArrayList();
        params.add("locks");
        if (refreshRemote) {
            params.add("--local");
        }
        if (isJsonInput) {
            params.add("--json");
        }
        CommandListener adapter = new ForwardingOutputListener(this, listener);
        ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        ProcessStreams processStreams = new ProcessStreams(this, stdout, stderr);
        if (this.runWithHandler("lfs", params, processStreams, CancelToken.NEVER, true, adapter) != 0) {
            throw new CommandException("lfs-locks failed", new String(stderr.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    public void unlock(UnixPath repositoryPath, CommandListener commandListener) {
        List params = new ArrayList();
        params.add("unlock");
        params.add(repositoryPath.withoutLeadingSlash());
        run("lfs", params, commandListener, true, null, null, null);
    }

    public void prune(CommandListener listener) {
        List params = new ArrayList();
        params.add("prune");
        // With --verify-remote, git lfs prune checks that objects exist on the remote before
        // deleting local copies.
        params.add("--verify-remote");
        run("lfs", params, listener, true, null, null, null);
    }
}
