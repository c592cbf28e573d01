/*
 * Builds tool-related variables from the configured Git and Mercurial executables and the install
 * layout. getVariables fills a map keyed by each ToolVariable's key, and getFiles lists the five
 * variables that may appear in it. getName joins the directories of the two executables into a
 * path-list string. All three read the current settings on each call, so they follow later
 * changes.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.Preferences;

public class PathEnvironment implements ToolEnvironment {
   private final Preferences repository;
   private final InstallLayout preferences;

   public PathEnvironment(@NotNull Preferences repository, @NotNull InstallLayout preferences) {
      if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
         } else if (preferences == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
         } else {
            this.repository = repository;
            this.preferences = preferences;
         }
      }

   @NotNull
   public Map getVariables() {
      HashMap variables = new HashMap();
      // A tool with no executable set adds no keys at all.
      this.putPaths(this.repository.getGitSettings().getGitExe(), ToolRegistry.GIT_TOOL, ToolRegistry.GIT_DIR_TOOL, variables);
      this.putPaths(this.repository.getHgSettings().getExe(), ToolRegistry.HG_TOOL, ToolRegistry.HG_DIR_TOOL, variables);
      File bundleDir = this.preferences.getAppBundleDir();
      // The bundle directory wins, and the data directory is used only when there is none; this
      // key is set on every call.
      variables.put(ToolRegistry.NORTEREX_DIR_TOOL.getKey(), (bundleDir != null ? bundleDir : this.preferences.getDataDir()).getAbsolutePath());
      if (variables != null) {
         return variables;
      } else {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
   }

   @NotNull
   public Collection getFiles() {
      // The list is fixed and ignores which tools are configured, so it can name variables that
      // getVariables left out.
      ArrayList files = new ArrayList();
      files.add(ToolRegistry.GIT_TOOL);
      files.add(ToolRegistry.GIT_DIR_TOOL);
      files.add(ToolRegistry.HG_TOOL);
      files.add(ToolRegistry.HG_DIR_TOOL);
      files.add(ToolRegistry.NORTEREX_DIR_TOOL);
      if (files != null) {
         return files;
      } else {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
   }

   @Nullable
   public String getName() {
      StringBuilder builder = new StringBuilder();
      String prefix = GitExecutable.buildPathPrefix(this.repository.getGitSettings().getGitExe());
      if (prefix != null) {
         builder.append(prefix);
      }

      File hgPath = this.repository.getHgSettings().getExe();
      if (hgPath != null) {
         File parent = hgPath.getParentFile();
         if (parent != null) {
            if (builder.length() > 0) {
               builder.append(File.pathSeparator);
            }

            builder.append(parent.getAbsolutePath());
         }
      }

      // Not null even when both parts are missing, in which case it is empty. For example, a Git
      // prefix /opt/git/bin and Hg at /opt/hg/bin/hg give /opt/git/bin:/opt/hg/bin where the
      // separator is a colon.
      return builder.toString();
   }

   // Stores the executable's path and the directory two levels above it.
   private void putPaths(@Nullable File executable, ToolVariable fileSpec, ToolVariable dirSpec, Map variables) {
      // For example, /usr/local/git/bin/git maps the file key to that path and the dir key to
      // /usr/local/git; a bare name with no parent sets only the file key.
      if (executable != null) {
         variables.put(fileSpec.getKey(), executable.getAbsolutePath());
         File parent = executable.getParentFile();
         if (parent != null) {
            File grandParent = parent.getParentFile();
            if (grandParent != null) {
               variables.put(dirSpec.getKey(), grandParent.getAbsolutePath());
            }
         }
      }
   }
}
