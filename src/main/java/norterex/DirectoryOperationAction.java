/*
 * Wraps a user-configured tool invocation as a context action tied to one fixed directory. The
 * constructor resolves the display name, sets the keystroke and registers the action.
 * Applicability initializes the invocation with that directory and no items, then asks whether it
 * is valid; performing the action runs it.
 */
package norterex;

import java.io.File;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class DirectoryOperationAction extends ContextAction
{
  private final ToolInvocation invocation;
  private final File directory;

  public DirectoryOperationAction(@NotNull EditorSetting userAction, RemoteCatalog catalog, File directory, @NotNull Object delegate, CommandHost host, DialogParent dialogParent)
  {
    super(delegate);
    this.directory = directory;
    this.invocation = ToolInvocation.create(userAction, host, catalog, dialogParent);
    setName(this.invocation.resolveVariables(userAction.getName()));
    setKeystroke(userAction.getKeystroke());
    register();
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object delegate)
  {
    // The invocation is initialized again on every check, with an empty item list and only the
    // directory, so validity depends on the directory alone.
    this.invocation.initialize(null, null, Collections.<ItemDetail>emptyList(), null, null, this.directory, null);
    return this.invocation.isValid();
  }

  protected void execute(@NotNull Object selectable) {
      this.invocation.run();
  }

  @Override
  protected void performOn(@NotNull Object args) {
      execute(args);
  }
}
