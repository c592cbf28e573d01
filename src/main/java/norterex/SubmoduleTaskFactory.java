/*
 * Background command that resolves the submodule layout for the configured URL through
 * SubmoduleUpdater.resolveLayout. The outcome is wrapped in a ResultHandler, which applies it to
 * the wizard; a null outcome makes the wizard cancel.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubmoduleTaskFactory extends ContextCommand {
    private final SvnLocation location;
    private final ClientConfig environment;
    private final Changeset repository;
    /**
     * Package-visible so that ResultHandler can reach the wizard.
     */
    final SubmoduleWizard page;

    public SubmoduleTaskFactory(@NotNull Changeset repository, @Nullable SvnLocation location, @NotNull ClientConfig environment, @NotNull EdtHolder callback, @NotNull SubmoduleWizard page) {
        super(callback);
        this.location = location;
        this.environment = environment;
        this.repository = repository;
        this.page = page;
    }

    @Override
    protected EdtResult executeWith(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
        BlockSplit result = SubmoduleUpdater.resolveLayout(this.repository, this.location, this.environment, parent);
        return new ResultHandler(this, result);
    }
}
