/*
 * Fetches a server's repositories as rows for a table. Each listRepositories call builds a fresh
 * session from the settings and a REST client carrying the account and the given string. It then
 * collects the repositories through RepoApi. The latest session is kept so getName can show the
 * server host.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the repositories of the user and of each project on the server.
 *
 */
class CommitListLoader implements HostingProvider2 {
  /**
   * Null until the first listRepositories call and replaced on each later call.
   */
  private BitbucketConfig2 session;
  final HttpAuth repository;
  final DialogParent context;
  final StashService support;

  CommitListLoader(StashService support, HttpAuth repository, DialogParent context) {
    this.support = support;
    this.repository = repository;
    this.context = context;
  }

  /**
   * Returns "<unknown>" before any session exists or while its URL is null, and an empty string
   * when the URL has no host.
   */
  @Override
  public String getName() {
    RemoteLocation url = session != null
        ? session.getUrl()
        : null;

    return url != null
        ? TextUtils.nullToEmpty( url.getHost( false ) )
        : "<unknown>";
  }

  public List listRepositories( @NotNull StashSettings settings, @NotNull String s ) throws NorteRexException {
    if( settings == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else if( s == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
    } else {
      session = StashConfiguration.createRepository( settings, support.commitReader);
      GitLabRestClient client = new GitLabRestClient(session, settings.getAccount(), s, support.credentials, repository, support.callback, context);
      RepoApi api = new RepoApi( client );
      List<PushRefItem> list = new ArrayList<>();
      // Any exception from the API calls propagates, so a failure on any project discards the rows
      // collected so far.
      List userRepos = api.listUserRepos();
      list.addAll( StashService.wrapRows( userRepos, 0 ) );

      // project repositories are nested one level below the user repositories
      for( ProjectKey project : ( List<ProjectKey> ) api.listProjects() ) {
        // One listProjectRepos call is made per project returned by listProjects.
        list.addAll( StashService.wrapRows( api.listProjectRepos( project ), 1 ) );
      }

      return list;
    }
  }

  /**
   * Casts to StashSettings; other Configuration types raise ClassCastException.
   */
  @Override
  public List listRepositories( @NotNull Configuration configuration, @NotNull String s ) throws NorteRexException {
    if( configuration == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else if( s == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
    } else {
      return listRepositories((StashSettings) configuration, s);
    }
  }
}
