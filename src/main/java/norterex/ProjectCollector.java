package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class ProjectCollector extends JsonHandler {
    final List projects;
    final RepoApi api;

    ProjectCollector(RepoApi api, List projects) {
        this.api = api;
        this.projects = projects;
    }

    @Override
    public void handle(JSONObject json) {
        // The name is read but not kept; only the key goes into the ProjectKey.
        String name = BaseHttpRequest.getJsonValue(json, "name", String.class);
        String key = BaseHttpRequest.getJsonValue(json, "key", String.class);
        ProjectKey project = new ProjectKey(key);

        projects.add(project);
    }
}
