/*
 * Creates command objects, each bound to this factory and to a target file, directory, project or
 * repository. Subclasses supply only createSession and getBackend; every create method is final
 * and passes this factory into the command's constructor, so each command receives the factory
 * whose two abstract methods the subclass defines.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for the command objects bound to a file or directory.
 */
public abstract class FileOperationFactory {

    /**
     * Takes a working directory and a raw command list; by its annotation the result is never
     * null.
     */
    @NotNull
    public abstract CommandResult createSession(File directory, List command);

    @NotNull
    public abstract ArgList getBackend();

    public final CliRebaseCommand createRebaseCommand(File file) {
        return (new CliRebaseCommand(this, file));
    }

    /**
     * The ref or commit id goes to the command's constructor unchanged.
     */
    public final CliResetCommand createResetCommand(File file, RefOrCommitId delegate) {
        return (new CliResetCommand(this, file, delegate));
    }

    public final DiffFilesCommand createDiffFilesCommand(File project) {
        return (new DiffFilesCommand(this, project));
    }

    public final CliDiffIndexCommand createDiffIndexCommand(File project, RefOrCommitId delegate) {
        return (new CliDiffIndexCommand(this, project, delegate));
    }

    public final MergeCommand2 createMergeCommand(File project) {
        return (new MergeCommand2(this, project));
    }

    public final ConfigCommand createConfigCommand(File project) {
        return new ConfigCommand(this, project);
    }

    /**
     * The branch is set before returning, and the value returned is whatever setBranch gives back,
     * typed as CliCheckoutCommand.
     */
    public final CliCheckoutCommand createCheckoutCommand(File file, RefOrCommitId delegate) {
        return (new CliCheckoutCommand(this, file)).setBranch(delegate);
    }

    public final CliCommitCommand createCommitCommand(File repository) {
        return new CliCommitCommand(this, repository);
    }

    public final CliFetchCommand createFetchCommand(File repository) {
        return (new CliFetchCommand(this, repository));
    }

    public final CliGcCommand createGcCommand(File repository) {
        return new CliGcCommand(this, repository);
    }

    public final CliUpdateIndexCommand createUpdateIndexCommand(File repository) {
        return new CliUpdateIndexCommand(this, repository);
    }
}
