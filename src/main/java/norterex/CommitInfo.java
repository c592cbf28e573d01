/*
 * Represents a plain, non-merge commit entry whose identity comes from a text source and whose
 * detail lines come from the shared base rendering.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitInfo extends CommitInfoBase {
	private final TextSource2 commit;

	public CommitInfo(@NotNull TextSource2 commit, @NotNull GitCommitInfo source) {
		super(source);
		this.commit = commit;
	}

	/**
	 * The key is the word commit, a NUL character, then the full commit value, so a value abc
	 * gives commit\0abc.
	 */
	@Override
	public String name() { return "commit\0" + this.commit.getValue(); }

	@Override
	public boolean isMerge() { return false; }

	@Override
	public String toString() { return this.commit.toString(); }

	/**
	 * Rendering shows the shortened form, while getText returns the full value.
	 */
	@Override
	public synchronized void render(@NotNull Context context, @NotNull TextAttributes attrs, @NotNull DateFormatSource context2) { attrs.setLinkData(ShortSha.shortenSource(this.commit)); }

	@Override
	@Nullable
	public synchronized String getText() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.commit.getValue());
		return builder.toString();
	}

	@NotNull
	public TextSource2 getCommit() { return this.commit; }
}
