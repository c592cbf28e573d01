package norterex;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashItem extends CommitInfoBase {
	private final StashEntry2 stash;

	public StashItem(@NotNull StashEntry2 stash) {
		super(stash.getCommit());

		this.stash = stash;
	}

	@Override
	public String name() {
		return "stash\u0000" + getStashMessage() + '@' + this.stash.getRefName();
	}

	@Override
	public String toString() {
		return this.stash.getRefName();
	}

	@Override
	public boolean isMerge() {
		return false;
	}

	@Override
	public synchronized void render(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource formats) {
		Date authorTime = getSource().getAuthorDate();

		if (authorTime != null) {
			String time = formats.getFormatter().format(authorTime);
			attributes.appendColored(time + ": ", Themes.info);
		}

		attributes.setLinkData(getStashMessage());
	}

	@Override
	@Nullable
	public synchronized String getText() {
		return getStashMessage();
	}

	@Override
	protected void addLines(@NotNull List lines, @NotNull DateFormatSource formats) {
		GitCommitInfo source = getSource();
		String comment = getStashMessage();
		String message = TextSummary.summarizeShort(source.getMessage());

		lines.add(createTextLine("Stash", this.stash.getRefName()));
		lines.add(createTextLine("Comment", comment));
		if (!Objects.equals(comment, message)) {
			lines.add(createTextLine("Commit Message", message));
		}

		lines.add(createTextLine(ColumnTitles.getIdLabel(), ShortSha.shortenSource(source.getCommitId())));
	}

	public String getMessage() {
		return getStashMessage();
	}

	public TextSource2 getOwner() {
		return this.stash.getCommitId();
	}

	@NotNull
	public String getStashMessage() {
		String m = this.stash.getMessage();
		if (m == null) {
			throw new IllegalStateException();
		}

		return m;
	}

	@NotNull
	public StashEntry2 getStash() {
		StashEntry2 s = this.stash;
		if (s == null) {
			throw new IllegalStateException();
		}

		return s;
	}
}
