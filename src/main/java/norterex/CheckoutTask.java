/*
 * Action over a StashViewModel that rescans repositories through a ProjectRefreshManager.
 * isApplicableTo asks hasRepositories, which needs selected changes or selected paths.
 * computeApplicable asks hasProjectContext, which needs a selection or a focused node.
 * performAction records a refresh, then either rescans the single selected repository under the
 * focused node's path or rescans every repository in the remote list from the root.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class CheckoutTask extends RepoTaskBase {
    /**
     * Receives every refresh request made by performAction.
     */
    private final ProjectRefreshManager checkout;

    public CheckoutTask(@NotNull StashViewModel request, ProjectRefreshManager checkout) {
        super(request);
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.checkout = checkout;
            this.register();
        }
    }

    protected boolean hasRepositories(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Either kind of selection is enough: zero changes and two paths gives true, and zero
            // of both gives false.
            return request.getSelectedChanges().size() > 0 || request.getSelectedPaths().size() > 0;
        }
    }

    protected boolean hasProjectContext(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // A focused node alone is enough, even with an empty selection.
            return request.getSelection().size() > 0 || request.findFocusedNode() != null;
        }
    }

    protected void performAction(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The refresh is recorded before either branch runs, so it is counted even when no
            // repository is scanned.
            RefreshTracker.recordRefresh();
            ProjectNode project = request.findFocusedNode();
            if (project != null) {
                Set models = request.getSelectedChanges();
                // The focused path is used only when exactly one change is selected; with zero or
                // several, model is null and control falls through to the loop.
                RepoModel model = models.size() == 1 ? (RepoModel) models.iterator().next() : null;
                if (model != null) {
                    // Scans the focused node's repository path at infinite depth. The early return
                    // keeps the per-repository loop below from also running.
                    this.checkout.refresh(model, Collections.singletonList(new ScanFilter(project.getPath().getRepoPath(), DepthLevel.INFINITY)), false, true, false, null);
                    return;
                }
            }

            // Fallback: each repository in the remote list is scanned from the root at infinite
            // depth, with the same flags as above. An empty list scans nothing.
            for (RepoModel model : (List<RepoModel>) request.getRemoteList()) {
                this.checkout.refresh(model, Collections.singletonList(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY)), false, true, false, null);
            }

        }
    }

    protected boolean isApplicableTo(@NotNull StashViewModel selectable) {
        if (selectable == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return this.hasRepositories(selectable);
        }
    }

    protected boolean computeApplicable(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return this.hasProjectContext(request);
        }
    }

    protected void performOn(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.performAction(request);
        }
    }
}
