/*
 * Resolves a remote location to Bitbucket repository information using this page's single settings
 * object. It returns null when the location does not match those settings or when the repository
 * cannot be resolved. It throws when no account is configured. When the location matches, it
 * builds an API client from the stored auth token and the location's scheme. It then queries the
 * repository twice: once to get the canonical repository id, then again with that id.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BitbucketProvider extends UpstreamRemotePage {
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.bitbucket");
    private final BitbucketSettings settings;
    private final HttpProxySettings requestFactory;
    private final CredentialStore tokenStore;
    private final FingerprintStore hostingProviders;

    public BitbucketProvider(BitbucketSettings settings, HttpProxySettings requestFactory, CredentialStore tokenStore, FingerprintStore hostingProviders) {
        super(settings);
        this.settings = settings;
        this.requestFactory = requestFactory;
        this.tokenStore = tokenStore;
        this.hostingProviders = hostingProviders;
    }

    @Override
    @Nullable
    protected ServerSelection lookupProvider(@NotNull RemoteLocation location, @NotNull CredentialStore tokenStore, @NotNull DialogParent progress) throws NorteRexException {
        // Only this page's own settings are searched, so locations belonging to other configured
        // accounts yield null rather than a match.
        BlockSplit<BitbucketRepositoryId, BitbucketSettings> settings = BitbucketConfigList.findSettings(location, Collections.singleton(this.settings), false);
        if (settings == null) {
            return null;
        } else if (this.settings.getAccount() == null) {
            throw new NorteRexException("Account is not yet configured.");
        } else {
            BitbucketConfig selection = BitbucketConfigList.createAccount(settings.getSecond());
            // The scheme detected from the location goes into the config, so the API call uses the
            // same scheme as the remote.
            BitbucketApi api = new BitbucketApi(BitbucketConfig.create(selection.getAuthToken(), BitbucketConfigBase.detectScheme(location)), this.settings, this.requestFactory, new HttpAuth(this.tokenStore, progress), this.hostingProviders, progress);

            BitbucketRepositoryId id = settings.getFirst();
            // The first lookup uses the id parsed from the location and keeps only the repository
            // id the server reports.
            BitbucketRepositoryId repositoryId = (new BitbucketRepositoryClient(id, api, this.settings)).getRepositoryInfo().getRepositoryId();
            if (repositoryId == null) {
                return null;
            } else {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    BitbucketRepositoryClient repository = new BitbucketRepositoryClient(repositoryId, api, this.settings);
                    return repository.getRepositoryInfo();
                } catch (IOException e) {
                    // Failures during the second lookup are logged and reported as no match
                    // instead of being thrown to the caller.
                    LOG.error(e.getMessage(), e);
                    return null;
                }
            }
        }
    }

}
