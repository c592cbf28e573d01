/*
 * Welcome dialog offering three choices: add or create a local repository, clone one, or reopen
 * recent repositories from a table. The radios are checked by checkEditor, which keeps the reopen
 * choice invalid until at least one row is highlighted and none of the highlighted repositories
 * reports isVisible. On Close, onAffirmation and dispose copy the choice, the selected
 * repositories and the startup checkbox into fields, and callers read them through the getters
 * after the dialog ends. While the table exists, a RefreshOnChangeListener stays registered on
 * repoModel.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.miratra.norterex.AppStartup;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class OpenRepositoryPage
        extends ValidatedDialog
        implements EditorChecker {

    /**
     * Also read by RepositoryLabelProvider to build each row's qualified name.
     */
    final ClientContext repoModel;

    private RadioButtonField newRepoRadio;
    private RadioButtonField cloneRadio;
    private RadioButtonField reopenRadio;
    private AcceleratorTable repoTable;
    private Button showOnStartupCheck;

    /**
     * Set true in onOpened; checkEditor uses it to decide whether the visible-repository error
     * carries a message.
     */
    private boolean cancelled;

    /**
     * Filled only by onAffirmation and null until then, which makes getSelectedRepos throw if it
     * is called earlier.
     */
    private Set selectedRepos;
    private boolean openNew;
    private boolean cloneSelected;
    private boolean showOnStartup;

    public OpenRepositoryPage(@NotNull ClientContext repoModel,
                              @NotNull WindowStateProvider stateProvider,
                              @NotNull DialogParent parent) {
        super(2160, "What do you want to do?",
                "Select whether to open a new, local repository, clone a (remote) repository " +
                        "or open an existing repository.",
                AppStartup.getIcon(),
                parent);

        this.repoModel = repoModel;

        setTitle("Welcome to " + AppLocations.getSecondaryPath());

        setSettings("welcome", stateProvider);
        // The affirmative button is labelled Close, but pressing it still runs onAffirmation and
        // records the choice.
        affirmativeAction().setName(DialogStrings.getClose());
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite base) {
        Composite panel = WidgetFactory.createOutlinedComposite(base);

        SelectionGroup group = new SelectionGroup();
        newRepoRadio = new RadioButtonField("Add an existing local or create a new repository", group, panel);
        cloneRadio = new RadioButtonField("Clone existing repository", group, panel);
        reopenRadio = new RadioButtonField(LabelFactory.withColon("Reopen previously used repository"), group, panel);

        repoTable = new AcceleratorTable(false, panel);
        repoTable.setHeaderVisible(false);
        repoTable.addColumn(new RepositoryLabelProvider(this, ""));
        repoTable.enableSingleColumn();
        repoTable.setPreferredSize(7, 200);
        // An event of type 15 on the table selects the reopen radio, so working with the list
        // implies that choice.
        repoTable.getTable().addListener(15, event ->
                reopenRadio.onSelected());
        loadRepositories();
        repoTable.addSelectionListener((RowSelectionListener) () -> {
            // If reopen is already chosen, a row change only needs revalidation; otherwise
            // selecting a row switches the choice to reopen.
            if (reopenRadio.isSelected()) {
                isValid();
            } else {
                reopenRadio.onSelected();
            }
        });

        // This dialog is the checker for all three radios, so changing any of them reruns
        // checkEditor.
        registerEditors(getLog());

        RefreshOnChangeListener refreshListener = new RefreshOnChangeListener(this);
        repoModel.addListener(refreshListener);
        // When event type 12 fires on the table, refreshListener is removed from repoModel, so the
        // model does not keep calling into this dialog.
        repoTable.getTable().addListener(12, event ->
                repoModel.removeListener(refreshListener));

        newRepoRadio.applyStyle(layout);
        cloneRadio.applyStyle(layout);
        reopenRadio.applyStyle(layout);

        repoTable.applyAction(createItemProvider());

        GridLayoutHelper gridLayout = GridLayoutHelper.createGrid(panel);
        gridLayout.addColumnSpacing();
        gridLayout.addColumnGrow();
        gridLayout.addRowFixed();
        gridLayout.addColumnFixed();
        gridLayout.addRowFixed();
        gridLayout.addColumnFixed();
        gridLayout.addRowFixed();
        gridLayout.addColumnFixed();
        gridLayout.addRowScaled();
        gridLayout.placeRefSpan(newRepoRadio, 0, 0, 1, 2);
        gridLayout.placeRefSpan(cloneRadio, 2, 0, 1, 2);
        gridLayout.placeRefSpan(reopenRadio, 4, 0, 1, 2);
        gridLayout.place(repoTable.getControl(), 6, 1);

        // Guard for the @NotNull return contract; panel comes from the factory call above.
        if (panel == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return panel;
    }

    @Override
    protected void populate(@NotNull ButtonBar bar) {
        showOnStartupCheck = bar.addCheckBox("Show this dialog if no repository was opened");
        // Checked by default; dispose reads its state, and isShowOnStartup returns it.
        showOnStartupCheck.setSelection(true);
        layout.addButton(showOnStartupCheck);

        super.populate(bar);
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        // Add/create and clone need no further input, so those choices are always valid.
        if (newRepoRadio.isSelected() || cloneRadio.isSelected()) {
            return;
        }
        List repos = listSelectedRepos();
        // Reopen with no highlighted row is invalid, and the error carries no message.
        if (repos.isEmpty()) {
            throw new ValidationException2();
        }
        for (Repository repo : (List<Repository>) repos) {
            boolean isVisible = repo.isVisible();
            // Any highlighted repository reporting isVisible makes the dialog invalid. The
            // explanatory message appears only after onOpened has set cancelled, so before that
            // the error has no text.
            if (isVisible) {
                if (cancelled) {
                    throw new ValidationException2("Select a not-yet-opened repository.");
                }
                throw new ValidationException2();
            }
        }
    }

    @Override
    protected void onAffirmation() {
        // Copied here because the getters read these fields, not the widgets, once the dialog has
        // finished.
        selectedRepos = new HashSet<>(listSelectedRepos());
        openNew = newRepoRadio.isSelected();
        cloneSelected = cloneRadio.isSelected();
        super.onAffirmation();
    }

    @Override
    protected void dispose(int returnCode) {
        // Read in dispose so the checkbox state is recorded for every return code, not only after
        // Close.
        showOnStartup = showOnStartupCheck.getSelection();
        super.dispose(returnCode);
    }

    @Override
    protected void onOpened() {
        cancelled = true;
        super.onOpened();
    }

    @Override
    protected void focusFirstControl() {
        // With at least one recent repository, the first row is highlighted and the table gets
        // focus, so Close reopens that repository straight away.
        if (repoTable.getRowCount() > 0) {
            repoTable.selectFirst();
            repoTable.setFocus();
        } else {
            super.focusFirstControl();
        }
    }

    @NotNull
    public Set getSelectedRepos() {
        Set selected = selectedRepos;
        // Throws IllegalStateException if called before onAffirmation has filled selectedRepos.
        if (selected == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return selected;
    }

    public boolean isOpenNew() {
        return openNew;
    }

    public boolean isCloneSelected() {
        return cloneSelected;
    }

    public boolean isShowOnStartup() {
        return showOnStartup;
    }

    private List listSelectedRepos() {
        // Returns only the highlighted rows, and empty unless reopen is chosen.
        return reopenRadio.isSelected() ? repoTable.getSelectedRows() : Collections.emptyList();
    }

    final void loadRepositories() {
        // The rows come from RecentMenuBuilder.filterItems over repoModel.
        List repos = RecentMenuBuilder.filterItems(repoModel, true);
        repoTable.setRows(repos);
        // Example: with no recent repositories, add/create is preselected and the reopen radio and
        // table are disabled; with one or more, reopen is preselected.
        if (repoTable.getRowCount() == 0) {
            newRepoRadio.onSelected();
            reopenRadio.setEnabled(false);
            repoTable.setEnabled(false);
        } else {
            reopenRadio.setEnabled(true);
            reopenRadio.onSelected();
            repoTable.setEnabled(true);
        }
        // Revalidates so the dialog state matches the radio that was just selected.
        isValid();
    }

    /**
     * Type-ahead search over the table, matching the repository names.
     */
    @NotNull
    private ArgObjectFactory createItemProvider() {
        return new DefaultMatcher(false) {
            @Override
            protected String extractText(@NotNull Object row) {
                return ((Repository) row).getName();
            }
        };
    }

    private void registerEditors(CheckingEditorRegistry registry) {
        // Each radio is registered with this dialog as its checker.
        registry.registerCheckingEditor(newRepoRadio, this);
        registry.registerCheckingEditor(cloneRadio, this);
        registry.registerCheckingEditor(reopenRadio, this);
    }
}
