/*
 * Bundles a repository handle, git executable settings and scan options for one session. At
 * construction it also builds a caching config reader from a GitExecutable derived from the
 * settings. isModernVersion treats an unknown git version as modern. Otherwise it compares the
 * cached version string against 1.7.2.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepoSession {
   private final GitRepositoryHandle repository;
   private final GitExecutable settings;
   private final ScanOptions options;
   private final GitConfigReader statusCache;

   public RepoSession(@NotNull GitRepositoryHandle p_repository, @NotNull GitExecutable p_settings, @NotNull ScanOptions p_options) {
      this.repository = p_repository;
      this.settings = p_settings;
      this.options = p_options;
      this.statusCache = new CachingGitConfigReader(GitExecutable.of(p_settings));
   }

   @NotNull
   public GitConfigReader getStatusCache() {
      return this.statusCache;
   }

   @NotNull
   public GitRepositoryHandle getRepository() {
      this.repository.getRepository();
      return this.repository;
   }

   @NotNull
   public GitExecutable getSettings() {
      return this.settings;
   }

   @NotNull
   public ScanOptions getOptions() {
      return this.options;
   }

   public boolean isModernVersion() {
      if (!this.settings.isVersionKnown()) {
         return true;
      } else {
         String version = this.settings.getCachedValue();
         // A known version with a null cached value counts as not modern. Otherwise the result is
         // true unless StringUtil reports the version as before 1.7.2.
         return version != null && !StringUtil.isVersionBefore(version, "1.7.2");
      }
   }
}
