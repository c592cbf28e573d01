/*
 * UI action labelled "Generate Token". When executed, it builds a GitLabTokenPrompt from the
 * stored connection callback, proxy settings, credential store, task context, fingerprint store
 * and dialog parent, then shows it with OptionHandler.DUMMY. Each execution creates a new prompt,
 * and none of the stored references is changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class GitLabGenerateTokenAction extends UiAction {

  private final TokenCallback2 connection;
  private final HttpProxySettings provider;
  private final CredentialStore taskQueue;
  private final TaskContext context;
  private final FingerprintStore factory;
  private final DialogParent owner;

  public GitLabGenerateTokenAction(@NotNull TokenCallback2 connection, @NotNull HttpProxySettings provider, @NotNull CredentialStore taskQueue, @NotNull TaskContext context, @NotNull FingerprintStore factory, @NotNull DialogParent owner) {
    super();
    setName("Generate Token");

    this.connection = connection;
    this.provider = provider;
    this.taskQueue = taskQueue;
    this.context = context;
    this.factory = factory;
    this.owner = owner;
  }

  @Override
  protected void executeAction() {
    new GitLabTokenPrompt(connection, provider, taskQueue, context, factory, owner).show(OptionHandler.DUMMY);
  }
}
