/*
 * Resolves merge conflicts for the selected files in a repository view. canExecute enables the
 * action for a conflicted selection, and execute passes the selected items to resolveConflicts. A
 * single item with detail goes to a ResolveSubmoduleDialog. Otherwise the possible resolutions are
 * narrowed by each file's conflict stage and, if any remain and all files share one repository, a
 * ResolveOperation is installed as the task queue's runner.
 */
package norterex;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ResolveConflictsAction extends RepositoryAction {

  /**
   * Only the CONFLICTED index state makes a selection eligible in canExecute.
   */
  private static final Set supportedTypes = IndexStatusType.setOf(new IndexStatusType[] {IndexStatusType.CONFLICTED});

  public static void resolveConflicts(Collection collection, ViewActionContext context, @NotNull CompareViewFactory comparator) {
    if (comparator == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else {
      DialogParent parent = context.getDialogParent();
      BaseOutputSource outputSource = new BaseOutputSource("Resolve");
      ItemDetail single = null;

      if (collection.size() == 1) {
        single = (ItemDetail) collection.iterator().next();
        // A single item with details gets its own resolve dialog.
        if (single.getDetail() != null) {
          ResolveSubmoduleDialog dialog = new ResolveSubmoduleDialog(parent);
          dialog.show(new ResolveSubmoduleHandler(context, single, dialog, outputSource));
          return;
        }
      }

      // Both sets are narrowed across the whole selection, so only choices valid for every file
      // survive: the first starts with ASIS, OURS and THEIRS, the second with OURS and THEIRS.
      Set conflictResolveChoices = new HashSet<>(Arrays.asList(ConflictResolveChoice.ASIS, ConflictResolveChoice.OURS, ConflictResolveChoice.THEIRS));
      Set conflictResolveChoices1 = new HashSet<>(Arrays.asList(ConflictResolveChoice.OURS, ConflictResolveChoice.THEIRS));
      Set set = new HashSet<>();

      // Drop the resolutions that do not fit the conflict type of each file.
      for (Object object : collection) {
        ItemDetail item = (ItemDetail) object;
        // Each item's repository directory is collected; the set must end up with exactly one
        // entry.
        set.add(item.getCommit().getDirectory());
        IndexStage stage = item.getExtra();
        // For example, one file ADDED_BY_THEM and one ADDED_BY_US leave only ASIS in the first set
        // and the second set untouched, while BOTH_DELETED removes ASIS from the first set and
        // empties the second.
        if (stage == IndexStage.ADDED_BY_THEM) {
          conflictResolveChoices.remove(ConflictResolveChoice.OURS);
        } else if (stage == IndexStage.ADDED_BY_US) {
          conflictResolveChoices.remove(ConflictResolveChoice.THEIRS);
        } else if (stage == IndexStage.DELETED_BY_US) {
          conflictResolveChoices1.remove(ConflictResolveChoice.OURS);
        } else if (stage == IndexStage.DELETED_BY_THEM) {
          conflictResolveChoices1.remove(ConflictResolveChoice.THEIRS);
        } else if (stage == IndexStage.BOTH_DELETED) {
          conflictResolveChoices.remove(ConflictResolveChoice.ASIS);
          conflictResolveChoices1.remove(ConflictResolveChoice.OURS);
          conflictResolveChoices1.remove(ConflictResolveChoice.THEIRS);
        }
      }

      // CONFLICT_SOLVER is added after filtering and only for a single item, so a one-file
      // selection never reaches the no-common-resolution error.
      if (single != null) {
        conflictResolveChoices.add(ConflictResolveChoice.CONFLICT_SOLVER);
      }

      // The empty-choices check runs before the repository check; an empty selection keeps all
      // three choices and then fails the repository check, because the directory set has zero
      // entries.
      if (conflictResolveChoices.isEmpty()) {
        Dialogs.showErrorAsync(ResolveTexts.resolveName(), "There are no common resolutions possible for the selected files.", "Please resolve the files either one-by-one or by only selecting files of the same conflict-type.", false, parent);
      } else if (set.size() != 1) {
        Dialogs.showErrorAsync(ResolveTexts.resolveName(), "Can't resolve files from different repositories at once.",
            "Please resolve files from one repository after another.", false, parent);
      } else {
        DirectoryRepository repository = new DirectoryRepository((File) set.iterator().next());
        context.getTaskQueue().setRunner(new ResolveOperation(repository, collection, conflictResolveChoices, conflictResolveChoices1, context, comparator, outputSource));
      }
    }
  }

  private final CompareViewFactory callback;

  public ResolveConflictsAction(ViewActionContext context, CompareViewFactory comparator) {
    super(context);
    this.callback = comparator;
  }

  @Override
  public boolean canExecute(@NotNull RepoView view) {
    if (view == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      FileSelection selection = view.getSelection();
      ItemDetail single = selection.getSingle();
      // A single conflicted item with detail is accepted even when marked items exist, because
      // this test runs before the marked check.
      if (single != null && single.getDetail() != null && single.getKey() == IndexStatusType.CONFLICTED) {
        return true;
      }
      if (selection.isAnyMarked()) {
        return false;
      }
      return selection.hasAnyIndexStateIn(supportedTypes);
    }
  }

  @Override
  public void execute(@NotNull RepoView view) {
    if (view == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      resolveConflicts(view.getSelection().getItems(), context, callback);
    }
  }
}
