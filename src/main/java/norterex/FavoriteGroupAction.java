/*
 * A context action driven by the current selection. computeApplicable, isApplicableTo and
 * performOn each cast their argument to RepositoryStateTracker and delegate to hasMixedSelection,
 * isEnabledForSelection and toggleSelection. toggleSelection takes the selected revisions, or the
 * repositories of the first selected group when there are none. It filters them against the
 * visibility rule, the missing-repository set and the shift-key state, then passes them to
 * refreshRefsWithOptions. The shift key is read through the supplier on each call, and holding it
 * turns off both the filtering and the removal from the missing set.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

public final class FavoriteGroupAction extends ContextAction {
    private final RepositoryContext3 repositoryList;
    private final MissingRepositoryAction selectionModel;
    private final ViewTarget visibilityRule;
    private final BooleanSupplier shiftKeyState;

    public FavoriteGroupAction(@NotNull RepositoryStateTracker selection, @NotNull RepositoryContext3 repositoryList, @NotNull MissingRepositoryAction selectionModel, @NotNull ViewTarget visibilityRule, @NotNull BooleanSupplier shiftKeyState) {
        super(selection);
        this.repositoryList = repositoryList;
        this.selectionModel = selectionModel;
        this.visibilityRule = visibilityRule;
        this.shiftKeyState = shiftKeyState;
        // Registration comes last, after every field the overrides read has been assigned.
        register();
    }

    protected boolean isEnabledForSelection(@NotNull RepositoryStateTracker selection) {
        RevisionSelection state = selection.getState();
        Set<Repository> missingSet = selectionModel.getMissingRepositories();
        // With revisions selected, only the first one decides the result.
        if (state.getRevisionCount() > 0) {
            Repository repo = state.first();
            // A positive revision count with no first repository is enabled whenever the tracker
            // is not busy.
            if (repo == null) {
                return !selection.isBusy();
            }
            OutputMode visibility = repo.getVisibility();
            // For a repository covered by a visibility rule with the shift key up, at least two
            // repositories must be missing and this one must be among them. For example, a missing
            // set holding only the selected repository has size 1, so the action is disabled.
            // Every other case is enabled.
            if (visibility != OutputMode.none && OutputMode.appliesTo(visibility, visibilityRule) && !shiftKeyState.getAsBoolean()) {
                return missingSet.size() > 1 && !selection.isBusy() && missingSet.contains(repo);
            } else {
                return true;
            }
        } else {
            RepositoryGroup group = state.firstRef();
            // With no revisions selected, the action needs a first group, an idle tracker and at
            // least one repository in that group.
            return group != null && !selection.isBusy() ? repositoryList.getRootNode().getGroupRepositories(group).size() > 0 : false;
        }
    }

    protected boolean hasMixedSelection(@NotNull RepositoryStateTracker selection) {
        RevisionSelection state = selection.getState();
        // The comparisons bind tighter than ^, so this is (revisions > 0) XOR (exactly one ref).
        // For example, 2 revisions with 1 ref gives true ^ true = false, and 0 revisions with 1
        // ref gives true.
        return state.getRevisionCount() > 0 ^ state.getRefCount() == 1;
    }

    protected void toggleSelection(@NotNull RepositoryStateTracker selection) {
        Set<Repository> items = new HashSet<>();
        RevisionSelection state = selection.getState();

        if (state.getRevisionCount() > 0) {
            // The selected revisions are copied into a fresh set, so the removals below do not
            // touch the selection's own set.
            items.addAll(state.getRevisions());
        } else {
            RepositoryGroup group = state.firstRef();
            if (group == null) {
                // No revisions and no group means there is nothing to refresh, so the method
                // returns without side effects.
                return;
            }
            items = repositoryList.getRootNode().getGroupRepositories(group);
        }
        Set<Repository> missingSet = selectionModel.getMissingRepositories();
        boolean shouldProcess = shiftKeyState.getAsBoolean();
        Iterator<Repository> iterator = items.iterator();
        while (iterator.hasNext()) {
            Repository repo = iterator.next();
            // A repository is dropped when the visibility rule applies to it, it is not missing,
            // and shift is up. With shift held, nothing is dropped.
            if (OutputMode.appliesTo(repo.getVisibility(), visibilityRule) && !missingSet.contains(repo) && !shouldProcess) {
                iterator.remove();
            }
        }
        // The missing set is narrowed to the repositories still in items. For example, missing {A,
        // C} and items {A, B} leave {A}, and only that is passed to removeMissing.
        missingSet.retainAll(items);
        if (missingSet.size() > 0 && !shouldProcess) {
            selectionModel.removeMissing(missingSet);
        }
        // The second argument is always true; the third carries the shift state read above.
        repositoryList.refreshRefsWithOptions(items, true, shouldProcess);
    }

    @Override
    protected boolean computeApplicable(@NotNull Object target) {
        return hasMixedSelection((RepositoryStateTracker) target);
    }

    @Override
    protected void performOn(@NotNull Object target) {
        toggleSelection((RepositoryStateTracker) target);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object target) {
        return isEnabledForSelection((RepositoryStateTracker) target);
    }
}
