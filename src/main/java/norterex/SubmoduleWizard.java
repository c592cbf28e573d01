/*
 * Two-page wizard for initialising a submodule: a URL page followed by a layout page. The URL
 * page's background resolution ends in apply, which fills the layout page and shows it. onFinish
 * copies the layout choices into fields, so the getters still answer after the dialog has closed.
 * The quick flag is forwarded to setTargets, where it forces snapshot mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SubmoduleWizard extends WizardDialog {
    private final boolean quick;
    private final ClientConfig environment;
    private final TaskContext configuration;
    private final Changeset repository;
    private final SvnLocation location;
    private ConfigureLayoutPage layoutPage;
    private boolean snapshotSelected;
    private boolean optionChecked;
    private RepoLocation selectedTarget;

    public SubmoduleWizard(Changeset repository, boolean quick, @NotNull SvnLocation location, @NotNull ClientConfig environment, @NotNull TaskContext configuration, DialogParent parent) {
        super(268437616, parent);
        this.environment = environment;
        this.configuration = configuration;
        this.repository = repository;
        this.quick = quick;
        this.location = location;
        this.setTitle(SubmoduleLabels.getInitializeSubmoduleText());
    }

    @Override
    protected void openShell() {
        // Both pages are created only when the shell opens, so layoutPage is null before then, and
        // apply or onFinish must not run earlier.
        new ConfigureUrlPage(this.repository, this.location, this, this.environment, this.configuration, this.getOwner());
        this.layoutPage = new ConfigureLayoutPage(this);
    }

    @Override
    protected void onFinish() {
        // The getters below read these copies, not the page, so they keep the values confirmed at
        // finish.
        this.snapshotSelected = this.layoutPage.isSnapshotSelected();
        this.optionChecked = this.layoutPage.isOptionChecked();
        this.selectedTarget = this.layoutPage.getSelectedTarget();
    }

    public boolean isSnapshot() {
        return this.snapshotSelected;
    }

    public boolean isOptionChecked() {
        return this.optionChecked;
    }

    public RepoLocation getSelectedTarget() {
        return this.selectedTarget;
    }

    public void apply(RepoLocation original, RepoLocation replacement, boolean quickImpl) {
        this.layoutPage.setTargets(original, replacement, this.quick, quickImpl);
        this.showPage(this.layoutPage);
    }
}
