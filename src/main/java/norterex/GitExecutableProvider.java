/*
 * Supplies the Git executable to the log view's clone manager by asking the workspace for fresh
 * globals, with the stored dialog parent, on every call.
 */
package norterex;

import com.miratra.norterex.Workspace;
import org.jetbrains.annotations.NotNull;

class GitExecutableProvider implements GitExecutableProvider2 {
  final LogView2 view;
  final Workspace appContext;
  final DialogParent parent;

  GitExecutableProvider(LogView2 view, Workspace appContext, DialogParent parent) {
    this.view = view;
    this.appContext = appContext;
    this.parent = parent;
  }

  @Override
  public @NotNull GitExecutable getGitExecutable() {
    // Nothing is cached here, so each call builds a new globals object before reading its
    // executable.
    return this.appContext.createGlobals(false, parent)
        .getGitExecutable();
  }
}
