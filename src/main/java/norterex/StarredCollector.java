/*
 * Pagination handler for starred repositories: each JSON object is parsed against the connection's
 * project and appended to the list shared with listStarred.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class StarredCollector
    extends JsonHandler
{
    final List starred;
    final BitbucketUserClient owner;

    StarredCollector(BitbucketUserClient owner, List starred)
    {
        this.owner = owner;
        this.starred = starred;
    }

    @Override
    public void handle(JSONObject json)
    {
        RepositoryLocator repo = GitHubApi.parseRepository(json, owner.connection.getProject());
        starred.add(repo);
    }
}
