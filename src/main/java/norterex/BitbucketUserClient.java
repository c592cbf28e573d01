/*
 * Client for the signed-in user's API endpoints on a shared connection. The login is read from the
 * "user" object, and repository lists are gathered page by page by collector handlers that append
 * parsed repositories to a list returned to the caller.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

public class BitbucketUserClient
{
    @NotNull
    final GitHubApiClient connection;

    public BitbucketUserClient(@NotNull GitHubApiClient connection)
    {
        this.connection = connection;
    }

    public String getLogin()
    {
        JSONObject userJson = (JSONObject) connection.get("user", JSONObject.class);

        return JsonRestClient.requireJsonValue(userJson, "login", String.class);
    }

    public List listRepos() throws IOException
    {
        List repos = new ArrayList();
        // RepoCollector appends to this list as paginate hands it each JSON object.
        connection.paginate("user/repos", new RepoCollector(this, repos));

        return repos;
    }

    public List listStarred() throws IOException
    {
        List starred = new ArrayList();
        connection.paginate("user/starred", new StarredCollector(this, starred));

        return starred;
    }
}
