/*
 * Sorts the pull request objects of a page into lists supplied by the caller. Each object's
 * required id goes into the id set, and the object goes to withParent when parent/id has a value
 * and to withoutParent otherwise. getPriority returns the priority given to the constructor.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;

class PullRequestPageHandler extends JsonHandler {
	
	PullRequestPageHandler
		(final BitbucketRepositoryClient owner,
		 final int priority,
		 final Set ids,
		 final List withParent,
		 final List withoutParent) {
		
		this.owner = owner;
		this.limit = priority;
		this.ids = ids;
		this.withParent = withParent;
		this.withoutParent = withoutParent;
	}

	@Override
	public int getPriority() {
		
		return limit;
	}
	
	@Override
	public void handle(final JSONObject arg) {

		final long id = JsonRestClient.requireJsonValue(arg, "id", Long.class);

		ids.add(id);

		final String headHash = JsonRestClient.getJsonValue(arg, "links/code/href", String.class);

		final Long commitId = JsonRestClient.getJsonValue(arg, "parent/id", Long.class);

		// getJsonValue can yield null here, and that null is what routes the object to
		// withoutParent.
		if (commitId != null) {
			withParent.add(arg);
		} else {
			withoutParent.add(arg);
		}
	}
	
	
	final BitbucketRepositoryClient owner;
	
	final int limit;
	
	final Set ids;
	
	final List withParent;
	
	final List withoutParent;
}
