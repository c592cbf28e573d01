/*
 * Connects file-handler events to repository bookkeeping. resolve turns a directory into a
 * LocalRepository, and the add, update and remove handlers cast their argument and forward to the
 * matching public method. Those methods update the listener list, the RepositoryRefresher and the
 * status refresher in a fixed order. Adding refreshes with an empty filter list, updating rescans
 * from the root, and removing calls cancelPath on the refresher.
 */
package norterex;

import java.io.File;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepositoryController implements FileHandler {
    private final ListenerList index;
    private final StatusRefresher refresher;
    private final RepositoryRefresher recents;
    private final HgRepositoryRegistry settings;
    private final ContextHolder context;

    /**
     * Only the registry and the context are null-checked; the other three collaborators are stored
     * as given.
     */
    public RepositoryController(ListenerList index, RepositoryRefresher recents, StatusRefresher refresher, @NotNull HgRepositoryRegistry settings, @NotNull ContextHolder context) {
        if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            this.index = index;
            this.refresher = refresher;
            this.recents = recents;
            this.settings = settings;
            this.context = context;
        }
    }

    @NotNull
    public LocalRepository openRepository(@NotNull File path, @Nullable LocalRepository parent) {
        if (path == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            LocalRepository repository = LocalRepository.create(path, this.settings, this.context);
            if (repository == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return repository;
            }
        }
    }

    public void addRepository(@NotNull LocalRepository repository) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Listener list first, then the RepositoryRefresher, then a status refresh with no
            // scan filters and both flags true.
            this.index.accept(repository);
            this.recents.register(repository);
            this.refresher.refresh(repository, Collections.emptyList(), true, true, null);
        }
    }

    public void removeRepository(@NotNull LocalRepository repository) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Mirrors addRepository in the same order: acceptEnd, unregister, then cancelPath on
            // the refresher.
            this.index.acceptEnd(repository);
            this.recents.unregister(repository);
            this.refresher.cancelPath(repository);
        }
    }

    public void updateRepository(@NotNull LocalRepository repository) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Full rescan: one filter from UnixPath.ROOT with infinite depth.
            this.refresher.refresh(repository, Collections.singletonList(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY)), false, true, null);
        }
    }

    public void refreshAll() {
        this.refresher.cancel();
    }

    @Override
    @NotNull
    public Object resolve(@NotNull File path, @Nullable Object parent) {
        if (path == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The parent is cast to LocalRepository, so a parent of another type throws
            // ClassCastException, while null passes through.
            LocalRepository repository = this.openRepository(path, (LocalRepository) parent);
            if (repository == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return repository;
            }
        }
    }

    @Override
    public void handleUpdate(@NotNull Object repository) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.updateRepository((LocalRepository) repository);
        }
    }

    @Override
    public void handleRemove(@NotNull Object repository) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.removeRepository((LocalRepository) repository);
        }
    }

    @Override
    public void handleAdd(@NotNull Object repository) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.addRepository((LocalRepository) repository);
        }
    }
}
