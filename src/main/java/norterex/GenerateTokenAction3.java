package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action named "Generate Token" that opens a token prompt. The prompt is shown in DUMMY mode, and
 * the token comes back through the TokenCallback2.
 */
final class GenerateTokenAction3 extends UiAction {

  private final TokenCallback2 connection;
  private final Account provider;
  private final RepositoryFilter taskQueue;
  private final TaskContext context;
  private final Cache factory;
  private final ProgressMonitor owner;

  public GenerateTokenAction3(@NotNull TokenCallback2 connection, @NotNull Account provider, @NotNull RepositoryFilter taskQueue, @NotNull TaskContext context, @NotNull Cache factory, @NotNull ProgressMonitor owner) {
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
  protected void getIndex() {
    new GitLabTokenPrompt(connection, provider, taskQueue, context, factory, owner).show(OptionHandler.DUMMY);
  }
}
