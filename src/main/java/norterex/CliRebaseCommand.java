package norterex;

import java.io.File;

/**
 * Builds "rebase --abort" for a cleanup, else "rebase [--force-rebase] [--onto start]
 * [target | --root] [from]": the commits after target up to from are replayed onto start.
 */
public class CliRebaseCommand extends GitCliCommand {
    private boolean cleanup;
    private boolean force;
    private boolean detached;
    private RefOrCommitId start;
    private RefOrCommitId target;
    private RefOrCommitId from;

    public CliRebaseCommand(FileOperationFactory repository, File workDir) {
        super(repository, workDir, "rebase");
    }

    @Override
    protected ArgList addArgs(ArgList command) {
        if (cleanup) {
            command.add("--abort");
            return command;
        }
        if (force)
            command.add("--force-rebase");
        if (start != null) {
            command.add("--onto");
            command.add(start.getDisplayName());
        }
        // Without a target every commit reachable from the branch is replayed.
        if (detached)
            command.add("--root");
        else if (target != null)
            command.add(target.getDisplayName());
        if (from != null)
            command.add(from.getDisplayName());
        return command;
    }

    public CliRebaseCommand setCleanup(boolean cleanup) {
        this.cleanup = cleanup;
        return this;
    }

    public CliRebaseCommand setForce(boolean force) {
        this.force = force;
        return this;
    }

    public CliRebaseCommand setDetached(boolean detached) {
        this.detached = detached;
        return this;
    }

    public CliRebaseCommand setStart(RefOrCommitId start) {
        this.start = start;
        return this;
    }

    public CliRebaseCommand setTarget(RefOrCommitId target) {
        this.target = target;
        return this;
    }

    public CliRebaseCommand setFrom(RefOrCommitId from) {
        this.from = from;
        return this;
    }
}
