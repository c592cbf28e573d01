/*
 * Keeps clone-related preferences on top of a Settings store: two remembered repository paths, a
 * Subversion layout flag and a list of recently cloned URLs. Path getters and setters go straight
 * to the store as absolute path strings. The URL list lives in memory in a RecentList and reaches
 * the store only through saveClonedUrls and loadClonedUrls, which both use the key lastClonedUrls.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloneSettings implements ManagedSettings {
   private final RecentList clonedUrls = new RecentList();
   private final Settings settingsStore;

   public CloneSettings(Settings settingsStore) {
      this.settingsStore = settingsStore;
   }

   @Nullable
   public File getDefaultFile() {
      return this.getPathSetting("lastClonedRepositoryPath");
   }

   public void setDefaultFile(@NotNull File file) {
      if (file == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
         } else {
            this.putPathSetting("lastClonedRepositoryPath", file);
         }
      }

   @Nullable
   public File getLastFile() {
      return this.getPathSetting("lastRepositoryPath");
   }

   public void setLastFile(@NotNull File file) {
      if (file == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
         } else {
            this.putPathSetting("lastRepositoryPath", file);
         }
      }

   public List getClonedUrls() {
      return this.clonedUrls.getItems();
   }

   public boolean isLastSvnUseStandardLayout() {
      // Defaults to true when the key has never been written.
      return this.settingsStore.getBoolean("lastSvnUseStandardLayout", true);
   }

   public void setLastSvnUseStandardLayout(boolean useStandardLayout) {
      this.settingsStore.setBoolean("lastSvnUseStandardLayout", useStandardLayout);
   }

   public void addClonedUrl(@NotNull String url) {
      if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
         } else {
            // Changes only the in-memory list; nothing reaches the store until saveClonedUrls is
            // called.
            this.clonedUrls.add(url, 10);
         }
      }

   @Nullable
   private File getPathSetting(String key) {
      // With no stored value the fallback is the user home when Platform2.hasSlashSeparator() is
      // true, and null otherwise, in which case the getter returns null instead of a File.
      String path = this.settingsStore.getString(key, Platform2.hasSlashSeparator() ? SystemProps.userHome : null);
      return path != null ? new File(path) : null;
   }

   private void putPathSetting(String key, @NotNull File file) {
      if (file == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
         } else {
            // Stored as an absolute path, so a relative File is resolved against the working
            // directory at the moment it is saved.
            this.settingsStore.setString(key, file.getAbsolutePath());
         }
      }

   public void saveClonedUrls() {
      this.clonedUrls.writeSorted("lastClonedUrls", this.settingsStore);
   }

   public void loadClonedUrls() {
      this.clonedUrls.readList("lastClonedUrls", this.settingsStore);
   }
}
