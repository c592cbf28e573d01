/*
 * A handle given to model actions and refresh listeners while FileModel holds its write lock. Each
 * access asserts that the session is still open. FileModel closes it when the action or refresh
 * ends, so using a session kept beyond that fails the assertion. Traversal is delegated to
 * FileModel.applyState, and lookups go to the tree without creating nodes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ModelSession implements AutoCloseable, TreeController {
   private boolean open;
   final FileModel model;

   public ModelSession(FileModel model) {
      this.model = model;
      this.open = true;
   }

   @Override
   @NotNull
   public FileModel getRoot() {
      this.checkOpen();
      FileModel root = this.model;
      if (root == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return root;
      }
   }

   @Override
   public ManagedRepository findNodeFor(@NotNull UnixPath path) {
      if (path == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.checkOpen();
         ModelNode2 node = this.model.tree.findNode(path, false);
         // Returns null when no node exists for the path. A node that exists but has no state
         // throws from getState.
         return node != null ? node.getState() : null;
      }
   }

   @Override
   @NotNull
   public Level2 traverse(UnixPath path, NodeCallback visitor, @NotNull Level2 targetState, boolean strict, boolean sorted) {
      if (targetState == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         this.checkOpen();
         Level2 newState = this.model.applyState(path, visitor, targetState, strict, sorted);
         if (newState == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return newState;
         }
      }
   }

   @Override
   public void scheduleRun(@NotNull Runnable runnable) {
      if (runnable == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.checkOpen();
         // Runs the task while holding the tree object's monitor.
         synchronized(this.model.tree) {
            runnable.run();
         }
      }
   }

   /**
    * These methods are synchronized so that a close on one thread is seen by checkOpen on another.
    */
   private synchronized void checkOpen() {
      Assertions.check(this.open);
   }

   @Override
   public synchronized void close() {
      this.open = false;
   }
}
