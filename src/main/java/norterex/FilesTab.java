package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.AppComponents;

/**
 * The files tab of the project window: the file table of the repository tree table, with the
 * filter, status and toolbar line above it. It is built like the Mercurial window's files tab, with
 * the Git entry columns.
 */
final class FilesTab extends FocusGroupPanel {
    private final RepositoryTreeTable fileTree;
    private final StateFilter pathHistory;
    private final AppComponents services;
    private final DateFormatSource dateFormatSource;

    private final SearchBox searchBox = SearchBox.create();

    /**
     * Set when the filter line is created, so setTranslations needs the controls to exist.
     */
    private ToolbarFactory toolbar;

    FilesTab(@NotNull RepositoryTreeTable fileTree, @NotNull StateFilter pathHistory, @NotNull AppComponents services,
             @NotNull DateFormatSource dateFormatSource, @NotNull FocusTracker focus) {
        super("files", "Files", focus);
        this.fileTree = fileTree;
        this.pathHistory = pathHistory;
        this.services = services;
        this.dateFormatSource = dateFormatSource;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        BorderPanel shell = BorderPanel.createFramed(parent);
        AcceleratorTable table = new AcceleratorTable(true, shell.getFrame());

        // Auto-pack is turned off so the column widths given below are kept.
        table.setAutoPack(false);
        table.addColumn(NameColumn3.createNameColumn(dateFormatSource.getOptions()), true, 200);
        table.addColumn(new RelativePathColumn2(pathHistory, dateFormatSource.getOptions()), false, 500);
        table.addColumn(new StateColumn(), true);
        table.addColumn(new IndexStateColumn(), false);
        table.addColumn(new WorkingTreeColumn(), false);
        table.addColumn(new RenamedFromColumn(), true);
        table.addColumn(pathHistory.createLabelProvider(), true, 300);
        table.scrollTo(new Point(200, 100));
        // Sort specs name columns by their titles, so they must match the titles added above.
        table.sortBy(new SortOrderSpec[] {new SortOrderSpec("Name", false), new SortOrderSpec("Relative Directory", false)});

        // The table is handed over only after all of its columns and sorting are set up.
        fileTree.setTable(table);
        return shell.layoutChild();
    }

    @Override
    @NotNull
    protected Control createExtraControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createOutlinedComposite(parent);
        // Created after createControl, because the filter and status line need the table.
        toolbar = fileTree.createView(searchBox, services.getApplicationSettings().getRefreshable(), panel);
        return panel;
    }

    /**
     * Fills the toolbar of the filter line with the window and file view actions found in the
     * given lookup.
     */
    public void setTranslations(@NotNull ActionLookup handlers) {
        // Fixed toolbar layout with two separators; the order of entries is the order shown.
        ToolBarStructure structure = new ToolBarStructure();
        structure.addAction(ActionIds.windowDirectories);
        structure.addSeparator(false);
        structure.addAction(ActionIds.windowFiles);
        structure.addAction(ActionIds.windowOutput);
        structure.addAction(ActionIds.windowChanges);
        structure.addAction(ActionIds.windowBranches);
        structure.addAction(ActionIds.windowJournal);
        structure.addAction(ActionIds.filesTreeView);
        structure.addAction(ActionIds.viewRecursive);
        structure.addAction(ActionIds.filesFlatView);
        structure.addSeparator(false);
        structure.addAction(ActionIds.viewStyleIndex);
        structure.addAction(ActionIds.viewStyleWorkingTree);
        toolbar.applyTo(structure, handlers);
    }

    /**
     * Updates the labels of the file tree's nodes, after the view's context changed; the files are
     * not reloaded, as reloading them changes the selection that the context follows.
     */
    public void refresh() {
        fileTree.updateNodes();
    }

    @Override
    protected Set focusComponents() {
        return Collections.singleton(fileTree.getControl());
    }

    @Override
    protected Set extraFocusComponents() {
        return Collections.singleton(searchBox.getTextField());
    }
}
