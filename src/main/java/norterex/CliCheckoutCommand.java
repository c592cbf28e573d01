/*
 * Builds the argument tail for a quiet git checkout: an optional --force, then one target. The
 * setters return this for chaining, and the values are read only when ExecutableCommand builds the
 * arguments at execute time.
 */
package norterex;

import java.io.File;

public class CliCheckoutCommand extends GitCliCommand {
    private boolean force;
    private RefOrCommitId branch;
    private String startPoint;

    public CliCheckoutCommand(FileOperationFactory repository, File workDir) {
        super(repository, workDir, "checkout");
    }

    @Override
    protected ArgList addArgs(ArgList command) {
        command.add("-q");
        if (isForce())
            command.add("--force");
        // The branch takes precedence over the start point, so with both set only the branch's
        // display name is added; for example, force plus branch main gives -q --force main.
        if (getBranch() != null)
            command.add(branch.getDisplayName());
        else if (getStartPoint() != null)
            command.add(startPoint);
        return command;
    }

    public boolean isForce() {
        return force;
    }

    public CliCheckoutCommand setForce(boolean force) {
        this.force = force;
        return this;
    }

    public CliCheckoutCommand setBranch(RefOrCommitId branch) {
        this.branch = branch;
        return this;
    }

    public RefOrCommitId getBranch() {
        return branch;
    }

    public String getStartPoint() {
        return startPoint;
    }
}
