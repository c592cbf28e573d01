/*
 * Dialog base that places a repository combo above subclass content. createContent builds the
 * combo, lets the subclass fill its area, then reports the initial selection through
 * onRepositoryChanged. Each later combo change does the same through RepoSelectionChangeListener.
 * On affirmation the final selection is stored and onLoad runs before the superclass handling.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepoSelectionPanel
extends ValidatedDialog {
    /**
     * Must be non-empty, because createContent reads element 0.
     */
    private final List repositories;
    private ObjectListField repoCombo;
    private RepositoryIdentity selectedRepo;

    protected abstract void buildContent(Composite var1);

    protected abstract void onLoad();

    protected abstract void onRepositoryChanged(RepositoryIdentity var1);

    protected RepoSelectionPanel(@NotNull List repositories, int style, String title, String message, @Nullable Image icon, @NotNull DialogParent parent) {
        super(style, title, message, icon, parent);
        if (repositories == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 5));
        }
        this.repositories = repositories;
    }

    @Override
    @NotNull
    protected final Control createContent(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        Composite group = WidgetFactory.createOutlinedComposite(parent);
        this.repoCombo = new RepoLabelProvider(this, "Repository", group);
        this.repoCombo.setItems(this.repositories);
        this.repoCombo.setHandler(new RepoSelectionChangeListener(this));
        // Placeholder taken from the first entry; refreshSelectedRepo overwrites it below with the
        // combo's actual selection.
        this.selectedRepo = (RepositoryIdentity)this.repositories.get(0);
        Composite content = WidgetFactory.createOutlinedComposite(group);
        // buildContent runs before refreshSelectedRepo, so onRepositoryChanged can update widgets
        // the subclass has already created.
        this.buildContent(content);
        this.refreshSelectedRepo();
        // Mnemonics are assigned through accept, which subclasses may override to include their
        // own fields.
        this.accept(this.layout);
        GridLayoutHelper layout = GridLayoutHelper.createGrid(group);
        layout.addColumnScaled();
        layout.addColumnPadding();
        layout.addRowFixed();
        layout.addColumnFixed();
        layout.addColumnGrow();
        layout.addRowScaled();
        layout.placeItem(this.repoCombo.getWidget(), 0, 0);
        // The label and the combo take row 0; content spans the three columns in row 2, below the
        // gap row.
        layout.placeSpan(content, 2, 0, 1, 3);
        if (group == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return group;
    }

    @Override
    protected final void onAffirmation() {
        // Read again so that onLoad and getSelectedRepo see the combo's final value.
        this.selectedRepo = (RepositoryIdentity)this.repoCombo.getSelectedItem();
        this.onLoad();
        super.onAffirmation();
    }

    protected void accept(@NotNull MnemonicAssigner assigner) {
        if (assigner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.repoCombo.accept(assigner);
    }

    @NotNull
    public final RepositoryIdentity getSelectedRepo() {
        RepositoryIdentity repositoryIdentity = this.selectedRepo;
        // selectedRepo is null until createContent runs, or when the combo reports no selection.
        if (repositoryIdentity == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return repositoryIdentity;
    }

    final void refreshSelectedRepo() {
        this.selectedRepo = (RepositoryIdentity)this.repoCombo.getSelectedItem();
        // May pass null to subclasses when the combo has no selection.
        this.onRepositoryChanged(this.selectedRepo);
    }
}
