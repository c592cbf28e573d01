package norterex;

import org.jetbrains.annotations.NotNull;

class WrappedEntry extends AbstractBinding {

	private final PullRequestItem target;

	/**
	 * Passes BitbucketTerms.pullRequestNames to the base binding and keeps the item for writing
	 * its header.
	 */
	public WrappedEntry(@NotNull PullRequestItem target, @NotNull LinkResolver linkResolver) {
		super(target, linkResolver, BitbucketTerms.pullRequestNames);
		this.target = target;
	}

	@Override
	public void writeHeader(@NotNull TextAttributes attributes, @NotNull DateFormatSource formats) {
		// The header is the item's commit summary; the date formats are not used.
		CommitSummaryDescribable.writeSummary(target, attributes);
	}

}
