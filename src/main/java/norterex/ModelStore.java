/*
 * Stores and finds status models by key; storeModel receives the previous and the new model with
 * optional repository context and returns the model callers keep as the previous one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModelStore {
  @NotNull
  StatusModel storeModel(@NotNull final ModelKey fullKey, @NotNull final StatusModel prevModel, @NotNull final StatusModel newModel,
                         @Nullable final GitRepositoryHandle root, @Nullable GitRepoSnapshot rootRepo, final boolean modifiedElsewhere);

  @Nullable
  StatusModel findModel(@NotNull ModelKey fullKey);
}
