/*
 * Reads an account's username and its repositories. Requests use variant 2 or 1, chosen by the
 * authentication state or by the filter. Each page goes to a collector that appends to one list,
 * which is returned after the last page.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

public class UserRepositoryLister {

	public UserRepositoryLister(@NotNull final BitbucketApi account) {
		this.account = account;
	}

	@NotNull
	public String getUsername() {

		if (account.isAuthenticated()) {
			// The authenticated reply holds username at the top level, while the other reply nests
			// it under user.
			return JsonRestClient.requireJsonValue(account.get("user", JSONObject.class, 2), "username", String.class);
		} else {
			return JsonRestClient.requireJsonValue(account.get("user", JSONObject.class, 1), "user/username", String.class);
		}
	}

	@NotNull
	public List listRepositories(@NotNull final BitbucketSettings filter) {

		final List result = new ArrayList<>();

		if (filter.isPurelyApiV2()) {
			account.forEachPage("repositories?role=member", new MemberRepositoryCollector(this, result, filter), 2);
		} else {
			account.forEachPage("user/repositories", new UserRepositoryCollector(this, result, filter), 1);
		}

		return result;
	}


	@NotNull
	final BitbucketApi account;
}
