/*
 * A background command that turns the action's currently selected set into repository nodes using
 * the session factory. It returns an EdtInvalidationRunner, which rechecks the action's
 * applicability against that set.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ActionRunner extends AbstractCommand2 {
    final ActionBase action;

    ActionRunner(ActionBase action) {
        this.action = action;
    }

    @Override
    protected EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken token) {
        // Mapping happens here, off the event thread, so only the applicability check and any
        // error dialog run later on the event thread.
        Set set= HgRepositoryNode.mapRepositories(action.context.getSelectedSet(),
                action.provider.getSessionFactory());
        return new EdtInvalidationRunner(this, set);
    }
}
