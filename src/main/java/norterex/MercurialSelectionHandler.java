/*
 * Rescans repository status for the current selection. When exactly one repository is changed and
 * getShelfModel() yields a change, only the tree below that change's path is rescanned; otherwise
 * each changed repository is rescanned from its root. Each instance registers itself and sets its
 * keystroke while being constructed. The two applicability checks read different parts of the
 * selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class MercurialSelectionHandler extends MercurialBase {
    private final StatusRefresher refresher;

    public MercurialSelectionHandler(@NotNull HgRepositorySelection target, StatusRefresher refresher) {
        super(target);
        if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.refresher = refresher;
        this.register();
        this.setKeystroke(Accelerator.of(0, 16777230));
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection event) {
        if (event == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Applicable with any selected item or when the selection reports shelved content.
            return event.getSelectedSet().size() > 0 || event.hasShelved();
        }
    }

    @Override
    protected boolean computeApplicable(@NotNull HgRepositorySelection event) {
        if (event == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Enabled with any changed repository or when the list model holds a single model.
            return event.getChangedSet().size() > 0 || event.getListModel().getSingleModel() != null;
        }
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection event) {
        if (event == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            LocalChange change = event.getShelfModel();
            // With several changed repositories the path filter is skipped and the code falls
            // through to a full rescan of each.
            if (change != null) {
                UnixPath path = change.getNode().getRepoPath();
                Set repositories = event.getChangedSet();
                LocalRepository repository = null;
                if (repositories.size() == 1) {
                    repository = (LocalRepository) repositories.iterator().next();
                }

                // a single repository with a selected change: rescan only below that path
                if (repository != null) {
                    this.refresher.refresh(repository, Collections.singletonList(new ScanFilter(path, DepthLevel.INFINITY)), false, true, null);
                    return;
                }
            }

            // Iterates a copy of the changed set; each repository gets one filter from
            // UnixPath.ROOT with infinite depth.
            List<LocalRepository> repositories1 = new ArrayList<>(event.getChangedSet());

            for (LocalRepository repository : repositories1) {
                this.refresher.refresh(repository, Collections.singletonList(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY)), false, true, null);
            }

        }
    }
}
