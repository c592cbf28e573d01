/*
 * Initializes a repository in a directory and then loads it. execute first makes sure the
 * directory exists and obtains an output sink from the repository view. It then runs InitCommand
 * with the sink's output mode and loads the directory through the initializer. Whatever the sink
 * returns for any error is chained with the load result.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InitRepositoryTask extends AbstractCommand2
{
    private final File directory;
    private final FileHandler2 initializer;
    private final MercurialRepositoryView repositoryManager;
    private final CommandEnvironment config;

    public InitRepositoryTask(@NotNull File directory, @NotNull FileHandler2 initializer, @NotNull MercurialRepositoryView repositoryManager, @NotNull CommandEnvironment config) {

        this.directory = directory;
        this.initializer = initializer;
        this.repositoryManager = repositoryManager;
        this.config = config;
    }

    @Override
    @Nullable
    protected EdtResult execute(@NotNull ProgressMonitor progress, @NotNull CancelToken cancel) throws NorteRexException {

        this.log.debug("Init " + this.directory);
        progress.setText("Initializing " + PathPrefixMap.toDisplayPath(this.directory));
        // An existing directory is used as it is. Otherwise mkdirs must create it and any missing
        // parents, or the task fails before anything runs.
        if(!this.directory.isDirectory() && !this.directory.mkdirs()) {
            throw new NorteRexException("Could not create directory \'" + this.directory.getAbsolutePath() + "\'.");
        }
        else {
            OutputSink sink = this.repositoryManager.createOutputSink(new BaseOutputSource("Init"));
            // A null sink ends the task with a null result without running init.
            if(sink == null) {
                return null;
            }
            else {
                NorteRexException exception = null;
                String error = null;
                EdtResult result = null;
                try {
                    InitCommand initCommand = new InitCommand(this.config.createRunner());
                    initCommand.init(this.directory, sink.getHandler().getOutputMode());
                    // If init or this load throws, the catch below retries the load once, so the
                    // directory is loaded even when init fails.
                    result = this.initializer.loadFile(this.directory);
                }
                catch(NorteRexException e) {
                    exception = e;
                    error = e.getMessage();
                    // A failed retry replaces the message with "Refreshing failed", but the
                    // exception passed to the sink is still the first one caught.
                    try {
                        result = this.initializer.loadFile(this.directory);
                    }
                    catch(NorteRexException refreshException) {
                        this.log.error(refreshException.getMessage(), refreshException);
                        error = "Refreshing failed";
                    }
                }

                // On success both error and exception are null. result is null only when the
                // retried load also failed.
                return EdtResult.chain(sink.runCommand(error, exception), result);
            }
        }
    }
}
