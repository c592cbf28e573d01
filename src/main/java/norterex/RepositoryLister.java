/*
 * Lists a user's Bitbucket repositories for a settings object and reports the host the listing
 * used. The last listing's configuration is kept, so getName reflects it only after
 * listRepositories has run.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class RepositoryLister implements HostingProvider2 {
  final BitbucketHosting provider;
  final HttpAuth credentials;
  private BitbucketConfig repositoryTree;
  final DialogParent context;

  RepositoryLister(final BitbucketHosting provider, final HttpAuth credentials,
                   final DialogParent parent) {
    this.provider = provider;
    this.credentials = credentials;
    this.context = parent;
  }

  @Override
  public String getName() {
    // Before any listing, the host comes from the fixed bitbucket.org address.
    final RemoteLocation serverUrl = repositoryTree != null ? repositoryTree.getBaseUrl() : RemoteLocation.parse(
      "http://bitbucket.org");
    return Assertions.checkNotNull(serverUrl.getHost(false));
  }

  public List listRepositories(@NotNull final BitbucketSettings gitHubSettings, @NotNull final String session) {
    // The configuration is stored here so that a later getName reports this account's base URL
    // host.
    repositoryTree = BitbucketConfigList.createAccount(gitHubSettings);
    final BitbucketApi api = new BitbucketApi(repositoryTree, gitHubSettings, provider.session, credentials,
                                              provider.settings, this.context);
    final UserRepositoryLister lister = new UserRepositoryLister(api);
    final List vb = new ArrayList();
    // Every entry gets index 0, so RepositoryColumn sorts them by owner and then by name.
    vb.addAll(BitbucketHosting.wrapEntries(lister.listRepositories(gitHubSettings), 0));
    return vb;
  }

  @Override
  public List listRepositories(@NotNull final Configuration configuration, @NotNull final String session) {
    return this.listRepositories((BitbucketSettings) configuration, session);
  }
}
