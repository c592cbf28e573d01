package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigFiles {
  /**
   * Load the super, system and user configurations merged together.
   *
   * @return Configuration instance.
   */
  public static FileBasedConfig loadMergedConfig(FS fs) throws IOException, ConfigInvalidException {
    SystemReader systemReader = SystemReader.getInstance();
    FileBasedConfig superConfig = systemReader.openJGitConfig(null, fs);
    superConfig.load();

    // Each config is opened with the previous one as its base, so lookups fall back from user to
    // system to super.
    FileBasedConfig systemConfig = systemReader.openSystemConfig(superConfig, fs);
    systemConfig.load();

    FileBasedConfig userConfig = systemReader.openUserConfig(systemConfig, fs);
    userConfig.load();

    return userConfig;
  }

  /**
   * Load the repository specific config if it is available, but extend it with the merged config
   * files from the system and user.
   *
   * @param workDir Working directory
   * @return Configuration instance.
   */
  @NotNull
  public static FileBasedConfig loadRepositoryConfig(@NotNull File workDir, @NotNull FS fs) throws NorteRexException {
    FileBasedConfig config = null;
    try {
      FileBasedConfig base = loadMergedConfig(fs);
      File gitDir = GitRepositoryHandle.findAdminDir(workDir);
      if (gitDir != null) {
        // Linked worktrees share the config in the common dir.
        gitDir = GitRepositoryHandle.getCommonDir(gitDir);
        config = new FileBasedConfig(base, new File(gitDir, "config"), fs);
        config.load();
      }
      // Without a git dir, the merged system and user config is returned on its own.
      return config != null ? config : base;
    } catch (IOException | ConfigInvalidException e) {
      throw new NorteRexException(e);
    }
  }

  /**
   * Walks the chain of base configs and returns the file of the first one that defines the value.
   */
  @Nullable
  public static File findFileDefiningValue(@NotNull String section,
                                           @Nullable String subsection,
                                           @NotNull String name,
                                           @NotNull Config config) throws NorteRexException {
    while (config != null) {
      // A non-file config in the chain has no file to report, so the search stops there instead of
      // skipping past it.
      if (!(config instanceof FileBasedConfig)) {
        return null;
      }

      File file = ((FileBasedConfig) config).getFile();
      // A fresh config with no base is loaded so that getString sees only this one file's entries,
      // not values inherited from configs further down the chain.
      FileBasedConfig fbp = new FileBasedConfig(file, FS.DETECTED);
      try {
        fbp.load();
      } catch (IOException | ConfigInvalidException e) {
        throw new NorteRexException(e);
      }

      String value = fbp.getString(section, subsection, name);
      // A key present with a blank value counts as undefined, and the search continues to the base
      // config.
      if (!TextUtils.isNullOrBlank(value)) {
        return file;
      }

      config = config.getBaseConfig();
    }
    return null;
  }
}
