package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a file and opens it in an editor on the EDT.
 */
public final class FileTaskFactory implements CommandRunner2 {

    private final File file;

    // run after the view has been updated
    final Runnable onFinish;

    final EditorDependencies callback;

    public FileTaskFactory(File file, EditorDependencies callback, Runnable onFinish) {
        this.file = file;

        this.onFinish = onFinish;

        this.callback = callback;
    }

    @Override
    public EdtResult run(@NotNull Object input, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel, @NotNull DialogParent context) throws NorteRexException {
        // The input must be an EnvironmentFactory; any other type throws ClassCastException.
        return createTask((EnvironmentFactory) input, progress, cancel, context);
    }

    public EdtResult createTask(@NotNull EnvironmentFactory factory, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel, @NotNull DialogParent context) throws NorteRexException {
        // No charset is given, so reading and writing use the platform default, with the system
        // line separator.
        final CharsetStreamFactory textCodec = new CharsetStreamFactory(
            input -> new InputStreamReader(input.createStream()),
            stream -> new OutputStreamWriter(stream),
            LineSeparator.SYSTEM,
            true
        );

        final ParsedDocument viewer;
        try {
            viewer = ParsedDocument.parse(file, textCodec);
        } catch (IOException e) {
            // A read failure ends the task as a NorteRexException that names the absolute path.
            throw new NorteRexException("Failed to read file "
                + file.getAbsolutePath() + ".", e);
        }

        // The load task keeps this factory, so onFinish runs after each view update.
        FileLoadTask task = new FileLoadTask(this, file, textCodec, viewer.getLineEnding());

        // the editor is opened when the result is run on the EDT
        return new EdtFileResult(this, task, viewer);
    }

}
