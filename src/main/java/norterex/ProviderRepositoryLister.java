/*
 * Lists GitLab repositories for one configuration. fetchItems builds a GitLab config from the
 * settings and the provider's credential store. It then queries member and starred projects
 * through a GitLabClient with the search text, and returns both groups in one list with member
 * projects first. The config is kept in a field so getName can report its URL's host.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ProviderRepositoryLister implements HostingProvider2 {
  private GitLabConfig client;
  final HttpAuth repository;
  final DialogParent dialogParent;
  final GitLabProvider provider;

  ProviderRepositoryLister(GitLabProvider gitLabProvider, HttpAuth httpAuth, DialogParent parent) {
    this.provider = gitLabProvider;
    this.repository = httpAuth;
    this.dialogParent = parent;
  }

  @Override
  public String getName() {
    // Before any fetch, the name falls back to the host of the default gitlab.com address.
    RemoteLocation source = this.client != null ? this.client.getUrl() : RemoteLocation.parse("http://gitlab.com");
    return source.getHost(false);
  }

  public List fetchItems(@NotNull GitLabSettings settings, @NotNull String search) throws IOException, NorteRexException {
    GitLabConfig config = GitLabConfiguration.createRepository(settings, this.provider.credentialStore);
    // Stored before any request, so getName reports this server's host even if listing then fails.
    this.client = config;

    GitLabClient client2 = new GitLabClient(config, search, this.provider.repository, this.repository, this.provider.context, this.dialogParent);
    ProjectLister projectLister = new ProjectLister(client2);

    List result = new ArrayList<>();
    // Member projects are wrapped with 0 and starred projects with 2. No duplicate removal happens
    // here, so a project in both groups appears twice.
    result.addAll(GitLabProvider.wrapAll(projectLister.listMemberProjects(), 0));
    result.addAll(GitLabProvider.wrapAll(projectLister.listStarredProjects(), 2));

    return result;
  }

  @Override
  public List listRepositories(@NotNull Configuration configuration, @NotNull String search) throws IOException, NorteRexException {
    return fetchItems((GitLabSettings) configuration, search);
  }
}
