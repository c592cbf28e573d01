/*
 * Maps a repository's remote URLs to GitLab settings and repository ids. create walks every remote
 * and keeps an entry only for remotes that findRepository resolves. findRepository takes the path
 * that findSettings returns relative to the settings' root and strips a trailing .git from it.
 * findSettings treats the public host on its own: there, settings without a root URL are ranked by
 * how their account matches the URL. For any other host, the first settings whose host matches and
 * whose root path contains the URL path are chosen. A boolean on each method allows trace logging
 * in addition to debug.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitLabConfiguration extends BitbucketConfigBase
{
  private static final Logger2 logger = LoggerFactory.getLogger("norterex.gitlab.config");

  @Nullable
  public static GitLabConfiguration create(@NotNull RemoteInfo paramRemoteInfo, @NotNull Set paramSet, boolean paramBoolean)
  {
    if (paramRemoteInfo == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramSet == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (isLogging(paramBoolean)) {
      logger.debug("Creating configuration ... ");
    }
    List localList = new ArrayList();
    // Remotes whose URL maps to no settings are skipped without an error.
    for (RemoteRef localRemoteRef : paramRemoteInfo.getRemotes()) {
      BlockSplit localBlockSplit = findRepository(localRemoteRef.getUrl(), paramSet, paramBoolean);
      if (localBlockSplit == null)
      {
        continue;
      }
      localList.add(new BitbucketConfigEntry(localRemoteRef, (RepositoryIdentity)localBlockSplit.getFirst(), localBlockSplit.getSecond()));
    }

    return localList.size() > 0 ? new GitLabConfiguration(localList) : null;
  }

  @Nullable
  public static BlockSplit findRepository(@NotNull RemoteLocation paramRemoteLocation, @NotNull Set paramSet, boolean paramBoolean)
  {
    if (paramRemoteLocation == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramSet == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (isLogging(paramBoolean)) logger.debug(" for " + paramRemoteLocation);

    BlockSplit localBlockSplit = findSettings(paramRemoteLocation, paramSet, paramBoolean);
    if (localBlockSplit == null) {
      if (isLogging(paramBoolean)) logger.debug(" ... null");
      return null;
    }
    GitLabSettings localBitbucketSettings = (GitLabSettings)localBlockSplit.getSecond();
    String str = ((UnixPath)localBlockSplit.getFirst()).getPath();
    if (isLogging(paramBoolean)) {
      logger.debug(" ... settings=" + localBitbucketSettings);
      logger.debug(" ... relativeString=" + str);
    }
    // With the suffix removed, a project cloned with or without .git yields equal ids.
    if (str.endsWith(".git")) {
      str = str.substring(0, str.length() - ".git".length());
    }
    GitLabRepositoryId localBitbucketRepositoryId = new GitLabRepositoryId(UnixPath.fromString(str));
    if (isLogging(paramBoolean)) {
      logger.debug(" ... repositoryId=" + localBitbucketRepositoryId);
    }
    return new BlockSplit(localBitbucketRepositoryId, localBitbucketSettings);
  }

  @Nullable
  public static BlockSplit findSettings(@NotNull RemoteLocation paramRemoteLocation, @NotNull Set paramSet, boolean paramBoolean)
  {
    if (paramRemoteLocation == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (paramSet == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }
    if (isLogging(paramBoolean)) logger.debug(" ... url = " + paramRemoteLocation);
    String str = paramRemoteLocation.getHost(false);
    if (isLogging(paramBoolean)) logger.debug(" ... urlHost = " + str);
    // A URL without a host cannot match any settings.
    if (str == null) {
      if (isLogging(paramBoolean)) logger.debug(" ... urlHost = null");
      return null;
    }

    // Lenient host matching is always used for the public host, whatever isIgnoreSubDomains()
    // returns.
    if (BitbucketConfigBase.isSameHost(paramRemoteLocation, RemoteLocation.parse("http://gitlab.com"), true))
    {
      // The user part of the remote URL may be null; Objects.equals then matches only settings
      // whose account is also null.
      String str1 = paramRemoteLocation.getUser();

      // Candidates ranked: account equals URL user, account equals first path component, any other
      List localList1 = new ArrayList();
      List localList2 = new ArrayList();
      List localList3 = new ArrayList();
      for (GitLabSettings localBitbucketSettings1 : (Set<GitLabSettings>)paramSet) {
        if (isLogging(paramBoolean)) logger.debug(" ... checking settings for " + localBitbucketSettings1.getRootUrl());
        // On this path only settings without a root URL count; settings with a root URL are
        // ignored for the public host.
        if (localBitbucketSettings1.getRootUrl() == null)
        {
          if (isLogging(paramBoolean)) logger.debug(" ... settings " + localBitbucketSettings1 + " found.");
          // The whole URL path serves as the relative path, since the public host has no root path
          // to strip.
          UnixPath localUnixPath1 = paramRemoteLocation.getLocalPath();
          if (localUnixPath1 != null) {
            UnixPath localUnixPath2 = localUnixPath1.firstComponent();
            BlockSplit localPair1 = new BlockSplit(localUnixPath1, localBitbucketSettings1);
            if (localUnixPath2 != null) {
              String str2 = localBitbucketSettings1.getAccount();
              // Example: for a URL with user dev and path team/app, settings with account dev rank
              // first, account team second, and any other account third.
              if (Objects.equals(str1, str2))
                localList1.add(localPair1);
              else if (Objects.equals(localUnixPath2.getName(), str2))
                localList2.add(localPair1);
              else
                localList3.add(localPair1);
            }
            else {
              // A single-component path has no namespace to compare, so the settings get the
              // lowest rank.
              localList3.add(localPair1);
            }
          } } 
      }
      // Within a rank, the first settings in the set's iteration order win.
      if (localList1.size() > 0)
        return (BlockSplit)localList1.get(0);
      if (localList2.size() > 0)
        return (BlockSplit)localList2.get(0);
      if (localList3.size() > 0) {
        return (BlockSplit)localList3.get(0);
      }
      return null;
    }

    // For other hosts a settings object needs a root URL, a host equal under the
    // isIgnoreSubDomains() rule, and a URL path that resolves relative to the root's path.
    for (GitLabSettings localBitbucketSettings2 : (Set<GitLabSettings>)paramSet) {
      RemoteLocation localRemoteLocation1 = localBitbucketSettings2.getRootUrl();
      if (isLogging(paramBoolean)) logger.debug(" ... checking settings for " + localRemoteLocation1);
      if (localRemoteLocation1 == null) {
        if (isLogging(paramBoolean)) logger.debug(" ... is null");
      }
      else if (!BitbucketConfigBase.isSameHost(paramRemoteLocation, localRemoteLocation1, isIgnoreSubDomains()))
      {
        if (isLogging(paramBoolean)) logger.debug(" ... hosts not equal");
      } else {
        UnixPath localUnixPath3 = paramRemoteLocation.getLocalPath();
        if (localUnixPath3 == null) {
          logger.debug(" ... path is null");
        }
        else {
          // A null result skips these settings, and the next ones are tried.
          UnixPath localUnixPath4 = localUnixPath3.relativeTo(localRemoteLocation1.getLocalPath());
          if (isLogging(paramBoolean)) logger.debug(" ... relativePath=" + localUnixPath4);
          if (localUnixPath4 != null) {
            if (isLogging(paramBoolean)) logger.debug(" ... settings " + localBitbucketSettings2 + " found.");
            // The first match in iteration order is returned; later settings are not checked.
            return new BlockSplit(localUnixPath4, localBitbucketSettings2);
          }
        }
      }
    }
    if (isLogging(paramBoolean)) logger.debug(" ... no settings found.");
    return null;
  }

  /**
   * The scheme for both configs comes from defaultSchemeFor applied to the SSH flag; the root URL
   * variant also takes the client certificate file and its password.
   */
  @NotNull
  public static GitLabConfig createRepository(@NotNull GitLabSettings paramBitbucketSettings, @NotNull Cancellable paramCancellable)
    throws NorteRexException
  {
    if (paramBitbucketSettings == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramCancellable == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    RemoteLocation localRemoteLocation = paramBitbucketSettings.getRootUrl();
    if (localRemoteLocation == null) {
      GitLabConfig localGitLabConfig = GitLabConfig.createForGitLabCom(BitbucketConfigBase.defaultSchemeFor(paramBitbucketSettings.isUseSshUrl()));if (localGitLabConfig == null) throw new IllegalStateException(String.format("@NotNull method must not return null")); return localGitLabConfig;
    }

    if (!paramCancellable.isCancelled()) {
      throw new NorteRexException("The non-commercial edition does not support GitLab Enterprise.");
    }
    CredentialStore localPasswordStore = paramBitbucketSettings.getSslClientCertificatePassword();
    GitLabConfig localGitLabConfig = GitLabConfig.create(localRemoteLocation, paramBitbucketSettings.getSslClientCertificate(), localPasswordStore.getPassword(), null, BitbucketConfigBase.defaultSchemeFor(paramBitbucketSettings.isUseSshUrl()));if (localGitLabConfig == null) throw new IllegalStateException(String.format("@NotNull method must not return null")); return localGitLabConfig;
  }

  /**
   * Instances come only from create, which passes a list only when it has at least one entry.
   */
  private GitLabConfiguration(@NotNull List paramList) {
    super(paramList);
    if (paramList == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
  }

  /**
   * Debug logging always logs; trace logging logs only when the caller passed true.
   */
  private static boolean isLogging(boolean paramBoolean)
  {
    return (logger.isDebugEnabled()) || ((paramBoolean) && (logger.isTraceEnabled()));
  }
}
