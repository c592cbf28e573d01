/*
 * Pagination handler for the user's repositories: each JSON object is parsed against the
 * connection's project and appended to the list shared with listRepos.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class RepoCollector
    extends JsonHandler
{
    final List repos;
    final BitbucketUserClient owner;

    RepoCollector(BitbucketUserClient owner, List repos)
    {
        this.owner = owner;
        this.repos = repos;
    }

    @Override
    public void handle(JSONObject json)
    {
        RepositoryLocator repo = GitHubApi.parseRepository(json, owner.connection.getProject());
        repos.add(repo);
    }
}
