/*
 * Keeps a commit graph table in step with a project state cache and a refresh context, and maps
 * commit keys to table rows. The constructor subscribes the panel to the cache. Cache after-change
 * events and context changes both call refresh. refresh reloads rows only when the cache version,
 * the selected keys or the path filter moved, when the last load gave no rows, or when forced.
 * Subclasses supply the rows, filter, text and controls. JournalTab builds the table and stores it
 * in table, so every method that reads table depends on that having happened. A requested row
 * reaches the table through currentSelection, or waits in pendingSelection until a reload brings
 * it.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCommitPanel implements ActionContextListener, CommandCallback3, StateUpdateListener {
    /**
     * Source of the version stamp that refresh compares against lastStamp; the panel registers as
     * its listener.
     */
    private final AbstractProjectStateCache repository;
    final WaitCursorManager commitSelection;
    final CommitGraphColorScheme colorScheme;
    final GraphColorSource rowFormat;
    private final PopupMessage notifier = new PopupMessage();
    GraphPanel table;
    /**
     * Set once through setRefreshSource; this class only checks whether it is set.
     */
    private RepoContext refreshSource;
    /**
     * lastStamp, lastItems and lastFilter hold the inputs of the last reload, so refresh can tell
     * whether anything changed since.
     */
    private long lastStamp;
    private Set lastItems = new HashSet();
    private UnixPath lastFilter = UnixPath.ROOT;
    /**
     * False until itemsFor returns rows, and again after it returns null, which makes the next
     * refresh reload even with unchanged inputs.
     */
    private boolean loaded;
    /**
     * A requested commit whose row was not shown yet; the next reload without an explicit
     * selection uses it once.
     */
    private TextSource2 pendingSelection;

    /**
     * Returns true when the selection reports no message; otherwise shows that message in an
     * asynchronous error dialog under title and returns false.
     */
    public static boolean checkModifiable(@NotNull String title, @NotNull CommitSelection3 selection, @NotNull DialogParent parent) {
      String message = selection.getMessageText();
      if (message == null) {
         return true;
      } else {
         Dialogs.showErrorAsync(title, "At least one selected commit can't be modified.", message, false, parent);
         return false;
      }
   }

    protected AbstractCommitPanel(@NotNull AbstractProjectStateCache repository, @NotNull CommitGraphColorScheme repository2, @NotNull GraphColorSource rowFormat, @NotNull WaitCursorManager commitSelection) {
      this.repository = repository;
      this.colorScheme = repository2;
      this.rowFormat = rowFormat;
      this.commitSelection = commitSelection;
      repository.addListener(this);
   }

   protected abstract void handleChange(@NotNull CommitNode2 first, @NotNull CommitNode2 second, boolean flag1, boolean flag2, @NotNull OutputSource output);

    @Override
    public final void contextChanged() {
      // A context change refreshes with no requested row and without forcing, so rows reload only
      // if an input moved.
      this.refresh((TextSource2)null,false);
   }

    @Override
    public final void onBeforeChange() {
   }

    @Override
    public final void onAfterChange() {
      // refresh requires the SWT thread, so the call is run synchronously on the UI thread
      // whatever thread sent the event.
      UiThread.syncExec(() -> this.refresh((TextSource2)null,false));
   }

   protected abstract List createRows(@NotNull CachedGraphPainter painter);

   protected abstract void bindView(@NotNull GraphPanel view, @NotNull GraphLayout layout);

   protected abstract void attachView(@NotNull GraphPanel view);

   @NotNull
   protected abstract String describe(@NotNull CommitNode2 node);

    @NotNull
    protected final GraphPanel getView() {
      return this.table;
   }

    public boolean isDetailed() {
      return false;
   }

    /**
     * Installs provider as the table's popup menu provider.
     */
    public final void addRow(MenuPopulator provider) {
      this.table.setPopupMenuProvider(provider);
   }

    /**
     * Binds every action to the table canvas; each element must be a UiAction or the cast fails.
     */
    public final void addRows(@NotNull Collection actions) {
      Iterator iterator = actions.iterator();

      while(iterator.hasNext()) {
         UiAction action = (UiAction)iterator.next();
         this.table.bindCanvasListener(action);
      }

   }

    public final void addEntry(@NotNull UiAction action) {
      this.table.bindActionAndKeys(action);
   }

    public final FocusGroupPanel createJournal(@NotNull String id, @NotNull FocusTracker tracker) {
      return new JournalTab(this, id, "Journal", tracker);
   }

   @Nullable
   protected abstract List itemsFor(UnixPath filter);

   @NotNull
   protected abstract Set selectedKeys();

   @NotNull
   protected abstract UnixPath currentFilter();

   public final void setRefreshSource(@NotNull RepoContext source) {
      // Only one refresh source may be set; the check asserts that none was set before.
      Assertions.check(this.refreshSource == null);
      this.refreshSource = source;
      source.addContextListener(this);
   }

   @Nullable
   protected abstract Control createControl(@NotNull Composite parent);

    public final void setData(@NotNull TableData data) {
      this.table.setData(data);
   }

    public final GraphPanel getTable() {
      return this.table;
   }

    /**
     * Example: lastStamp 7, version 8, same keys and filter: rows are reloaded. With version 8
     * again, the same inputs, loaded true and force false, only the selection step runs.
     */
    public void refresh(@Nullable TextSource2 selection, boolean force) {
      UiThread.checkSwtThread();
      if (!this.table.isDisposed()) {
         // A copy, so later changes to the subclass's set cannot alter lastItems.
         HashSet keys = new HashSet(this.selectedKeys());
         UnixPath filter = this.currentFilter();
         boolean sameInput = Objects.equals(keys, this.lastItems) && Objects.equals(filter, this.lastFilter);
         long version = this.repository.getVersion();
         if (this.lastStamp != version || !sameInput || !this.loaded || force) {
            this.lastStamp = version;
            this.lastItems = keys;
            this.lastFilter = filter;
            List items = this.itemsFor(filter);
            // A null result means the items are not available yet; loaded stays false so the next
            // refresh retries even with unchanged inputs, and the table is emptied only when the
            // inputs changed: otherwise its rows and their selection stay until new rows replace them.
            if (items == null) {
               this.loaded = false;
               if (!sameInput) {
                  this.table.setItems(Collections.<CommitNode2>emptyList(), false);
               }
            } else {
               if (!sameInput) {
                  this.table.setItems(Collections.<CommitNode2>emptyList(), false);
               }

               this.loaded = true;
               // Any multi-line tooltip over the table is hidden before the rows are replaced.
               MultiLineTooltip.hide(this.table.getControl());
               // An explicit selection wins; otherwise a parked one is taken once and cleared.
               if (selection == null) {
                  selection = this.pendingSelection;
                  this.pendingSelection = null;
               }

               // Set before setItems so SelectionSource.replaceItems can select that commit in the
               // new rows.
               this.currentSelection = selection;
               this.table.setItems(items, false);
            }

         } else {
            // Nothing to reload: select the requested row now, or remember it until it shows up.
            if (selection != null) {
               // The requested commit is looked up by key among the rows now shown.
               Map itemsByKey = AbstractCommitPanel.indexByKey(this.table.getItems());
               if (itemsByKey.containsKey(selection)) {
                  this.selectItems(Collections.singleton(selection), false);
               } else {
                  this.pendingSelection = selection;
               }
            }

         }
      }
   }

    @NotNull
    protected final List getSortedItems() {
      // Copy of the selected rows in ascending index order; for example, indices 9, 2, 5 come out
      // as 2, 5, 9.
      return CollectionUtils.sortedCopy(this.table.getSelectedItems(), Comparator.comparingInt((CommitNode2 node) -> node.getIndex().getIndex()));
   }

   /**
    * Commit that the latest reload asked to select; SelectionSource.replaceItems reads it, and
    * this class does not clear it after use.
    */
   TextSource2 currentSelection;

    protected final void clearAll() {
      this.table.clear();
   }

    /**
     * Prefers the handler's target name and falls back to its drop message; when both are null, no
     * tooltip is shown.
     */
    void showMessage(MoveCommitHandler handler) {
      String message = handler.getTargetName();
      if (message == null) {
         message = handler.getDropMessage();
      }

      if (message != null) {
         this.notifier.showTooltip(message, PopupPlacement.CENTER, false, this.table.getControl(), Runnables.EMPTY);
      }

   }

   protected abstract void fillRow(@NotNull CommitNode2 node, boolean flag, @NotNull TextAttributes message);

   protected abstract void fillRowAt(@NotNull CommitNode2 node, int column, @NotNull TextAttributes message);

   @NotNull
   protected abstract RefPairSource createHandler();

   /**
    * Selects the rows resolved from keys; keys without a row are skipped.
    */
   private void selectItems(@NotNull Set keys, boolean includePublished) {
      Set selection = this.resolveSelection(keys, includePublished);
      this.table.setSelectedItems(true, selection);
   }

    // Rows for the given keys, plus the first published row if requested.
    @NotNull
   final Set resolveSelection(@NotNull Set keys, boolean includePublished) {
      // Only the first published row in table order is added; for example, rows X, P1, P2 with P1
      // and P2 published add only P1.
      List items = this.table.getItems();
      HashSet selection = new HashSet();
      if (includePublished) {
         Iterator iterator = items.iterator();

         while(iterator.hasNext()) {
            CommitNode2 node = (CommitNode2)iterator.next();
            if (node.isPublished()) {
               selection.add(node);
               break;
            }
         }
      }

      selection.addAll(this.mapSelection(keys, AbstractCommitPanel.indexByKey(items)));
      return selection;
   }

   /**
    * Keys with no row in the map are dropped, so the result can be smaller than keys.
    */
   private Set mapSelection(Set keys, Map itemsByKey) {
      HashSet result = new HashSet();
      Iterator iterator = keys.iterator();

      while(iterator.hasNext()) {
         TextSource2 key = (TextSource2)iterator.next();
         CommitNode2 node = (CommitNode2)itemsByKey.get(key);
         if (node != null) {
            result.add(node);
         }
      }

      return result;
   }

    /**
     * Commit keys of the selected rows; rows that share a commit give one entry.
     */
    Set collectKeys() {
      HashSet keys = new HashSet();
      Iterator iterator = this.table.getSelectedItems().iterator();

      while(iterator.hasNext()) {
         CommitNode2 node = (CommitNode2)iterator.next();
         keys.add(node.getCommitRef());
      }

      return keys;
   }

   /**
    * Maps each row's commit to its row; if two rows share a commit, the later one in the list
    * wins.
    */
   static Map indexByKey(List items) {
      HashMap itemsByKey = new HashMap();
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         CommitNode2 node = (CommitNode2)iterator.next();
         itemsByKey.put(node.getCommitRef(), node);
      }

      return itemsByKey;
   }
}
