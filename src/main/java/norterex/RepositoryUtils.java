/*
 * Static helpers that run ls-remote for a remote and detect an SVN repository layout from client
 * settings. Others derive a short repository name from an SVN layout, a remote location, a
 * directory or a raw string. Every repositoryName overload funnels into the String version.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryUtils {
   public static RemoteRefs runGit(RemoteLocation remote, @NotNull File repoDirectory, @NotNull GitRunner git, @NotNull GitConfigReader config, CancelToken cancelToken) throws NorteRexException {
      return (new LsRemoteCommand(repoDirectory, git, config)).lsRemote(new SourceDescription(remote), true, CommandListener.silent, cancelToken);
   }

   public static SvnRepositoryLayout toRepository(SvnLocation svnLocation, ClientConfig configService) {
      return SvnRepositoryLayout.detect(svnLocation, configService.getSvnOptions());
   }

   @Nullable
   public static String repositoryName(SvnRepositoryLayout repository) {
      SvnLocation id = repository.getSecondaryLocation();
      // The secondary location, when present, is preferred over the main location as the source of
      // the name.
      return repositoryName(id != null ? id.getTarget().toString() : repository.getLocation().getTarget().toString());
   }

   @Nullable
   public static String repositoryName(RemoteLocation location) {
      return repositoryName(location.getPath(true));
   }

   @Nullable
   public static String repositoryName(File dir) {
      return repositoryName(dir.getPath());
   }

   @Nullable
   public static String repositoryName(String repoName) {
      // take the last path or host segment and drop a trailing .git or .hg
      String qualifiedName = repoName.replace(File.separatorChar, '/');
      // For example, "/srv/git/proj.git" splits at the last '/' into "proj.git" and then "proj",
      // and "host:repo" splits at ':' into "repo".
      int index = Math.max(qualifiedName.lastIndexOf("/"), qualifiedName.lastIndexOf(":"));
      repoName = index >= 0 ? qualifiedName.substring(index + 1) : qualifiedName;
      if (repoName.endsWith(".git")) {
         repoName = repoName.substring(0, repoName.length() - ".git".length());
      }

      // The two suffixes are checked in turn, so "x.hg.git" loses both and becomes "x".
      if (repoName.endsWith(".hg")) {
         repoName = repoName.substring(0, repoName.length() - ".hg".length());
      }

      // An empty or blank remainder, as for "/srv/git/", comes back as null.
      return TextUtils.trimToNull(repoName);
   }
}
