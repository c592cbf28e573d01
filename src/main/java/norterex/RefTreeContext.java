package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Context of a Git ref tree: the settings and services every branch view shares, plus what the
 * background load of the refs needs (environments, result callback and the observer of loaded
 * items).
 */
public class RefTreeContext extends ViewContext3 {

  private final PrioritizedEnvironmentFactory environments;
  private final ActionCallback callback;
  private final ItemObserver observer;

  public RefTreeContext(@NotNull TaskContext actions, @NotNull Repository root, @NotNull Settings prefs, @NotNull EventBus keys, @NotNull DateFormatSource messages,
                        @NotNull PrioritizedEnvironmentFactory environments, @NotNull ActionCallback callback, @NotNull ItemObserver observer) {
    super(actions, root, prefs, keys, messages);
    this.environments = environments;
    this.callback = callback;
    this.observer = observer;
  }

  /** Returns the factory of the environments the refs are loaded in. */
  @NotNull
  public PrioritizedEnvironmentFactory getModel() {
    return environments;
  }

  /** Returns the callback that gets the result of a failed load. */
  @NotNull
  public ActionCallback getOptions() {
    return callback;
  }

  /** Returns the observer told about the loaded items. */
  @NotNull
  public ItemObserver getPresenter() {
    return observer;
  }
}
