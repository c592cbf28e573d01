/*
 * Page handler for the membership project listing. Each JSON object is parsed into a GitLabRemote
 * using the owner's connection protocol and then appended to the list shared with ProjectLister.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class MembershipProjectCollector
extends JsonHandler
{
   final List projects;
   final ProjectLister owner;
   
   MembershipProjectCollector(ProjectLister owner, List projects)
   {
      this.owner = owner;
      this.projects = projects;
   }
   
   @Override
   public void handle(JSONObject obj)
   {
      GitLabRemote p = GitLabMergeRequestApi.parseProject(obj,
                                                          this.owner.connection.getProtocol());
      this.projects.add(p);
   }
}
