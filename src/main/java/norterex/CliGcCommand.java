package norterex;

import java.io.File;

/**
 * Builds "gc [--prune=now] [--aggressive]", packing the repository's objects; the two options are
 * those {@link GcRunner#runGc} offers.
 */
public class CliGcCommand extends GitCliCommand {
    private boolean prune;
    private boolean aggressive;

    public CliGcCommand(FileOperationFactory repository, File workDir) {
        super(repository, workDir, "gc");
    }

    @Override
    protected ArgList addArgs(ArgList command) {
        if (prune)
            command.add("--prune=now");
        if (aggressive)
            command.add("--aggressive");
        return command;
    }

    /**
     * Prunes all loose unreachable objects at once.
     */
    public CliGcCommand setEnabled(boolean prune) {
        this.prune = prune;
        return this;
    }

    public CliGcCommand setRecursive(boolean aggressive) {
        this.aggressive = aggressive;
        return this;
    }
}
