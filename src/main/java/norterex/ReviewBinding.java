package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Binds a pull request change event to the Bitbucket Server terms and routes its events.
 */
class ReviewBinding extends AbstractBinding {
  private final PullRequestChangeEvent change;

  public ReviewBinding(@NotNull PullRequestChangeEvent change, @NotNull LinkResolver linkResolver) {
    super(change, linkResolver, BitbucketServerTerms.TERMS);
    this.change = change;
  }

  @Override
  public void writeHeader(@NotNull TextAttributes attributes, @NotNull DateFormatSource dateFormatSource) {
    // Routing always uses the change given at construction, not anything from the date format
    // source.
    CommitSummaryDescribable.writeSummary(this.change, attributes);
  }
}
