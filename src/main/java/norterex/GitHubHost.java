/*
 * Plugs GitHub into the hosting-provider framework as a RevisionOperations, holding four
 * collaborators passed to create and handing them to the account panel, URL resolver, API clients
 * and repository lister it builds. Settings arrive as untyped Configuration objects; the overrides
 * at the end cast them to GitHubSettings and forward to the typed methods, so any other
 * Configuration type fails with ClassCastException. Repository listing runs through
 * GitHubRemoteLoader, whose results are wrapped as RepositoryItem rows and shown in the three
 * columns built by getSelection. onChange registers SettingsFactory so that stored GitHubSettings
 * can be recreated.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitHubHost implements RevisionOperations
{
    /**
     * context, httpSettings and cacheSettings are read by GitHubRemoteLoader through its host
     * reference; options stays private and leaves this class only inside HttpAuth objects, the
     * panel and the resolver.
     */
    final HttpProxySettings context;
    final private CredentialStore options;
    final Cancellable httpSettings;
    final FingerprintStore cacheSettings;
    
    public static RevisionOperations create(@NotNull HttpProxySettings context, @NotNull CredentialStore options,
                                            @NotNull Cancellable httpSettings, @NotNull FingerprintStore cacheSettings)
    {
        return new GitHubHost(context, options, httpSettings, cacheSettings);
    }

    private GitHubHost(@NotNull HttpProxySettings context, @NotNull CredentialStore options,
                       @NotNull Cancellable httpSettings, @NotNull FingerprintStore cacheSettings)
    {
        this.context = context;
        this.options = options;
        this.httpSettings = httpSettings;
        this.cacheSettings = cacheSettings;
    }

    @NotNull
    @Override
    public String getName()
    {
        return "github";
    }

    @NotNull
    @Override
    public String getLabel(boolean isAbbreviated)
    {
        return "GitHub";
    }

    @NotNull
    public String getHostName(@NotNull GitHubSettings settings)
    {
        // A non-null root URL marks a self-hosted server: settings with a root URL are described
        // as "GitHub Enterprise", settings without one as "github.com".
        String result = settings.getRootUrl() != null ? "GitHub Enterprise" : "github.com";
        return result;
    }

    @NotNull
    @Override
    public HostingAccountPanel createAccountPanel(boolean isAutoupdate, @NotNull EncryptedDictionary connectionProvider,
                                              @NotNull Set fingerprintRegistry, @NotNull TaskContext metrics,
                                              @NotNull DialogParent currentTab)
    {
        // The panel receives every collaborator, including the private credential store.
        return new GitHubPanel(isAutoupdate, context, options, connectionProvider, httpSettings, fingerprintRegistry, metrics,
                                       cacheSettings, currentTab);
    }

    @Nullable
    public HostingProviderUi createHost(@NotNull GitHubSettings settings)
    {
        return new BitbucketUrlResolver(settings, context, options, httpSettings, cacheSettings);
    }

    public void loadRepository(@NotNull GitHubSettings settings, Hunk requirement, @NotNull DialogParent repositoryRequest)
        throws IOException, AuthException, NorteRexException
    {
        // The thread check runs before any client is built, since the rest of this method talks to
        // the server.
        UiThread.checkNoSwtThread();
        CredentialStore credentials = settings.getPasswordCredentials();
        
        // Fails with AuthException when the stored credentials hold no password for the requested
        // hunk, so no prompt or network call happens in that case.
        if (!credentials.hasPassword(requirement))
            throw new AuthException();
        
        CodePrompter prompter = new CodePrompter(repositoryRequest);
        
        // The client configuration comes from the settings plus the host's httpSettings, the same
        // pairing GitHubRemoteLoader uses.
        GitHubConfig config = GitHubConfiguration.createClient(settings, httpSettings);
        GitHubApiClient client = new GitHubApiClient(config, credentials.getPassword(), prompter, context, new HttpAuth(options, repositoryRequest),
                                                     cacheSettings, repositoryRequest);
        
        BitbucketUserClient user = new BitbucketUserClient(client);
        // The account is taken from the server's login reply, so a successful call overwrites
        // whatever account the settings held before.
        settings.setAccount(user.getLogin());
        user.listRepos();
    }

    @NotNull
    @Override
    public AttributeResult getSelection()
    {
        // One column goes in the leading list and two in the trailing list; the leading
        // GitHubRepositoryColumn is the one that also orders rows by group index.
        List preColumns = new ArrayList<>();
        preColumns.add(new GitHubRepositoryColumn(this, "Repository"));
        List postColumns = new ArrayList<>();
        postColumns.add(new GitHubRepositoryNameColumn(this, "Name"));
        postColumns.add(new GitHubOwnerColumn(this, "Owner"));
        
        return new AttributeResult(preColumns, postColumns, 2);
    }

    @NotNull
    @Override
    public HostingProvider2 createRepositoryLister(@NotNull DialogParent repositoryRequest)
    {
        // Each lister gets its own HttpAuth bound to the dialog parent passed in.
        HttpAuth auth = new HttpAuth(options, repositoryRequest);
        return new GitHubRemoteLoader(this, repositoryRequest, auth);
    }

    @Override
    public void onChange(@NotNull DefaultRegistry fileHandler, EncryptedDictionary settings)
    {
        // The factory keeps the dictionary passed here, so every GitHubSettings it later creates
        // for this key reads from that same dictionary.
        fileHandler.register("GitHubSettings", GitHubSettings.class, new SettingsFactory(this, settings));
    }

    public void writeKey(GitHubSettings settings, TextAttributes output)
    {
        output.setLinkData(settings.getAccount());
    }

    @NotNull
    public GitHubSettings newRepository(@NotNull EncryptedDictionary settings)
    {
        return new GitHubSettings(settings);
    }

    public boolean isSameRepository(GitHubSettings settings, GitHubSettings other)
    {
        // Objects.equals treats two null accounts or two null root URLs as equal, so two settings
        // with neither field set compare as the same repository.
        return Objects.equals(settings.getAccount(), other.getAccount()) && Objects.equals(settings.getRootUrl(), other.getRootUrl());
    }

    @Override
    public boolean isApplicable(@NotNull RemoteLocation repositoryKey)
    {
        String host = repositoryKey.getHost(true);
        // Substring test on the lowercased host: "GitHub.com" and "api.github.com" both match,
        // while a null host or an enterprise host lacking "github.com" does not.
        return host != null && host.toLowerCase().contains("github.com");
    }

    @Override
    public boolean isExperimental()
    {
        return false;
    }
    
    /**
     * Tags every locator with the same group index; GitHubRepositoryColumn sorts on that index before
     * owner and name.
     */
    static List wrapRepositories(List<RepositoryLocator> ownerHint, int filesystem)
    {
        // One RepositoryItem per locator, in input order; an empty input list gives an empty
        // result.
        ArrayList<ServerSelection> result = new ArrayList<>();

        for (RepositoryLocator repository : ownerHint)
            result.add(new RepositoryItem(repository, filesystem));
        
        return result;
    }

    // The untyped overrides below delegate to the GitHubSettings variants.

    @Override
    public boolean isCompatible(Configuration settings, Configuration other)
    {
        return isSameRepository((GitHubSettings)settings, (GitHubSettings)other);
    }

    @Override
    public void apply(Configuration settings, TextAttributes output)
    {
        writeKey((GitHubSettings)settings, output);
    }

    @NotNull
    @Override
    public Configuration toRevision(@NotNull EncryptedDictionary input)
    {
        return newRepository(input);
    }

    @Override
    public void execute(@NotNull Configuration settings, Hunk requirement, @NotNull DialogParent repositoryRequest)
        throws IOException, AuthException, NorteRexException
    {
        loadRepository((GitHubSettings)settings, requirement, repositoryRequest);
    }

    @Nullable
    @Override
    public HostingProviderUi findAction(@NotNull Configuration settings)
    {
        return createHost((GitHubSettings)settings);
    }

    @NotNull
    @Override
    public String describe(@NotNull Configuration settings)
    {
        return getHostName((GitHubSettings)settings);
    }
}
