/*
 * Turns a repository's remotes into Bitbucket configuration entries by pairing each remote URL
 * with the best-matching BitbucketSettings. createConfigurations walks the remotes and calls
 * findSettings for each one. findSettings calls matchSettings to pick a settings object together
 * with the URL's local path, strips a trailing .git, and parses the path into an owner/slug
 * repository id. A remote is dropped when its host differs from bitbucketUrl, when it has no local
 * path, or when its path has no parent. Debug logging in each step runs only when both the
 * enableLogging flag and the logger's debug level allow it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketConfigList extends BitbucketConfigBase
{
   /**
    * Reference host: matchSettings only accepts remote URLs that isSameHost treats as the same
    * host as this one.
    */
   public static final RemoteLocation bitbucketUrl = RemoteLocation.parse("http://bitbucket.org");

   private static final Logger2 log = LoggerFactory.getLogger("norterex.bitbucket.config");

   @Nullable
   public static BitbucketConfigList createConfigurations(@NotNull RemoteInfo remoteInfo,
                                                          @NotNull Set<BitbucketSettings> settingsSet,
                                                          boolean enableLogging)
   {
      if (enableLogging && log.isDebugEnabled())
         log.debug("Creating configuration ... ");

      List<BitbucketConfigEntry> list = new ArrayList<BitbucketConfigEntry>();

      for(RemoteRef ref : remoteInfo.getRemotes())
      {
         BlockSplit settings = findSettings(ref.getUrl(), settingsSet, enableLogging);
         if (settings == null)
            continue;

         list.add(new BitbucketConfigEntry(ref, (RepositoryIdentity) settings.getFirst(), settings.getSecond()));
      }

      // Returns null rather than an empty list when no remote matched, so callers must treat null
      // as meaning there is no Bitbucket remote.
      return list.size() > 0 ? new BitbucketConfigList(list) : null;
   }

   @Nullable
   public static BlockSplit findSettings(@NotNull RemoteLocation urlStr,
                                  @NotNull Set<BitbucketSettings> settingsSet,
                                  boolean enableLogging)
   {
      if (enableLogging && log.isDebugEnabled())
         log.debug(" for " + urlStr);
      BlockSplit settingsPair = matchSettings(urlStr, settingsSet, enableLogging);
      if (settingsPair == null)
      {
         if (enableLogging && log.isDebugEnabled())
            log.debug(" ... null");
         return null;
      }

      BitbucketSettings settings = (BitbucketSettings) settingsPair.getSecond();
      // The first element of the pair built in matchSettings is the URL's local path, and its path
      // string becomes the owner/slug candidate.
      String relativeString = ((UnixPath) settingsPair.getFirst()).getPath();

      if (enableLogging && log.isDebugEnabled())
         log.debug(" ... settings=" + settings);

      if (enableLogging && log.isDebugEnabled())
         log.debug(" ... relativeString=" + relativeString);

      // Drops the four-character .git suffix, so a path ending in repo.git yields the slug repo
      // rather than repo.git.
      if (relativeString.endsWith(".git"))
         relativeString = relativeString.substring(0, relativeString.length() - 4);

      BitbucketRepositoryId gitHubRepositoryId = parseRepositoryId(UnixPath.fromString(relativeString));

      if (enableLogging && log.isDebugEnabled())
         log.debug(" ... repositoryId=" + gitHubRepositoryId);

      // A path with no parent gives no repository id, and the remote is then skipped by
      // createConfigurations.
      if (gitHubRepositoryId == null)
         return null;

      return new BlockSplit(gitHubRepositoryId, settings);
   }

   @Nullable
   public static BlockSplit matchSettings(@NotNull RemoteLocation url,
                                          @NotNull Set<BitbucketSettings> configs,
                                          boolean enableLogging)
   {
      if (enableLogging && log.isDebugEnabled())
         log.debug(" ... url = " + url);

      String urlHost = url.getHost(false);

      if (enableLogging && log.isDebugEnabled())
         log.debug(" ... urlHost = " + urlHost);

      if (urlHost == null)
      {
         if (enableLogging && log.isDebugEnabled())
            log.debug(" ... urlHost = null");
         return null;
      }

      // Each settings object falls into one of three tiers: its account equals the URL's user
      // part, its account equals the first path component, or neither.
      if (isSameHost(url, bitbucketUrl, true))
      {
         String account = url.getUser();

         List<BlockSplit> userConfigs   = new ArrayList<BlockSplit>();
         List<BlockSplit> accountConfigs = new ArrayList<BlockSplit>();
         List<BlockSplit> allConfigs   = new ArrayList<BlockSplit>();

         for(BitbucketSettings config : configs)
         {
            if (enableLogging && log.isDebugEnabled())
               log.debug(" ... settings " + config + " found.");

            // The local path does not depend on the loop variable, so when it is null every
            // iteration is skipped and the method ends up returning null.
            UnixPath localPath = url.getLocalPath();
            if (localPath == null)
               continue;

            UnixPath host = localPath.firstComponent();
                        
            BlockSplit pair = new BlockSplit(localPath, config);

            // When the path has no first component, the settings go to the lowest tier whatever
            // their account is.
            if (host != null)
            {
               if (Objects.equals(account, config.getAccount()))
                  userConfigs.add(pair);
               else if (Objects.equals(host.getName(),config.getAccount()))
                  accountConfigs.add(pair);
               else
                  allConfigs.add(pair);
            }
            else
            {
               allConfigs.add(pair);
            }
         }

         // Picks the first entry of the highest non-empty tier, and within a tier the winner
         // follows the Set's iteration order. For example, a URL with user alice and path
         // team/repo prefers settings with account alice over settings with account team.
         if (userConfigs.size() > 0)
            return userConfigs.get(0);
         else if (accountConfigs.size() > 0)
            return accountConfigs.get(0);
         else if (allConfigs.size() > 0)
            return allConfigs.get(0);
         else
            return null;
      }
      else
      {
         if (enableLogging && log.isDebugEnabled())
            log.debug(" ... no settings found.");
         return null;
      }
   }

   @NotNull
   public static BitbucketConfig createAccount(@NotNull BitbucketSettings settings)
   {
      String remote = null;
      // Builds a config with no remote, taking the default scheme from the SSH-URL preference in
      // the settings.
      return BitbucketConfig.create(remote, defaultSchemeFor(settings.isUseSshUrl()));
   }

   private BitbucketConfigList(@NotNull List<BitbucketConfigEntry> entries)
   {
      super(entries);
   }

   @Nullable
   private static BitbucketRepositoryId parseRepositoryId(@NotNull UnixPath path)
   {
      // The slug comes from the path's own name and the owner from its parent's name, so a
      // single-component path cannot form an id.
      UnixPath parentPath = path.getParent();
      if (parentPath == null)
         return null;

      String name       = path.getName();
      String owner = parentPath.getName();

      return new BitbucketRepositoryId(owner, name);
   }
}
