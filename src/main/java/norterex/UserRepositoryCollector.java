/*
 * Page handler for the user repository listing. Each repository object is turned into clone info
 * for the owner's account remote and appended to the shared list, using the argument 1 that
 * listRepositories also uses here.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class UserRepositoryCollector extends JsonHandler {

	UserRepositoryCollector(final UserRepositoryLister owner, final List repositories, final BitbucketSettings filter) {

		this.owner = owner;
		this.repositories = repositories;
		this.filter = filter;
	}

	@Override
	public void handle(final JSONObject arg) {
		repositories.add(BitbucketRepositoryClient.parseCloneInfo(arg, owner.account.getRemoteRepository(), filter, 1));
	}

	final UserRepositoryLister owner;

	final List repositories;

	final BitbucketSettings filter;
}
