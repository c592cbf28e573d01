/*
 * Saves and loads SvnLocation2 values in a RepoStore under the keys "repository" and
 * "translation-root", both scoped by the given default value and repository path. find rebuilds
 * the location and resolves a relative URL against the repository's work directory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SvnLocationStorage implements Resolver {

  @Override
  public boolean accepts(@NotNull LookupResult2 result) {
    // resolveInto casts without a check, so pass it only locations this accepts.
    return result instanceof SvnLocation2;
  }

  @Override
  @Nullable
  public LookupResult2 find(@NotNull GitSvnRepository repository, @NotNull RepoStore storage, @NotNull String defaultValue, @Nullable String repoPath) {
    // These keys must match the ones written by resolveInto.
    String repositoryUrl = storage.resolveValue(defaultValue, repoPath, "repository");
    // Without a stored repository URL there is no location to return. A missing translation root,
    // by contrast, just gives null.
    if (repositoryUrl == null) {
      return null;
    }
    String translationRoot = storage.resolveValue(defaultValue, repoPath, "translation-root");
    return SvnLocation2.create(repository.getLayout().getWorkDir(), repositoryUrl, translationRoot);
  }

  @Override
  public void resolveInto(@NotNull GitSvnRepository repository, @NotNull RepoStore storage, @NotNull String defaultValue, @Nullable String repoPath, @NotNull LookupResult2 location) {
    SvnLocation2 locationToSave = (SvnLocation2) location;
    storage.storeValue(defaultValue, repoPath, "repository", locationToSave.getRepositoryUrl());
    String translationRoot = locationToSave.getTranslationRoot();
    // When there is no translation root the key is removed, so a value stored earlier does not
    // come back on the next find.
    if (translationRoot != null) {
      storage.storeValue(defaultValue, repoPath, "translation-root", translationRoot);
    } else {
      storage.removeValue(defaultValue, repoPath, "translation-root");
    }
  }
}
