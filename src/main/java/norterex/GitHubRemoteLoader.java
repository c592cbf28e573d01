/*
 * Lists repositories for one account, building a fresh API client on every fetchRepositories call
 * from the host's shared collaborators and the HttpAuth given at construction. The config built
 * during a fetch is kept in a field and read by getName, so the reported host name depends on
 * whether a fetch has already run.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GitHubRemoteLoader implements HostingProvider2
{
    final GitHubHost host;
    final DialogParent dialogParent;
    final HttpAuth httpClient;
    private GitHubConfig config;
    
    GitHubRemoteLoader(GitHubHost host, DialogParent repositoryRequest, HttpAuth httpClient)
    {
        this.host = host;
        this.dialogParent = repositoryRequest;
        this.httpClient = httpClient;
    }
    
    @Override
    public String getName()
    {
        RemoteLocation webUrl = config != null ? config.getWebUrl() : RemoteLocation.parse("http://github.com");
        return webUrl.getHost(false);
    }
    
    public List fetchRepositories(@NotNull GitHubSettings settings, @NotNull String account) throws IOException, NorteRexException
    {
        config = GitHubConfiguration.createClient(settings, host.httpSettings);
        CodePrompter prompter = new CodePrompter(dialogParent);
        GitHubApiClient client = new GitHubApiClient(config, account, prompter, host.context, httpClient,
                                                     host.cacheSettings,
                                                     dialogParent);
        BitbucketUserClient user = new BitbucketUserClient(client);
        List<ServerSelection> result = new ArrayList<>();
        // Owned repositories get index 0 and starred ones index 2, so GitHubRepositoryColumn
        // separates the two groups on index before it compares owner or name.
        result.addAll(GitHubHost.wrapRepositories(user.listRepos(), 0));
        result.addAll(GitHubHost.wrapRepositories(user.listStarred(), 2));
        return result;
    }

    @Override
    public List listRepositories(@NotNull Configuration settings, @NotNull String account) throws IOException, NorteRexException
    {
        return fetchRepositories((GitHubSettings)settings, account);
    }
}
