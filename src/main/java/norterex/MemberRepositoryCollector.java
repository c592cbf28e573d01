/*
 * Page handler for the member-role repository listing. Each repository object is turned into clone
 * info for the owner's account remote and appended to the shared list, using the argument 2 that
 * listRepositories also passes to forEachPage for it.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class MemberRepositoryCollector extends JsonHandler {

	MemberRepositoryCollector(final UserRepositoryLister owner, final List repositories, final BitbucketSettings filter) {

		this.owner = owner;
		this.repositories = repositories;
		this.filter = filter;
	}

	@Override
	public void handle(final JSONObject arg) {
		repositories.add(BitbucketRepositoryClient.parseCloneInfo(arg, owner.account.getRemoteRepository(), filter, 2));
	}

	final UserRepositoryLister owner;

	final List repositories;

	final BitbucketSettings filter;
}
