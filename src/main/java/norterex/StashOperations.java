/*
 * Static entry points for stash commands. Each method either opens a dialog whose confirm task
 * queues the real operation, or, in the two stash methods when no WindowStateProvider is given,
 * queues a save at once. That direct save has no message and both keep flags off. Queued work goes
 * to the TaskQueue with a titled BaseOutputSource. The include-untracked choice for
 * whole-repository stashes always comes from AutoStashSettings.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StashOperations {

   /**
    * Maps each selected stash to its owner commit in selection order, then defers to confirmDrop.
    * Duplicates are kept, and an empty list fails the count check there.
    */
   public static void dropStashes(List<StashItem> stashes, RepositoryRoot repository, TaskQueue taskQueue, DialogParent parent) {
      List<TextSource2> commits = new ArrayList<>();

      for (StashItem stash : stashes) {
         commits.add(stash.getOwner());
      }

      confirmDrop(commits, repository, taskQueue, parent);
   }

   /**
    * Validation reports the zero-based index of the first null argument.
    */
   public static void renameStash(@NotNull TextSource2 commit, @NotNull RepositoryRoot repository, @NotNull String message, @NotNull WindowStateProvider owner, @NotNull TaskQueue taskQueue, @NotNull DialogParent parent) {
      if(commit == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if(repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if(message == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if(owner == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if(taskQueue == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else {
         // The dialog is created first and handed to its own confirm task, so the task reads the
         // edited message from this same instance.
         RenameStashDialog dialog = new RenameStashDialog(message, owner, parent);
         dialog.show(new RenameStashTask(dialog, taskQueue, repository, commit));
      }
   }

   public static void confirmDrop(List<TextSource2> commits, RepositoryRoot repository, TaskQueue taskQueue, DialogParent parent) {
      int count = commits.size();
      // At least one commit is required; the count is also passed into the prompt and title texts.
      Assertions.check(count > 0);
      CheckboxDialog dialog = new CheckboxDialog(StashTexts.dropStashName(), StashTexts.dropSelectedPrompt(count), StashTexts.droppedChangesWarning(), StashTexts.dropStashTitle(count), true, null, parent);
      dialog.show(new DropStashTask(taskQueue, repository, commits));
   }

   /**
    * reinstateIndex only sets the dialog's initial choice; ApplyStashTask reads the final choice
    * from the dialog on confirm.
    */
   public static void applyStash(TextSource2 commit, RepositoryRoot repository, boolean reinstateIndex, Settings settings, TaskQueue taskQueue, DialogParent parent) {
      ApplyOptions dialog = new ApplyOptions(reinstateIndex, settings, parent);
      dialog.show(new ApplyStashTask(dialog, taskQueue, repository, commit, parent));
   }

   public static void stashAll(@NotNull RepositoryRoot repository, @NotNull AutoStashSettings settings, @Nullable WindowStateProvider owner, @NotNull TaskQueue taskQueue, @NotNull DialogParent parent) {
      if(repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }  else if(settings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if(taskQueue == null) {
         // Index 2 is skipped because owner, the third parameter, may be null.
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if(owner == null) {
         // A null owner skips the dialog, and the stash is saved at once with no message and
         // keepIndex and keepWorkingTree false.
         queueSaveStash((String)null, false, false, repository, settings, taskQueue);
      } else {
         StashDialog dialog = new StashDialog("Stash All", owner, parent);
         dialog.show(new StashAllTask(dialog, repository, settings, taskQueue));
      }
   }

   public static void stashFiles(@NotNull Collection files, int count, @Nullable WindowStateProvider owner, @NotNull TaskQueue taskQueue, @NotNull DialogParent parent) {
      if(files == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }  else if(taskQueue == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if(owner == null) {
         queueSaveStashFiles((String)null, false, false, files, taskQueue);
      } else {
         // Paths go into a set as repository-relative strings, so duplicates collapse. The set
         // becomes the completion candidates for the selection dialog's message field.
         Set<String> paths = new HashSet<>(files.size());

         // Every element must be a Changeset; any other element throws ClassCastException here.
         for (Changeset change : (Collection<Changeset>) files) {
            paths.add(change.getRepoPath().toRelativeString());
         }

         StashSelectionDialog dialog = new StashSelectionDialog(paths, owner, parent);
         dialog.show(new SubmoduleRegisterTask(dialog, files, taskQueue));
      }
   }

   /**
    * Queues a save limited to the given file changes; the direct path of stashFiles calls it with
    * no message and both keep flags off.
    */
   static void queueSaveStashFiles(@Nullable String message, boolean keepIndex, boolean keepWorkingTree, @NotNull Collection f, @NotNull TaskQueue taskQueue) {
      if(f == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      }  else if(taskQueue == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else {
         taskQueue.execute(new SaveStashFilesOperation(f, keepIndex, keepWorkingTree, message), new BaseOutputSource("Save Stash"));
      }
   }

   static void queueSaveStash(@Nullable String message, boolean keepIndex, boolean keepWorkingTree, @NotNull RepositoryRoot repository, @NotNull AutoStashSettings settings, @NotNull TaskQueue taskQueue) {
      if(repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      }  else if(settings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      }  else if(taskQueue == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      }  else {
         // Include-untracked is read from settings and not taken from the caller, so the dialog
         // path and the direct path both follow it.
         taskQueue.execute(new StashSaveAction(repository, keepIndex, settings.getIncludeUntrackedFiles(), keepWorkingTree, message), new BaseOutputSource("Save Stash"));
      }
   }
}
