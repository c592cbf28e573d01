/*
 * Lists repositories and projects through a GitLabRestClient. Each method creates a fresh list and
 * lets fetchAllPages pass every JSON object on each page to a collector that appends to that list.
 * It then returns the list once fetchAllPages returns.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RepoApi {

    @NotNull
    final GitLabRestClient client;

    public RepoApi(@NotNull GitLabRestClient client) {
        this.client = client;
    }

    public List listUserRepos() {
        List repos = new ArrayList();

        // For a client user "ann" this requests "projects/~ann/repos".
        client.fetchAllPages("projects/~" + client.getUsername() + "/repos", new UserRepoCollector(this, repos));

        return repos;
    }

    public List listProjects() {
        List projects = new ArrayList();

        client.fetchAllPages("projects", new ProjectCollector(this, projects));

        return projects;
    }

    public List listProjectRepos(@NotNull ProjectKey project) {
        List repos = new ArrayList();

        // The project is addressed by the value of its ProjectKey, which ProjectCollector fills
        // from the JSON "key" field.
        client.fetchAllPages("projects/" + project.getValue() + "/repos", new ProjectRepoCollector(this, repos));

        return repos;
    }
}
