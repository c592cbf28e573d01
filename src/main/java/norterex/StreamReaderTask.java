package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jetbrains.annotations.NotNull;

/**
 * Drains one output stream of a process the updater started, writing each line to the updater
 * log under the stream's name, so the process never blocks on a full pipe.
 */
final class StreamReaderTask implements Runnable {
    @NotNull
    private final String name;
    @NotNull
    private final InputStream input;

    StreamReaderTask(@NotNull String name, @NotNull InputStream input) {
        this.name = name;
        this.input = input;
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            String line;
            while ((line = reader.readLine()) != null) {
                UpdateInstallTask.LOG.info(name + ": " + line);
            }
        } catch (IOException e) {
            UpdateInstallTask.LOG.warn(name + ": " + e.getMessage(), e);
        }
    }
}
