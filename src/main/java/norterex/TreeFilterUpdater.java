package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the search text into the table rows. Primary files are filtered first, then any secondary
 * files that match are added after them.
 */
class TreeFilterUpdater
  extends ObservableEditorField {

  /** Owner. */ final RepositoryTreeTable owner;
  
  /** Requested selection of the first row. */ private boolean expandPending;

  /**
   * Creates a new instance of TreeFilterUpdater.
   *
   * @param _owner      the owner
   * @param _itemFinder the search box
   * @param _table      the table
   * @param _context    the configurer
   */
  TreeFilterUpdater(RepositoryTreeTable         _owner,
                    SearchBox   _itemFinder,
                    AcceleratorTable   _table,
                    Configurer   _context) {
    // Forward
    super(_itemFinder, _table, _context);

    // Prepare
    owner = _owner;
  } // TreeFilterUpdater(RepositoryTreeTable, SearchBox, AcceleratorTable, Configurer)



  // Specified by: ObservableEditorField
  /** {@inheritDoc} */
  @Override
  protected void applyFilterText(@Nullable String _filter, boolean _exp, boolean _hint, @NotNull AcceleratorTable _table) {
  
    // Prepare
    if (owner.files == null) {

      // Reset
      _table.setRows(Collections.emptyList());

      // No request
      expandPending = false;

      // That's it
      return;
    } // if
  
    // Create filters
    ObjectFilter filter = null;
    // A null filter text means no filter, so the rows are the primary files and secondary files
    // are never added.
    if (_filter != null) {
      filter  = new TreeNodeFilter(owner.context, _exp).compile(_filter);
    } // if
  

    // Add the found files
    List updates     = new ArrayList();
    // Order matters here: the primary matches come first and secondary matches follow them.
    List primary     = owner.filterList(owner.files, filter);
    updates.addAll(primary);
  
    // Check
    Set touchables = new HashSet(primary);
    Set maybes     = new HashSet();
    // Add the secondary files
    if (filter != null) {
      List find    = owner.filterList(owner.secondaryFiles, filter);
      for (Iterator I = find.iterator(); I.hasNext();) {
        DatedProjectNode pz = (DatedProjectNode)I.next();
  
        // Only if not already collected
        if (!touchables.contains(pz)) {
  
          // Mark as such
          if (!touchables.isEmpty()) {
            // Secondary matches are highlighted only when some primary file also matched. If none
            // did, they are added without highlighting.
            maybes.add(pz);
          } // if
  
          // Add it
          updates.add(pz);
        } // if
      } // for
    } // if
  
    // Highlight them
    TableHighlights.highlight(_table, maybes);
  
  
    // Set all
    _table.replaceRows(updates, owner.refreshing, false);
    // The status bar can be null before createView creates it.
    if (owner.statusBar != null) {
      owner.statusBar.update(owner.collectorState, owner.secondaryFiles.size());
    } // if
  
    // Save for later
    if (_hint) {
      // The request to select the first row waits until rows exist. It is dropped once something
      // is selected or the view is scrolled.
      expandPending = true;
    } // if

    // Selection or scrolled
    if (_table.getSelectionCount() > 0 || _table.getTable().getTopIndex() > 0) {

      // No
      expandPending = false;
    } // if

    // Check
    if (expandPending && _table.getRowCount() > 0) {

      // Do it
      _table.selectFirst();

      // No
      expandPending = false;
    } // if
  } // applyFilterText(String, boolean, boolean, AcceleratorTable)
 
} // TreeFilterUpdater
