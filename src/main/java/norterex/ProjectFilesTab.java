/*
 * Focus-group panel for the project files list. createControl builds an accelerator table with
 * eight columns, sorted by name and then by relative directory, and hands it to the owner's file
 * tree. createExtraControl builds the file tree's view from the tab's search box and the context's
 * refreshable and stores the result as the owner's toolbar. Focus tracking covers the file tree
 * control and, as an extra component, the search text field.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class ProjectFilesTab extends FocusGroupPanel {
    final MercurialRepositoryView owner;

    /**
     * One search box per tab, used both to build the extra control and to report the extra focus
     * component.
     */
    private final SearchBox searchBox = SearchBox.create();

    ProjectFilesTab(MercurialRepositoryView owner, String title, String iconName, FocusTracker focus) {
        super(title, iconName, focus);

        this.owner = owner;
    }

    @Override
    @NotNull
    protected Control createExtraControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createOutlinedComposite(parent);

        // Side effect on the owner: owner.toolbar is replaced each time the extra control is
        // created.
        owner.toolbar = owner.fileTree.createView(searchBox, owner.getRepositoryContext().getContext().getRefreshable(), panel);
        return panel;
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

        table.setAutoPack(false);
        table.addColumn(NameColumn.createNameColumn(), true, 200);
        table.addColumn(new RelativePathColumn(owner.pathHistory), false, 500);
        table.addColumn(new StatusTypeColumn(), true);
        table.addColumn(new FileChangeCopiedFromColumn(), true);
        table.addColumn(owner.pathHistory.createLabelProvider(), true, 300);
        table.addColumn(new LastChangedColumn(owner.hgContext.getDateFormatSource()), false);
        table.addColumn(new SizeColumn(), false);
        table.addColumn(new FileExtensionColumn(), false);
        table.scrollTo(new Point(200, 100));
        table.sortBy(new SortOrderSpec[] {new SortOrderSpec("Name", false), new SortOrderSpec("Relative Directory", false)});

        // The empty-table text is the store's project.files.hg string, looked up with null as the
        // second argument.
        table.setEmptyMessage(owner.getRepositoryContext().getRepositoryTree().getStore().getString("project.files.hg", null));
        owner.fileTree.setTable(table);
        return shell.layoutChild();
    }

    @Override
    protected Set focusComponents() {
        return Collections.singleton(owner.fileTree.getControl());
    }

    @Override
    protected Set extraFocusComponents() {
        return Collections.singleton(searchBox.getTextField());
    }
}
