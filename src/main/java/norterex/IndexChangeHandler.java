/*
 * Watches tree item changes and, when the changed files include the path of the panel's current
 * file, requests a coalesced run. install registers the handler on the given listener list. The
 * later run refreshes the panel only when the key it shows is no longer the current file object.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class IndexChangeHandler extends CoalescingTask implements FileItemChangeListener {
   private final ConflictMergePanel controller;

   public static void install(final ConflictMergePanel controller, final ListenerList disposeOn) {
      disposeOn.addListener(new IndexChangeHandler(controller));
   }

   private final ChangedFilesCollector pathFilter = new ChangedFilesCollector();

   private IndexChangeHandler(final ConflictMergePanel controller) {
      super(100, true, controller);
      this.controller = controller;
   }

   @Override
   protected void doRun() {
      final ProjectFlagged loadedFile = (ProjectFlagged)this.controller.getShownKey();
      final ProjectFlagged currentFile = (ProjectFlagged)this.controller.getFile();
      // Identity decides: the same object means the view already shows this file, so no refresh is
      // done.
      if (loadedFile == currentFile) {
         return;
      }
      this.controller.refreshView(ScrollMode.NONE);
   }

   @Override
   public void onFileChanged(final @NotNull FileModel model, final boolean willReconfigure) { }

   @Override
   public void onItemChanged(final @NotNull TreeController tree, final boolean willReconfigure) {
      final ProjectFlagged context = (ProjectFlagged)this.controller.getFile();
      // With no file in the panel there is nothing to watch.
      if (context == null) {
         return;
      }
      final UnixPath directory = context.getNodeContext().getRef();
      // The changed-path set is collected per event; only membership of the current file's path
      // leads to a request.
      final Set<UnixPath> paths = this.pathFilter.collectChangedFiles(tree, true, false);
      if (paths.contains(directory)) {
         this.request();
      }
   }
}
