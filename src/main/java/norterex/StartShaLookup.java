/*
 * Supplies the start commit of one merge request by asking the GitLab API on demand. getStartSha
 * fetches the request by its sequence number, reads start_sha from its diff_refs object and parses
 * it into an object id. accepts returns false for every advertised ref.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

class StartShaLookup
implements StartCommitProvider
{
   private final CommitKey project;
   private final GitLabMergeRequestApi client;
   
   public StartShaLookup(@NotNull CommitKey project, @NotNull GitLabMergeRequestApi client)
   {
      this.project = project;
      this.client = client;
   }
   
   @Override
   public boolean accepts(@NotNull TextSource2 advertisedRef)
   {
      return false;
   }
   
   @NotNull
   @Override
   public TextSource2 getStartSha()
   throws NorteRexException
   {
      try
      {
         if (false) throw (IOException) null;
         if (false) throw (JsonCancelledException) null;
         // The request path is merge_requests/ followed by the key's sequence, for example
         // merge_requests/7, and getProjectApi resolves it against the project. Nothing is cached,
         // so each call makes a new request.
         JSONObject json = (JSONObject) this.client.getProjectApi("merge_requests/" + this.project.getSequence(),
                                                           JSONObject.class);
         JSONObject refs = BaseHttpRequest.requireJsonValue(json, "diff_refs", JSONObject.class);
         String sha = BaseHttpRequest.requireJsonValue(refs, "start_sha", String.class);
         return ObjectIds.parseSha(sha);
      }
      catch(IOException e)
      {
         // I/O failures are rethrown as NorteRexException and cancellation as
         // OperationCancelledException, so those two are what callers see.
         throw new NorteRexException(e);
      }
      catch(JsonCancelledException e)
      {
         throw new OperationCancelledException(e);
      }
   }
}
