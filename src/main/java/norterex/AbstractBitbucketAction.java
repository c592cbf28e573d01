/*
 * Resolves the Bitbucket Server settings and credentials for a repository and gives a ready
 * StashClient to subclass actions. Settings come from the ServiceContext under the "stash" key,
 * filtered by loadStashes, and are matched against the repository state through
 * StashConfiguration. Control runs from run, which casts the identity, to execute, which calls
 * resolveCredentials with prompting enabled, and then to the subclass's perform with the resulting
 * client. The static helpers need no instance and call loadStashes again on every use, so no
 * settings are cached between calls.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Base for actions that need an authenticated client. Subclasses implement only perform and
 * receive the client already built; the ServiceContext given to the constructor is the one used
 * for the credential lookup.
 */
abstract class AbstractBitbucketAction implements MergeRunner2 {
   /**
    * Service context that execute uses to load settings and that resolveCredentials uses to supply
    * the credential store, connection settings, cancellable and hosting service for the REST
    * client.
    */
   private final ServiceContext store;

   /**
    * Hook that execute calls only after resolveCredentials has returned. The repository passed in
    * is the same GitRepoSnapshot given to execute, and the StashClient is bound to the identity
    * given there. Exceptions thrown here pass out of execute and run unchanged.
    */
   protected abstract void perform(@org.jetbrains.annotations.NotNull RepositoryRoot repository, @org.jetbrains.annotations.NotNull StashClient target, @org.jetbrains.annotations.NotNull ClientEnvironment env, @org.jetbrains.annotations.NotNull OutputLineSink console, @org.jetbrains.annotations.NotNull PathChangeListener events, @org.jetbrains.annotations.NotNull ObjectConsumer consumer, @org.jetbrains.annotations.NotNull ProgressMonitor progressMonitor, @org.jetbrains.annotations.NotNull CancelToken cancelToken, @org.jetbrains.annotations.NotNull DialogParent parent) throws NorteRexException;

