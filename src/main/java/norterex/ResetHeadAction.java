/*
 * Drop action that resets HEAD to the stored commit; createCommand builds a ResetAction in hard
 * mode with the handler's stash settings and branch callback. The handler offers it only when the
 * linked branch is dragged onto a commit other than the current source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ResetHeadAction extends BaseActionDescriptor {
    final TextSource2 source;

    final LogDragAndDropHandler owner;

    ResetHeadAction(LogDragAndDropHandler handler,
                    String key,
                    String title,
                    String subtitle,
                    RepositoryRoot repository,
                    ViewActionContext actionContext,
                    TextSource2 source) {
        super(key, title, subtitle, repository, actionContext);
        this.owner = handler;
        this.source = source;
    }

    @Override
    protected @NotNull CommandSource createCommand(@NotNull RepositoryRoot repository, @NotNull DialogParent monitor) {
        return new ResetAction(false, repository, source, ResetMode.HARD, true, owner.stashSettingsProvider, owner.branchCallback, monitor);
    }
}
