/*
 * JSON page handler that parses each project object with GitLabMergeRequestApi.parseProject, using
 * the server info of the API's client, and appends the result to the list it was given.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.json.simple.JSONObject;

class ProjectRepoCollector extends JsonHandler {
    final List repos;
    final RepoApi api;

    ProjectRepoCollector(RepoApi api, List repos) {
        this.api = api;
        this.repos = repos;
    }

    @Override
    public void handle(JSONObject json) throws IOException {
        repos.add(GitLabMergeRequestApi.parseProject(json, api.client.getServerInfo()));
    }
}
