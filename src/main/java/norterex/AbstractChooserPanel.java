/*
 * Base dialog that embeds a commit-log chooser and keeps its OK button disabled until the
 * chooser's first asynchronous refresh has finished. The constructor builds a LogChooserSupport,
 * openShell hands it to the subclass's initChooser, and createControl builds the chooser's widgets
 * and wires selection changes to re-validation. onOpened then starts the refresh, whose
 * RefreshCallback sets the refreshed flag. setOkEnabled records the validator's verdict, and
 * updateEnabled receives the combination of both flags.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractChooserPanel extends ValidatedDialog {
    protected final @NotNull LogChooserSupport chooser;
    /**
     * Last value passed to setOkEnabled; RefreshCallback re-applies it once the refresh is done.
     */
    boolean enabled = true;
    /**
     * Set by RefreshCallback after the refresh completes; until then OK stays disabled whatever
     * validation says.
     */
    boolean refreshed;

    protected AbstractChooserPanel(@NotNull GitRepoSnapshot repository,
                                   @NotNull String className,
                                   @NotNull String title,
                                   @Nullable Image image,
                                   @Nullable LogRootSettings settings,
                                   @NotNull ChooserContext context,
                                   @NotNull DialogParent owner) {
        // The numeric first argument goes to ValidatedDialog unchanged; this constructor builds a
        // non-compact chooser.
        super(268437616, className, title, image, owner);
        ComponentShellTask action = new ComponentShellTask(this);
        chooser = new LogChooserSupport(repository, context, settings, false, action, owner);
    }

    protected AbstractChooserPanel(@NotNull GitRepoSnapshot repository,
                                   @NotNull String className,
                                   @NotNull String title,
                                   @Nullable Image image,
                                   @Nullable LogRootSettings settings,
                                   @NotNull ChooserContext context,
                                   boolean compact,
                                   @NotNull DialogParent owner) {
        super(268437616, className, title, image, owner);
        chooser = new LogChooserSupport(repository, context, settings, compact, new ComponentShellTask(this), owner);
    }

    @Override
    protected final void openShell() throws ValidationException2 {
        // openShell is final, so subclasses customise shell opening only through initChooser.
        initChooser(chooser);
    }

    protected abstract void initChooser(LogChooserSupport chooser) throws ValidationException2;

    @Override
    protected final void onOpened() {
        super.onOpened();

        final Runnable callback = getRefreshCallback();
        // The wrapper first runs the subclass callback, then marks the panel refreshed and
        // re-applies the stored enablement.
        chooser.refreshAsync(new RefreshCallback(this, callback));
    }

    @Override
    protected final void setOkEnabled(boolean enabled) {
        this.enabled = enabled;
        // Example: validation passes before the refresh ends, so enabled is true but refreshed is
        // false and updateEnabled(false) keeps OK off; RefreshCallback later calls
        // updateEnabled(true).
        updateEnabled(refreshed && enabled);
    }

    protected void updateEnabled(boolean enabled) {
        super.setOkEnabled(enabled);
    }

    @Override
    protected void dispose(int returnCode) {
        // The dialog is disposed first, then the chooser, which stops its loader.
        super.dispose(returnCode);
        chooser.dispose();
    }

    /**
     * The default post-refresh hook does nothing; an override runs before the panel is marked
     * refreshed.
     */
    protected @NotNull Runnable getRefreshCallback() {
        Runnable refreshCallback = Runnables.EMPTY;
        return refreshCallback;
    }

    protected final LogChooserSupport getChooser() {
        return chooser;
    }

    protected Control createControl(Composite parent) {
        Control control = chooser.createControl(parent);
        chooser.addAction(createAction());
        // Each selection change re-runs validation through onRefresh.
        chooser.getEntryList().addSelectionListener((RowSelectionListener3) this::onRefresh);
        return control;
    }

    protected UiAction createAction() {
        return affirmativeAction();
    }

    protected void onRefresh() {
        isValid();
    }

    protected void addToolbar(MnemonicAssigner assigner) {
        chooser.addButtonTo(assigner);
    }
}
