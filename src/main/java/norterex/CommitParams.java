/*
 * Immutable value object that keeps a push target, a push collector and a push controller
 * together. All three are required non-null and each getter returns its value unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitParams {
  private final RemoteEntry2 target;
  private final PushCollector settings;
  private final PushController listener;

  public CommitParams(@NotNull RemoteEntry2 target, @NotNull PushCollector settings, @NotNull PushController listener) {
    this.target = target;
    this.settings = settings;
    this.listener = listener;
  }

  @NotNull
  public RemoteEntry2 getTarget() {
    return this.target;
  }

  @NotNull
  public PushCollector getSettings() {
    return this.settings;
  }

  @NotNull
  public PushController getListener() {
    return this.listener;
  }
}
