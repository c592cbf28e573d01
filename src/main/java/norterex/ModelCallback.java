package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModelCallback {

  /**
   * Returns null when no model is stored for the key yet.
   */
  @Nullable
  StatusModel lookup(@NotNull ModelKey key);

  /**
   * Called when the model for the given key has changed.
   */
  void onModelChanged(
      @NotNull ModelKey key,
      @Nullable StatusModel oldModel,
      @NotNull StatusModel newModel);

  /**
   * Called when a set of refresh operations has finished.
   */
  void onRefreshFinished();

}
