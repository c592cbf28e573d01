/*
 * Base for a repository action that keeps its selection, view context, context source and UI
 * action together. Calling subscribe hands an ActionRunner wrapping this action to the settings
 * scheduler, and the runner later reads these fields to map repositories and check applicability.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class ActionBase {
    final HgRepositorySelection context;
    private final MercurialViewContext settings;
    final ContextSource provider;
    final UiAction commands;

    /**
     * Decides whether the action still applies to the given repository node set and directory
     * selection; EdtInvalidationRunner calls it after the background mapping.
     */
    protected abstract boolean isApplicable(@NotNull Set addressSet,
                                            @NotNull CommitSelection paths);

    protected ActionBase(@NotNull HgRepositorySelection context, @NotNull MercurialViewContext settings,
                         @NotNull ContextSource provider, @NotNull UiAction commands) {
        this.context = context;
        this.settings = settings;
        this.provider = provider;
        this.commands = commands;
    }

    public final void subscribe() {
        settings.getSettings().schedule(new ActionRunner(this));
    }
}
