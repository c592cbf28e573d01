/*
 * Runs a Bitbucket comment task against one repository once credentials are in hand. run casts the
 * generic identity to a Bitbucket id and calls the public execute. That method opens a credential
 * session with cancelling allowed and hands the session's client to the subclass's protected
 * execute. createCredentialSession resolves the repository's configuration entry, matches its
 * remote URL to stored settings, unlocks the password store and builds the HTTP client, and it
 * throws rather than returning null when a step fails. isConfigured and findConfiguration only
 * probe the configuration list.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class BitbucketOperation implements MergeRunner2 {
    /**
     * Passed to createCredentialSession on every run, where it supplies the settings, credential
     * store, connection settings and hosting service.
     */
    private final ServiceContext settings;

    /**
     * Builds the configuration list with the flag false and reports only whether the result is
     * non-null; findConfiguration passes true instead.
     */
    public static boolean isConfigured(@NotNull GitRepoSnapshot repo, @NotNull ServiceContext context) {
        return BitbucketConfigList.createConfigurations(repo.getState(), getBitbucketConfigs(context), false) != null;
    }

    public static Set getBitbucketConfigs(ServiceContext ctx) {
        return ctx.findAll("bitbucket", BitbucketSettings.class);
    }

    /** @return null, if no BitBucket repository is configured */
    @Nullable
    public static BitbucketConfigList findConfiguration(@NotNull GitRepoSnapshot repo, @NotNull ServiceContext ctx) {
        return BitbucketConfigList.createConfigurations(repo.getState(), getBitbucketConfigs(ctx), true);
    }

    @NotNull
    public static BlockSplit<BitbucketRepositoryClient, String> createCredentialSession(boolean allowCancel, @NotNull ServiceContext ui, @NotNull GitRepoSnapshot repo, @NotNull BitbucketRepositoryId repoId, @NotNull final DialogParent parent) throws NorteRexException {
        Set<BitbucketSettings> configs = getBitbucketConfigs(ui);
        BitbucketConfigList list = BitbucketConfigList.createConfigurations(repo.getState(), configs, true);
        if (list == null) throw new NorteRexException("Bitbucket configuration could not be detected.");
        BitbucketConfigEntry entry = null;
        List<BitbucketConfigEntry> entries = list.getEntries();
        // There is no break, so when several entries match repoId the last one wins.
        for (BitbucketConfigEntry e : entries) {
            if (e.getProvider().equals(repoId)) {
                entry = e;
            }
        }
        // With no match, the first entry is used as a fallback; an empty list is reported as
        // outdated configuration.
        if (entry == null) {
            if (entries.size() > 0) {
                entry = (BitbucketConfigEntry) list.getEntries().get(0);
            } else {
                throw new NorteRexException("In-memory Bitbucket configuration seems to be outdated, please Refresh.");
            }
        }
        RemoteRef ref = Assertions.checkNotNull(entry).getRemote();
        RemoteLocation loc = ref.getUrl();
        // Settings are looked up again by the chosen entry's remote URL, so an entry whose URL
        // matches no stored settings fails here even though it was found above.
        BlockSplit s = BitbucketConfigList.matchSettings(ref.getUrl(), configs, true);
        if (s == null) throw new NorteRexException("Bitbucket configuration for '" + loc + "' could not be detected.");
        BitbucketSettings settings = (BitbucketSettings) s.getSecond();
        String name = settings.getAccount();
        CredentialStore cs = settings.getRefreshedCredentials();
        // A session is built only when an account name is set and the store is enabled or locked;
        // otherwise control falls through to the not-configured error.
        if (name != null && (cs.isEnabled() || cs.isLocked())) {
            // With allowCancel false no parent is passed to the password UI; a refused or
            // cancelled unlock aborts with OperationCancelledException.
            if (!cs.hasPassword(PasswordStoreUi.forParent(allowCancel ? parent : null))) {
                throw new OperationCancelledException();
            }
            BitbucketConfig config = BitbucketConfigList.createAccount(settings);
            HttpAuth httpAuth = new HttpAuth(ui.getCredentialStore(), parent);
            BitbucketApi api = new BitbucketApi(config, settings, ui.getConnectionSettings(), httpAuth, ui.getHostingService(), parent);
            // The pair holds the repository client first and the account name second, and execute
            // reads only the first.
            return new BlockSplit(new BitbucketRepositoryClient(repoId, api, settings), name);
        }
        throw new NorteRexException("Bitbucket credentials are not yet configured.");
    }

    protected BitbucketOperation(@NotNull ServiceContext settings) {
        this.settings = settings;
    }

    public void execute(@NotNull GitRepoSnapshot repo, @NotNull BitbucketRepositoryId id, @NotNull ClientEnvironment env, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener handler, @NotNull ObjectConsumer consumer, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken, @NotNull final DialogParent parent) throws NorteRexException {
        // Credentials are resolved anew on each run, with allowCancel true so that the password
        // prompt gets the dialog parent.
        BlockSplit ca = createCredentialSession(true, this.settings, repo, id, parent);
        execute(repo, (BitbucketRepositoryClient) ca.getFirst(), env, outputSink, handler, consumer, progress, cancelToken, parent);
    }

    protected abstract void execute(@NotNull RepositoryRoot repo, @NotNull BitbucketRepositoryClient api, @NotNull ClientEnvironment env, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener forwardListener, @NotNull ObjectConsumer consumer, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException;

    @Override
    public void run(@NotNull GitRepoSnapshot repo, @NotNull RepositoryIdentity id, @NotNull ClientEnvironment env, @NotNull OutputLineSink outputSink,  @NotNull PathChangeListener handler, @NotNull ObjectConsumer consumer, @NotNull ProgressMonitor progress,  @NotNull CancelToken cancelToken, @NotNull final DialogParent parent) throws NorteRexException {
        // A non-Bitbucket identity fails here with ClassCastException before any credential
        // lookup.
        execute(repo, (BitbucketRepositoryId) id, env, outputSink, handler, consumer, progress, cancelToken, parent);
    }

}
