/*
 * A dialog for choosing among repository refs. It shows a ref tree built from the given rows, plus
 * a checkbox for tracked remote branches. The tree is created in the constructor and its control
 * in createContent. The initial selection of host is applied in onOpened. Checkbox changes reach
 * repoSettings through IncludeRemoteListener.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RootSelectorPanel
    extends RefSelectionDialog {

    private final RepositoryRoot host;
    private final boolean loadAll;
    final CommitGraphView repoSettings;
    private final RefTree logView;

    public RootSelectorPanel(@NotNull RepositoryRoot host, boolean loadAll, @NotNull CommitGraphView repoSettings, @NotNull CommitRow2 rows, @NotNull WindowStateProvider settings, @NotNull DialogParent parent) {
        super(repoSettings, new ObservableHandler(), parent);
        this.host = host;
        this.loadAll = loadAll;
        this.repoSettings = repoSettings;
        // The tree builder's first flag is the inverse of isRefFilterEnabled, and the remaining
        // handlers, providers and sources are no-op or empty.
        this.logView = RefTree.create(rows, getBranchSelector(), new BranchTreeBuilder(!repoSettings.isRefFilterEnabled(), true, true, false, TreeHandler.NO_OP), false, TreeHandler.NO_OP, SetProvider.EMPTY, TreeItemColorProvider.dummy(), FileStatusSource.NONE);
        setSettings("git.log.rootSelector", 400, 330, settings);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite composite = WidgetFactory.createOutlinedComposite(parent);
        Control log = logView.createControl(composite);
        logView.setActions((ListUpdater)null, new ActionMap());
        CheckboxField checkbox = new CheckboxField("Include tracked remote branches", composite);
        // The checkbox starts from isSettingsEnabled, while the listener writes changes through
        // setIncludeTrackedBranches.
        checkbox.setChecked(this.repoSettings.isSettingsEnabled());
        checkbox.addListener(new IncludeRemoteListener(this, checkbox));
        checkbox.applyStyle(MnemonicAssigner.createGroup());
        // The tree takes the growing column and scaled row, and the checkbox goes into the fixed
        // column and row.
        GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
        layout.addColumnGrow();
        layout.addRowScaled();
        layout.addColumnFixed();
        layout.addRowFixed();
        layout.place(log, 0, 0);
        layout.placeEntry(checkbox, 2, 0);
        return composite;
    }

    @Override
    protected void onOpened() {
        super.onOpened();
        // Selection runs after super.onOpened, once the tree's control from createContent exists.
        logView.select(host, loadAll, true);
    }
}
