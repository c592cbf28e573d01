/*
 * Page handler that turns each JSON object into a BlockSplit of project ref and clone location.
 * The result is stored in the caller's map, keyed by the object's id.
 */
package norterex;

import java.util.Map;

import org.json.simple.JSONObject;

class MergeRequestCollector
extends JsonHandler
{
   final Map mergeRequests;
   final GitLabMergeRequestApi client;
   
   MergeRequestCollector(GitLabMergeRequestApi client, Map mergeRequests)
   {
      this.client = client;
      this.mergeRequests = mergeRequests;
   }
   
   @Override
   public void handle(JSONObject obj)
   {
      long id = BaseHttpRequest.requireJsonValue(obj, "id", Long.class).longValue();
      GitLabRepositoryId owner = GitLabMergeRequestApi.parseProjectRef(obj);
      RemoteLocation url = GitLabMergeRequestApi.parseCloneUrl(obj, client.client.getProtocol());
      // The long id is narrowed to int for the key, so ids that agree in their low 32 bits share a
      // key. Any repeated key replaces the earlier entry.
      this.mergeRequests.put(Integer.valueOf((int) id), new BlockSplit(owner, url));
   }
}
