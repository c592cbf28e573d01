/*
 * Holds an in-memory tree of path nodes for a root directory and serializes writers to it with
 * writeLock. Actions and refreshes run inside a ModelSession that is closed when they end. A
 * refresh notifies listeners before the lock is taken, lets a refresher rebuild the tree with a
 * task that fires update callbacks, and then counts and checks the nodes and records the tracked
 * set. It notifies listeners again and logs timings at the end. applyState advances a model-wide
 * Level2 stamp, writes it into nodes whose stamps were cleared, and visits nodes newer than a
 * caller's baseline, which is how callers find changes.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileModel {
   /**
    * Read once at class load. Without the property, assertions default to "false" when the debug
    * menu is enabled and "true" otherwise.
    */
   public static boolean assertionsEnabled = "true".equals(SystemProps.getStringProperty("model.assertions", Debug.isDebugMenuEnabled() ? "false" : "true"));
   /**
    * Held for each session and refresh, so only one writer touches the tree at a time.
    * assertLockHeld checks this.
    */
   private final Object writeLock = new Object();
   /**
    * Guards only trackedNodes, so getTrackedNodes can copy the set while a refresh holds
    * writeLock.
    */
   private final Object readLock;
   private final Set trackedNodes;
   private final List listeners;
   final ModelTree tree;
   private final File rootDir;
   private final Logger2 logger;
   private final File workDir;
   /**
    * Incremented at the start of each refresh and passed to the refresher.
    */
   private int refreshCount;
   /**
    * Holds the latest stamp handed out by applyState. Each call moves it on through Level2.next.
    */
   private Level2 state;

   protected FileModel(@NotNull File rootDir, @Nullable File workDir, @NotNull Logger2 logger) {
      this.readLock = new Object();
      this.trackedNodes = new HashSet();
      this.listeners = new ArrayList();
      this.state = Level2.ZERO;
      if (rootDir == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (logger == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         this.rootDir = rootDir;
         this.tree = new ModelTree();
         this.workDir = workDir;
         this.logger = logger;
      }
   }

   @Nullable
   public final File getWorkDir() {
      return this.workDir;
   }

   public Collection getTrackedNodes() {
      synchronized(this.readLock) {
         // The copy is taken under readLock so callers can iterate it while countNodes replaces
         // the set.
         return new ArrayList(this.trackedNodes);
      }
   }

   public void runInSession(ModelAction action) {
      // The session is closed in finally. If the action failed and close fails too, the close
      // failure is attached as suppressed, so the action's exception is the one thrown.
      synchronized(this.writeLock) {
         ModelSession session = new ModelSession(this);
         Object failure = null;

         try {
            action.access(session);
         } catch (Throwable e) {
            failure = e;
            // Rethrowing a Throwable compiles because access declares no checked exceptions, so
            // only unchecked ones can reach here.
            throw e;
         } finally {
            if (session != null) {
               if (failure != null) {
                  try {
                     session.close();
                  } catch (Throwable closeFailure) {
                     ((Throwable)failure).addSuppressed(closeFailure);
                  }
               } else {
                  session.close();
               }
            }

         }

      }
   }

   public void addListener(ItemChangeListener listener) {
      synchronized(this.listeners) {
         this.listeners.add(listener);
      }
   }

   public void removeListener(ItemChangeListener listener) {
      synchronized(this.listeners) {
         this.listeners.remove(listener);
      }
   }

   public File getRootDir() {
      return this.rootDir;
   }

   public ManagedRepository getRootState() {
      // This throws if the root node has no state yet, because getState rejects null.
      return this.tree.getExistingNode(UnixPath.ROOT).getState();
   }

   @NotNull
   public File resolveFile(UnixPath path) {
      if (UnixPath.ROOT.equals(path)) {
         File root = this.rootDir;
         if (root == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return root;
         }
      } else {
         // A non-root path is resolved relative to rootDir. ROOT maps to rootDir itself.
         File file = new File(this.rootDir, path.getPath());
         if (file == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return file;
         }
      }
   }

   protected final int getRefreshCount() {
      return this.refreshCount;
   }

   protected final void refresh(ModelRefresher2 refresher, Collection paths) {
      // A refresh is full only when the scan built from the paths covers the root at infinite
      // depth.
      final boolean fullRefresh = ScanFactory.create(paths).depthOf(UnixPath.ROOT) == DepthLevel.INFINITY;
      ArrayList listenersCopy;
      synchronized(this.listeners) {
         listenersCopy = new ArrayList(this.listeners);
      }

      // Before-refresh listeners run outside writeLock, on the copied list.
      fireBeforeRefresh(fullRefresh, this, listenersCopy);
      long refreshMillis;
      long postProcessingMillis;
      int nodeCount;
      synchronized(this.writeLock) {
         ModelSession session = new ModelSession(this);
         Object failure = null;

         try {
            long start = System.currentTimeMillis();
            ++this.refreshCount;
            // This unlocks every node, so addEntry calls made by the refresher replace same-named
            // entries.
            this.tree.getExistingNode(UnixPath.ROOT).setLocked(false, true);
            refresher.refresh(this.tree, createRefreshTask(fullRefresh, session, listenersCopy), this.refreshCount);
            // Counting runs the consistency checker and refreshes the tracked set while writeLock
            // is still held.
            nodeCount = this.countNodes();
            refreshMillis = System.currentTimeMillis() - start;
            long postProcessingStart = System.currentTimeMillis();
            // Post-processing time covers only the onItemChanged callbacks.
            fireAfterRefresh(fullRefresh, session, listenersCopy);
            postProcessingMillis = System.currentTimeMillis() - postProcessingStart;
         } catch (Throwable e) {
            failure = e;
            throw e;
         } finally {
            if (session != null) {
               if (failure != null) {
                  try {
                     session.close();
                  } catch (Throwable closeFailure) {
                     ((Throwable)failure).addSuppressed(closeFailure);
                  }
               } else {
                  session.close();
               }
            }

         }
      }

      // This is reached only when the refresh succeeds; an exception skips the log line.
      this.logger.info("Refresh finished for " + this.getRootDir() + " (" + nodeCount + " entries) in " + refreshMillis + "ms, additional " + postProcessingMillis + "ms post-processing");
   }

   protected final ModelTree getTree() {
      return this.tree;
   }

   protected final void assertLockHeld() {
      if (assertionsEnabled) {
         Assertions.check(Thread.holdsLock(this.writeLock));
      }

   }

   private int countNodes() {
      // Callers must hold writeLock. This is checked only when assertions are enabled.
      this.assertLockHeld();
      HashSet keys = new HashSet();
      int[] count = new int[]{0};
      // The checker adds one per node plus its item count into count[0], and gathers root targets
      // into keys.
      this.tree.getNode(UnixPath.ROOT).accept(new ConsistencyChecker(this, count, keys), false);
      synchronized(this.readLock) {
         this.trackedNodes.clear();
         this.trackedNodes.addAll(keys);
         return count[0];
      }
   }

   Level2 applyState(UnixPath path, NodeCallback visitor, @NotNull Level2 targetState, boolean strict, boolean sorted) {
      if (targetState == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         // This advances the stamp and writes it into every node whose local or subtree stamp was
         // cleared. For example, if the stamp goes from 4 to 5, a node changed after the last call
         // gets 5; a baseline of 4 then sees it, but a baseline of 5 does not.
         this.state = Level2.next(this.state);
         this.tree.getExistingNode(UnixPath.ROOT).propagateState(this.state);
         this.tree.getNode(path).accept(new NodeCollector2(this, targetState, strict, visitor), sorted);
         return this.state;
      }
   }

   private static void fireBeforeRefresh(boolean fullRefresh, FileModel model, List listenerList) {
      Iterator iterator = listenerList.iterator();

      while(iterator.hasNext()) {
         ItemChangeListener listener = (ItemChangeListener)iterator.next();
         listener.onFileChanged(model, fullRefresh);
      }

   }

   private static void fireAfterRefresh(boolean fullRefresh, TreeController session, List listenerList) {
      Iterator iterator = listenerList.iterator();

      while(iterator.hasNext()) {
         ItemChangeListener listener = (ItemChangeListener)iterator.next();
         listener.onItemChanged(session, fullRefresh);
      }

   }

   /**
    * The task goes to the refresher, which decides when onItemUpdated fires for the copied
    * listeners.
    */
   private static ModelTask createRefreshTask(boolean fullRefresh, TreeController session, List listenerList) {
      return () -> {
         Iterator iterator = listenerList.iterator();

         while(iterator.hasNext()) {
            ItemChangeListener listener = (ItemChangeListener)iterator.next();
            listener.onItemUpdated(session, fullRefresh);
         }

      };
   }
}
