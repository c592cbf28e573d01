/*
 * Records where a commit lives in Subversion: a repository URL with any user info removed, a
 * revision number and a remote path. As a RevisionResolver2 it maps that URL first to a configured
 * remote and then to a branch binding. findRemote picks the remote whose parent URL shares a base
 * with the commit's URL. findBranch, given such a remote, relates the URL's path to the remote's
 * parent path and asks the remote's branch spec for the matching fetch binding.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

public class CommitMeta implements RevisionResolver2
{
   private SvnUrl url;
   private long revision;
   private String path;

   public CommitMeta(@NotNull SvnUrl url, long revision, @NotNull String remotePath)
   {
      if(url == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      if(remotePath == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));

      // Stored without user info, so getUrl and both lookups never see a user name in the URL.
      this.url = url.withoutUserInfo();
      this.revision = revision;
      path = remotePath;
   }

   @Override
   @Nullable
   public SvnRemoteConfig findRemote(@NotNull Collection remotes)
   {
      if(remotes == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));

      // Remotes are tried in the collection's iteration order and the first match wins; null means
      // no remote shares a base with this URL.
      for(Object remote1: remotes)
      {
         SvnRemoteConfig remote = (SvnRemoteConfig) remote1;
         if(PathUtils3.isWithinSameBase(remote.getParentUrl(), url))
            return remote;
      }

      return null;
   }

   @Override
   @Nullable
   public BranchBinding findBranch(@NotNull SvnRemoteConfig remote)
   {
      if(remote == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));

      String parentUrlPath = remote.getParentUrl().getPath();
      String childUrl = getUrl().getPath();

      // Both paths lose a leading slash so that SVNPathUtil.isAncestor compares them in the same
      // form, e.g. /repo and /repo/branches/x become repo and repo/branches/x.
      if(parentUrlPath.startsWith("/"))
         parentUrlPath = PathUtils3.stripLeadingSlash(parentUrlPath);
      if(childUrl.startsWith("/"))
         childUrl = PathUtils3.stripLeadingSlash(childUrl);

      // A URL outside the remote's parent path has no branch here, so null is returned before any
      // relative path is built.
      if(!SVNPathUtil.isAncestor(parentUrlPath, childUrl))
         return null;

      String relativePath = PathUtils3.tryRelativize(parentUrlPath, childUrl);
      BranchBinding entry = remote.getBranchSpec().findFetchBinding(relativePath);
      return entry;
   }

   @NotNull
   public SvnUrl getUrl()
   {
      SvnUrl svnUrl = url;
      if(svnUrl == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
      return svnUrl;
   }

   public long getRevision()
   {
      return revision;
   }

   @NotNull
   public String getPath()
   {
      String remotePath = path;
      if(remotePath == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
      return remotePath;
   }
}
