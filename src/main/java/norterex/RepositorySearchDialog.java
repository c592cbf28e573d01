/*
 * Dialog that lists repositories found on disk and lets the user check which ones to add. Creating
 * its content starts an automatic background search; the user can also pick a folder and search it
 * through StartSearchAction. Hits reach addResult on the searching thread, are filtered against
 * the store and merged into results inside a UiThread.syncExec block, while selected holds the
 * checked rows. openShell recomputes button enablement whenever the selection, the path or the
 * search state changes.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RepositorySearchDialog extends OptionDialog {
    @NotNull
    private final ClientContext repositoryStore;

    @NotNull
    final TaskContext runner;

    @NotNull
    final RepositorySearcher searcher;

    /**
     * Hits shown in the table, kept free of canonical duplicates by FoundRepo.addRepository.
     */
    private final List<FoundRepo> results = new ArrayList<>();
    /**
     * Checked rows, written by SelectionHandler and addRepository.
     */
    final Set<FoundRepo> selected = new HashSet<>();

    private final UiAction startAction;

    DirectoryField pathChooser;
    private AcceleratorTable table;
    /**
     * foundAny is set for any hit, even an already registered one, hasNew only for unregistered
     * ones; RepositorySearchTask resets both and picks its callback from hasNew.
     */
    boolean foundAny;
    boolean hasNew;

    public RepositorySearchDialog(@NotNull ClientContext repositoryStore, @NotNull RepositoryDetector2 detector, @NotNull TaskContext runner, @NotNull WindowStateProvider settings, @NotNull DialogParent parent) {
        super(268437616, "Search existing local repositories", "Select a root directory where the search should start and click 'Start Search''.", parent);

        this.repositoryStore = repositoryStore;
        this.runner = runner;
        this.searcher = new SearchWorker(this, detector);

        this.startAction = createStartAction();

        setTitle("Search for Repositories");
        setSettings("repository.search", settings);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite clientArea = WidgetFactory.createOutlinedComposite(parent);

        pathChooser = DirectoryField.create("Search In", true, "Specify the path where repositories should be searched.", getOwner(), clientArea);
        pathChooser.getField().focus();

        Button button = ActionWidgets.createButton(startAction, clientArea);

        createTable(clientArea);

        // Editing the path re-evaluates whether Start Search may be enabled.
        pathChooser.getField().addListener((EditorListener) editor -> openShell());

        openShell();

        MnemonicAssigner mnemonicAssigner = MnemonicAssigner.create();
        pathChooser.applyStyle(mnemonicAssigner);
        mnemonicAssigner.addButton(button);
        mnemonicAssigner.assign();

        GridLayoutHelper layout = GridLayoutHelper.createGrid(clientArea);
        layout.addColumnScaled();
        layout.addColumnPadding();
        layout.addColumnGrow();

        layout.addColumnPadding();

        layout.addColumnScaled();
        layout.addColumnMargin();
        layout.addColumnScaled();

        int row = layout.addRowFixed();
        layout.placeItem( pathChooser.getField(), row, 0 );
        layout.place( pathChooser.getComposite(), row, 4 );
        layout.placeWithFlags( button, row, 6, false, false, false, true );

        layout.addColumnFixed();
        layout.placeFull( LabelFactory.createLabel("Found repository (selected ones will be remembered)", clientArea), layout.addRowFixed(), 0, 1, 7, false, true, false, false );

        layout.addColumnFixed();
        layout.placeSpan( table.getControl(), layout.addRowScaled(), 0, 1, 7 );

        // Started only after the table exists, since addResult uses it.
        runner.execute( new SearchRunner(this) );

        return clientArea;
    }

    @Override
    protected void onDispose() {
        // Stops a running search on close; a hit arriving later also cancels through the
        // disposed-table check in addResult.
        searcher.cancel();
        super.onDispose();
    }

    @NotNull
    public List<FoundRepo> getResults() {
        List<FoundRepo> list = new ArrayList<>(results);
        list.retainAll(selected);
        return list;
    }

    final void openShell() {
        // OK needs at least one checked row and no running search.
        setOkEnabled(selected.size() > 0 && !searcher.isSearching());
        startAction.refreshEnabled();
    }

    private void createTable(Composite parent) {
        table = new AcceleratorTable(false, parent);

        CheckboxRenderer selectionHandler = new SelectionHandler(this);
        table.addColumn(selectionHandler);
        table.addColumn(new PathColumnProvider(this, "Path"));

        table.setHeaderVisible(false);
        table.setPreferredSize(7, 200);

        table.setCellStyler(new CheckboxBindings(table, selectionHandler.createSelection(table)));
    }

    private UiAction createStartAction() {
        return new StartSearchAction(this, "Start Search");
    }

    void addResult(@NotNull FoundRepo repository) {
        foundAny = true;
        // Runs on the searching thread; hits registered under either their path or their canonical
        // path are dropped before any UI work.
        if (repositoryStore.findRepository(repository.path) != null ||
                repositoryStore.findRepository(repository.canonicalFile) != null) {
            return;
        }

        hasNew = true;
        UiThread.syncExec(() -> {
            if (table.isDisposed()) {
                // parent view disposed: abort searching
                searcher.cancel();
                return;
            }

            if (searcher.isCancelled()) {
                return;
            }

            // The table is refreshed only when addRepository changed the list.
            if (FoundRepo.addRepository(repository, results, selected)) {
                table.setRows(results);
            }
        });
    }
}
