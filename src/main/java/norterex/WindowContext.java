/*
 * Adapts the log view into a RepositoryContext2, so each service is read from the owner's fields
 * at call time rather than stored here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WindowContext implements RepositoryContext2 {

  final LogView4 owner;

  WindowContext(LogView4 repositoryPanel) {
    this.owner = repositoryPanel;
  }

  @NotNull
  @Override
  public TaskContext getTaskContext() {
    return owner.context.getTaskContext();
  }

  @NotNull
  @Override
  public DialogParent getDialogParent() {
    return owner.getDialogParent();
  }

  @NotNull
  @Override
  public SvnCloneManager getSvnCloneManager() {
    return owner.executableProvider;
  }

  @NotNull
  @Override
  public CommandContext2 getRepositoryCache() {
    // The log view itself serves as the repository cache.
    return owner;
  }

  @Nullable
  @Override
  public OutputSink findReference(OutputSource source) {
    // The output panel resolves the sink for a source and may return null.
    return owner.outputPanel.execute(source);
  }

  @NotNull
  @Override
  public EnvironmentFactory getEnvironmentFactory() {
    return owner.fetchService;
  }

  @NotNull
  @Override
  public ClientConfig getClientConfig(boolean persistent) {
    // Builds a new client config on every call from the persistence flag and the view's dialog
    // parent.
    return owner.context.createGlobals(persistent, owner.getDialogParent());
  }

  @NotNull
  @Override
  public FileHandler2 getRepositoryConfig() {
    return owner.viewOptions;
  }

  @NotNull
  @Override
  public TaskQueue getRemoteSet() {
    return owner.clientFactory;
  }
}