   /**
    * Reports whether a configuration can be built for the repository state from the filtered
    * settings. It differs from findConfiguration only in passing false rather than true as the
    * last argument to createConfiguration, and in returning a boolean instead of the
    * configuration.
    */
   public static boolean isConfigured(@org.jetbrains.annotations.NotNull GitRepoSnapshot repo, @org.jetbrains.annotations.NotNull ServiceContext service) {
      if (repo == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (service == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         return StashConfiguration.createConfiguration(repo.getState(), loadStashes(service), false) != null;
      }
   }

   // Only stash settings that have a root URL are kept.
   public static Set loadStashes(ServiceContext service) {
      // Copying the findAll result into a new HashSet lets the loop remove entries without
      // touching the collection findAll returned, and it collapses entries that are equal to one
      // another.
      Set settings = new HashSet(service.findAll("stash", StashSettings.class));
      Iterator iterator = settings.iterator();

      // Removal goes through Iterator.remove because removing from the set directly during
      // iteration would throw ConcurrentModificationException.
      while (iterator.hasNext()) {
         StashSettings stashSettings = (StashSettings) iterator.next();
         if (stashSettings.findRootUrl() == null) {
            iterator.remove();
         }
      }

      return settings;
   }

   /**
    * Returns the configuration matched to the repository state, or null when nothing matches.
    * Callers must check for null, as resolveCredentials does.
    */
   @Nullable
   public static StashConfiguration findConfiguration(@org.jetbrains.annotations.NotNull GitRepoSnapshot repository, @org.jetbrains.annotations.NotNull ServiceContext service) {
      if (repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (service == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         return StashConfiguration.createConfiguration(repository.getState(), loadStashes(service), true);
      }
   }

   /**
    * Returns a pair holding a StashClient bound to id and the account login used for it. The ui
    * flag decides whether the password check gets the dialog parent or null. The indices in the
    * null checks start at 1 because ui, a primitive, is argument 0.
    */
   @org.jetbrains.annotations.NotNull
   public static BlockSplit resolveCredentials(boolean ui, @org.jetbrains.annotations.NotNull ServiceContext store, @org.jetbrains.annotations.NotNull GitRepoSnapshot repository, @org.jetbrains.annotations.NotNull RepositoryId2 id, @org.jetbrains.annotations.NotNull DialogParent parent) throws NorteRexException {
      if (store == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (id == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else {
         // The same filtered set is used both to build the configuration and, below, to find the
         // settings for the chosen remote, so the two lookups agree.
         Set settings = loadStashes(store);
         StashConfiguration config = StashConfiguration.createConfiguration(repository.getState(), settings, true);
         if (config == null) {
            // A null configuration means no filtered settings matched the repository state. This
            // is the only check made before the entries are read.
            throw new NorteRexException("Bitbucket Server configuration could not be detected.");
         } else {
            BitbucketConfigEntry entry = null;
            List entries = config.getEntries();
            Iterator iterator = entries.iterator();

            // The loop has no break, so when several entries have a provider equal to id, the last
            // one wins. For example, entries [A(id), B(other), C(id)] select C.
            while (iterator.hasNext()) {
               BitbucketConfigEntry alt = (BitbucketConfigEntry) iterator.next();
               if (alt.getProvider().equals(id)) {
                  entry = alt;
               }
            }

            // Without a matching entry the first configured one is used.
            if (entry == null) {
               // An empty entry list under a non-null configuration is reported as stale in-memory
               // state, not as a missing configuration.
               if (entries.size() <= 0) {
                  throw new NorteRexException("In-memory Bitbucket Server configuration seems to be outdated, please Refresh.");
               }

               entry = (BitbucketConfigEntry) config.getEntries().get(0);
            }

            RemoteRef ref = Assertions.checkNotNull(entry).getRemote();
            RemoteLocation location = ref.getUrl();
            // Settings are looked up again by the URL of the chosen entry's remote. Only the
            // pair's second element, the StashSettings, is read here.
            BlockSplit resolved = StashConfiguration.findSettings(ref.getUrl(), settings, true);
            if (resolved == null) {
               throw new NorteRexException("Bitbucket Server configuration for \'" + location + "\' could not be detected.");
            } else {
               StashSettings bb = (StashSettings) resolved.getSecond();
               BlockSplit result;
               String login = bb.getAccount();
               CredentialStore authentication = bb.getConnection();
               // Credentials count as configured only when an account name is set and the
               // connection is enabled or locked. Any other state, including a null login, ends in
               // the not-configured message.
               if (login != null && (authentication.isEnabled() || authentication.isLocked())) {
                  // A false result from hasPassword surfaces as OperationCancelledException rather
                  // than NorteRexException. When ui is false, the PasswordStoreUi is built with a
                  // null parent.
                  if (!authentication.hasPassword(PasswordStoreUi.forParent(ui ? parent : null))) {
                     throw new OperationCancelledException();
                  } else {
                     // The client is assembled from the matched settings plus shared services
                     // taken from the store: its cancellable, credential store, connection
                     // settings and hosting service.
                     BitbucketConfig2 near = StashConfiguration.createRepository(bb, store.getCancellable());
                     String secret = authentication.getPassword();
                     HttpAuth auth = new HttpAuth(store.getCredentialStore(), parent);
                     GitLabRestClient rest = new GitLabRestClient(near, login, secret, store.getConnectionSettings(), auth, store.getHostingService(), parent);
                     // The login is returned alongside the client as the pair's second element.
                     result = new BlockSplit(new StashClient(id, rest), login);
                     if (result == null) {
                        throw new IllegalStateException(String.format("@NotNull method must not return null"));
                     } else {
                        return result;
                     }
                  }
               } else {
                  throw new NorteRexException("Bitbucket Server credentials are not yet configured.");
               }
            }
         }
      }
   }

   /**
    * A null store is rejected at construction, so execute never works with a null service context.
    */
   protected AbstractBitbucketAction(@org.jetbrains.annotations.NotNull ServiceContext store) {
      if (store == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.store = store;
      }
   }

   public void execute(@org.jetbrains.annotations.NotNull GitRepoSnapshot repository, @org.jetbrains.annotations.NotNull RepositoryId2 id, @org.jetbrains.annotations.NotNull ClientEnvironment env, @org.jetbrains.annotations.NotNull OutputLineSink console, @org.jetbrains.annotations.NotNull PathChangeListener events, @org.jetbrains.annotations.NotNull ObjectConsumer consumer, @org.jetbrains.annotations.NotNull ProgressMonitor progressMonitor, @org.jetbrains.annotations.NotNull CancelToken cancelToken, @org.jetbrains.annotations.NotNull DialogParent parent) throws NorteRexException {
      if (repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (id == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (env == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (console == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (consumer == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else if (progressMonitor == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
      } else if (cancelToken == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
      } else {
         // Passing true means the password check receives a PasswordStoreUi built from parent. If
         // credentials cannot be resolved, the exception ends execute before perform is called.
         BlockSplit resolved = resolveCredentials(true, this.store, repository, id, parent);
         // The value of the returned pair is cast to StashClient, which holds because
         // resolveCredentials always puts a StashClient there.
         StashClient target = (StashClient) resolved.getFirst();
         this.perform(repository, target, env, console, events, consumer, progressMonitor, cancelToken, parent);
      }
   }

   /**
    * Entry point from MergeRunner2. Once all null checks pass, casting identity to RepositoryId2
    * throws ClassCastException for any other RepositoryIdentity implementation.
    */
   @Override
   public void run(@org.jetbrains.annotations.NotNull GitRepoSnapshot repoModel, @org.jetbrains.annotations.NotNull RepositoryIdentity identity, @org.jetbrains.annotations.NotNull ClientEnvironment env, @org.jetbrains.annotations.NotNull OutputLineSink console, @org.jetbrains.annotations.NotNull PathChangeListener events, @org.jetbrains.annotations.NotNull ObjectConsumer consumer, @org.jetbrains.annotations.NotNull ProgressMonitor progressMonitor, @org.jetbrains.annotations.NotNull CancelToken cancelToken, @org.jetbrains.annotations.NotNull DialogParent parent) throws NorteRexException {
      if (repoModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (identity == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (env == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (console == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (consumer == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else if (progressMonitor == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
      } else if (cancelToken == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
      } else {
         this.execute(repoModel, (RepositoryId2) identity, env, console, events, consumer, progressMonitor, cancelToken, parent);
      }
   }
}
