package norterex;

import java.io.File;

/**
 * Builds "gc [--prune=now] [--aggressive]", packing the repository's objects; the two options are
 * those {@link GcRunner#runGc} offers.
 */
public class RefView extends GitCliCommand {
    private boolean prune;
    private boolean aggressive;

    public RefView(FileOperationFactory repository, File workDir) {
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
    public RefView setEnabled(boolean prune) {
        this.prune = prune;
        return this;
    }

    public RefView setRecursive(boolean aggressive) {
        this.aggressive = aggressive;
        return this;
    }
}
