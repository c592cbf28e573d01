/*
 * Builds the names of the refs that pull requests are stored under, and parses them back. A key
 * joins the absolute hash code of the commit's name with the sequence number, and the ref is
 * refs/pulls/<provider name>/<key>. Instances pair such a key and ref with a numeric id and two
 * text sources.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestRef {
	
	@NotNull
	private final String key;
	
	private final long id;
	
	@NotNull
	private final TextSource2 commit;
	
	@NotNull
	private final BranchName ref;
	
	@NotNull
	private final TextSource2 owner;
	
	@NotNull
	public static String buildKey(CommitKey target) {
		// Example: a name whose hashCode is -42, with sequence 7, gives "42/7".
		String result = Math.abs(target.getCommit().getName().hashCode()) + "/" + target.getSequence();
		return result;
	}
	
	public static boolean isKeyOf(CommitKey target, String key) {
		// True when the key rebuilt from the target matches exactly.
		return buildKey(target).equals(key);
	}
	
	@NotNull
	public static BranchName buildRef(@NotNull CommitAnchor anchor) {
		PullRequestBase pr = anchor.getCommitRef();
		// Example: provider name "github" and key "42/7" give refs/pulls/github/42/7.
		return BranchName.of("refs/pulls/" + pr.getProvider().getName() + "/" + buildKey(anchor.getAnchorTarget()));
	}
	
	@Nullable
	public static String extractNumber(@NotNull BranchName ref) {
		// The precondition that the ref lies under refs/pulls/ is asserted before parsing.
		Assertions.check(ref.refName().startsWith("refs/pulls/"));
		
		// Returns everything after the provider segment: refs/pulls/github/42/7 gives "42/7", and
		// refs/pulls/github gives null because no slash follows.
		String result = ref.refName().substring("refs/pulls/".length());
		int slash = result.indexOf('/');
		if (slash < 0) {
			return null;
		} else {
			return result.substring(slash + 1);
		}
	}
	
	@Nullable
	public static Long parseId(@NotNull BranchName ref) {
		Assertions.check(ref.refName().startsWith("refs/pulls/"));
		// Takes the last segment as the number: refs/pulls/github/42/7 gives 7. refs/pulls/github
		// gives null because fewer than two segments remain, and a non-numeric last segment also
		// gives null.
		String[] arr = ref.refName().substring("refs/pulls/".length()).split("/");
		
		if (arr.length < 2) {
			return null;
		}
		try {
			return Long.parseLong(arr[arr.length - 1]);
		} catch (NumberFormatException exception) {
			return null;
		}
	}
	
	/**
	 * The repository argument is stored as the commit and is what getCommit returns.
	 */
	public PullRequestRef(
			@NotNull String key,
			long id,
			@NotNull TextSource2 repository,
			@NotNull BranchName ref,
			@NotNull TextSource2 owner) {
		this.key = key;
		this.id = id;
		this.commit = repository;
		this.ref = ref;
		this.owner = owner;
	}
	
	@NotNull
	public String getKey() {
		String result = key;
		return result;
	}
	
	public long getId() {
		return id;
	}
	
	@NotNull
	public TextSource2 getCommit() {
		TextSource2 result = commit;
		return result;
	}
	
	@NotNull
	public BranchName getRef() {
		BranchName result = ref;
		return result;
	}
	
	@NotNull
	public TextSource2 getOwner() {
		TextSource2 result = owner;
		return result;
	}

}
