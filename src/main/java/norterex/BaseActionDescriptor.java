/*
 * Base for an action that is both a descriptor and its own provider, so createActions returns a
 * one-element list holding this object. Title, subtitle and key are fixed at construction, and
 * enabled and visible default to true unless a subclass overrides them. perform asks the subclass
 * for a command, then hands it to the context's task queue together with a BaseOutputSource tagged
 * with the key.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class BaseActionDescriptor implements ActionDescriptor, ActionDescriptorProvider {
    private final String key;
    private final String title;
    private final String subtitle;
    private final RepositoryRoot kind;
    private final ViewActionContext context;

    /**
     * Called on each perform with the RepositoryRoot stored from the constructor and the dialog
     * parent the context returns at that moment.
     */
    @NotNull
    protected abstract CommandSource createCommand(
            @NotNull RepositoryRoot key, @NotNull DialogParent dialogParent);

    public BaseActionDescriptor(
            @NotNull final String localKey,
            @NotNull final String itemTitle,
            @NotNull final String itemSubtitle,
            @NotNull final RepositoryRoot Key,
            @NotNull final ViewActionContext ctx) {
        key = localKey;
        title = itemTitle;
        subtitle = itemSubtitle;
        kind = Key;
        context = ctx;
    }

    @NotNull
    @Override
    public List createActions() {
        return Collections.singletonList(this);
    }

    @Override
    @NotNull
    public final String getTitle() {
        return title;
    }

    @Override
    @NotNull
    public final String getSubtitle() {
        return subtitle;
    }

    @Override
    @NotNull
    public String getKey() {
        return key;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public final void perform() {
        CommandSource command = createCommand(kind, context.getDialogParent());
        context.getTaskQueue().execute(command, new BaseOutputSource(key));
    }
}
