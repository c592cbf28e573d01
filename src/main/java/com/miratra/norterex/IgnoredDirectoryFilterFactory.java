/*
 * Gives file monitoring a per-root policy that skips directories Git ignores.
 * getDirectoryExclusion finds the repository enclosing a watched root and loads its ignore rules
 * from the work tree, info/exclude and the configured global excludes file. It wraps those rules
 * in an IgnoredDirectoryMatcher. When no repository, admin directory or readable config is found,
 * it returns a matcher that excludes nothing. Every matcher shares this factory as its lock and as
 * the holder of the once-only notification flag.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.util.FS;

import norterex.ConfigFiles;
import norterex.DetectedFS;
import norterex.DirectoryExclusion;
import norterex.GitExecutable;
import norterex.IgnoreRules;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.NotificationManager;
import norterex.ObjectCreator;
import norterex.PathPolicy;
import norterex.Platform2;
import norterex.GitRepositoryHandle;
import norterex.NorteRexException;
import norterex.WorkingTreeScanner;

/**
 * Creates a filter matching 'ignored' directories for file monitoring to avoid unnecessary
 * filesystem monitors.
 */
class IgnoredDirectoryFilterFactory implements PathPolicy {

  /**
   * Read once when the class loads, so changing the property has no effect on this class until the
   * JVM restarts.
   */
  private static final boolean excludeIgnoredDirectories =
    new @QPropDescB(
      key = ExcludeIgnoredDirectoriesProp.KEY,
      def = ExcludeIgnoredDirectoriesProp.DEF,
      desc =
        "*(Linux Only)* NorteRex will by default not monitor files which are located in ignored "
        + "directories. Usually this does not cause any problems but improves Refreshing performance and reduces required "
        + "/inotify/ handles. Sometimes ignored directories are containing tracked files in which case changes to these files might "
        + "not show up automatically. If this is the case for you, you should disable this optimization by setting this system "
        + "property to `false`."
    ) ExcludeIgnoredDirectoriesProp().getValue();

  private static final Logger2 log = LoggerFactory.getLogger("");

  final NotificationManager repositoryManager;
  private final ObjectCreator repositoryFileProvider;
  /**
   * IgnoredDirectoryMatcher sets this while holding this object's monitor, so the
   * excluded-directories notice is posted at most once per factory.
   */
  boolean directoriesExcludedNotified;

  public IgnoredDirectoryFilterFactory(NotificationManager repositoryManager, ObjectCreator repositoryFileProvider) {
    this.repositoryManager = repositoryManager;
    this.repositoryFileProvider = repositoryFileProvider;
  }

  @Override
  public DirectoryExclusion getDirectoryExclusion(Path root) {
      // With the property off, NONE is returned and isIgnored below also reports false, so the
      // whole feature is inert.
      if (!excludeIgnoredDirectories) {
          return NONE;
      }

      // A file from the provider selects the FS through GitExecutable.createFs; when the provider
      // yields null, DetectedFS.INSTANCE is used instead.
      File repositoryPath = (File) repositoryFileProvider.createObject();
      FS fs = repositoryPath != null
          ? GitExecutable.createFs(repositoryPath)
          : DetectedFS.INSTANCE;

      // A root outside any repository gets a matcher with null root and rules, and that matcher
      // never excludes a directory.
      File repositoryRoot = GitRepositoryHandle.findRepositoryRoot(root.toFile(), fs);
      if (repositoryRoot == null) {
          return new IgnoredDirectoryMatcher(this, null, null);
      }

      File gitDir = GitRepositoryHandle.findAdminDir(repositoryRoot);
      if (gitDir == null) {
          return new IgnoredDirectoryMatcher(this, null, null);
      }

      try {
          // Global excludes come from the repository config, so a config read failure lands in the
          // catch below rather than propagating.
          // lets the compiler accept the catch of the undeclared exception below
          if (false) {
              throw (IOException) null;
          }
          File globalExcludes = WorkingTreeScanner.getExcludesFile(repositoryRoot, ConfigFiles.loadRepositoryConfig(repositoryRoot, fs), fs);
          IgnoreRules rules =
              IgnoreRules.loadForRepo(
                  repositoryRoot,
                  new File(gitDir, "info/exclude"),
                  globalExcludes,
                  Platform2.isWindows());

          return new IgnoredDirectoryMatcher(this, repositoryRoot, rules);
      } catch (NorteRexException | IOException e) {
          log.error(e.getMessage());
          return new IgnoredDirectoryMatcher(this, null, null);
      }
  }

  @Override
  public boolean isIgnored(Path path) {
      if (!excludeIgnoredDirectories) {
          return false;
      }

      // Path.endsWith compares whole trailing name elements. For example, /repo/.gitignore and
      // /repo/.git/info/excludes match, while /repo/my.gitignore does not.
      return path.endsWith(".gitignore") || path.endsWith(".git/info/excludes");
  }
}
