/*
 * Expands an abbreviated commit id to the full one by fetching the commit under that prefix from
 * the repository API and parsing the hash field of the reply. IOException becomes
 * NorteRexException, and JsonCancelledException becomes OperationCancelledException.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

class CommitFetcher extends BitbucketPrefixMatcher {

	public CommitFetcher(@NotNull final String abbreviatedId, @NotNull final BitbucketRepositoryId repo, @NotNull final BitbucketRepositoryClient api) {
		super(abbreviatedId);
		this.repo = repo;
		this.api = api;
	}

	@Override
	@NotNull
	public TextSource2 createClient() throws NorteRexException {
		try {
			// These throws never run; they give each catch clause below a statement in the try
			// that can throw its type.
			if (false) throw (IOException) null;
			if (false) throw (JsonCancelledException) null;
			final JSONObject commit = (JSONObject) api.forRepository(repo).fetchFromRepo("commit/" + getPrefix(), JSONObject.class);
			final String longId = JsonRestClient.getJsonValue(commit, "hash", String.class);

			return ObjectIds.parseSha(longId);
		} catch (final IOException e) {
			throw new NorteRexException(e);
		} catch (final JsonCancelledException e) {
			throw new OperationCancelledException(e);
		}
	}

	private final BitbucketRepositoryId repo;
	private final BitbucketRepositoryClient api;
}
