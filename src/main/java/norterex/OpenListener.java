package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Told which repository the user picked to open: a remote location to clone from or a local
 * file.
 */
public interface OpenListener extends DoneListener {
    /**
     * For callers that open nothing further themselves; it ignores both events.
     */
    OpenListener DEFAULT = new OpenListener() {
        @Override
        public void openFromLocation(RemoteLocation location) {
            // Nothing to open by design.
        }

        @Override
        public void openFile(@NotNull File file) {
            // Nothing to open by design.
        }
    };

    /**
     * A null location means no location was chosen.
     */
    void openFromLocation(RemoteLocation location);

    void openFile(@NotNull File file);

    /**
     * A remote location checked to be reachable is opened as the picked repository.
     */
    @Override
    default void repositoryDone(RemoteLocation repository) {
        openFromLocation(repository);
    }

    /**
     * A local file found to be a repository is opened as the picked one.
     */
    @Override
    default void fileDone(@NotNull File repository) {
        openFile(repository);
    }
}
