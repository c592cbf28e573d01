/*
 * Queries a GitLab connection for the current username and for lists of projects. Each listing
 * hands a fresh list to a collector and lets the connection feed it page by page. It then returns
 * the filled list.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

public class ProjectLister
{
   @NotNull
   final GitLabClient connection;
   
   public ProjectLister(@NotNull GitLabClient connection)
   {
      this.connection = connection;
   }
   
   public String getUsername()
   {
      JSONObject userJson = (JSONObject) this.connection.get("user", JSONObject.class);
      return JsonRestClient.requireJsonValue(userJson, "username", String.class);
   }
   
   public List listMemberProjects()
   throws IOException
   {
      List teams = new ArrayList();
      // The membership=true filter limits results to projects the user belongs to. The starred
      // listing below differs only in its filter and its collector.
      this.connection.forEachPage("projects?membership=true", new MembershipProjectCollector(this, teams));
      return teams;
   }
   
   public List listStarredProjects()
   throws IOException
   {
      List teams = new ArrayList();
      this.connection.forEachPage("projects?starred=true", new StarredProjectCollector(this, teams));
      return teams;
   }
}
