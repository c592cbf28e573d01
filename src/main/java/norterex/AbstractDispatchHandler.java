/*
 * Base for HostingManager handlers that work on a MappedContext. process first replaces the
 * model's entries with a commit map built from the topic's ref filter and the client environment.
 * It then passes the same four arguments to the subclass's handle.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractDispatchHandler extends HostingManager {

    protected abstract void handle(@NotNull MappedContext model, @NotNull BranchNode topic, @NotNull PluginInfoRegistrar selection, @NotNull ClientEnvironment context);

    protected AbstractDispatchHandler(@NotNull LinkResolver description, Class changeType, @NotNull LabelSet changeTypes) {
        super(description, changeType, changeTypes);
    }

    public final void process(@NotNull MappedContext model, @NotNull BranchNode topic, @NotNull PluginInfoRegistrar selection, @NotNull ClientEnvironment context) {
        // Only the map build and replacement are serialized on this handler. The lock is released
        // before handle runs, so two handle calls on one handler can overlap.
        synchronized (this) {
            model.replaceEntries(this.buildCommitMap(topic.getRefFilter(), context));
        }

        this.handle(model, topic, selection, context);
    }

    @Override
    public void refreshView(@NotNull AbstractPullRequestModel model, @NotNull BranchNode topic, @NotNull PluginInfoRegistrar selection, @NotNull ClientEnvironment context) {
        // The model must be a MappedContext; any other AbstractPullRequestModel fails this cast
        // with ClassCastException.
        this.process((MappedContext) model, topic, selection, context);
    }
}
