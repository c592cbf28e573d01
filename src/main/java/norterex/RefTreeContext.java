package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Context of a Git ref tree: the settings and services every branch view shares.
 */
public class RefTreeContext extends ViewContext3 {

  public RefTreeContext(@NotNull TaskContext actions, @NotNull Repository root, @NotNull Settings prefs, @NotNull EventBus keys, @NotNull DateFormatSource messages) {
    super(actions, root, prefs, keys, messages);
  }
}
