/*
 * Renders one review comment in two parts. render writes the short summary through
 * ReviewCommentFormatter, applied via ResetExecutor with a ReviewCommentState built from the same
 * comment. renderEnd writes the full header and then the comment title as Markdown. renderHeader
 * is static, so the header can be written for any entry without a renderer.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewCommentRenderer implements Node3 {
  final PullRequestEntry comment;
  final RepoHandle repository;
  private final LinkResolver options;

  public ReviewCommentRenderer(@NotNull PullRequestEntry comment, @NotNull RepoHandle repository, @NotNull LinkResolver options) {
    this.comment = comment;
    this.repository = repository;
    this.options = options;
  }

  @Override
  public void render(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource formatter) {
    ResetExecutor.applyReset(new ReviewCommentFormatter(this, formatter), new ReviewCommentState(comment), attributes);
  }

  @Override
  public void renderEnd(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource formatter) {
    renderHeader(comment, attributes, formatter);

    // Ensures two newlines separate the header from the Markdown body, whatever the header ended
    // with.
    attributes.ensureTrailingNewlines(2);
    MarkdownConverter.render(comment.getTitle(), attributes, options);
  }

  /**
   * Builds e.g. "<name> approved on <date>:". Approved and rejected are bold and colored only when
   * the head has not changed; every other case reads "commented".
   */
  public static void renderHeader(PullRequestEntry info, TextAttributes attributes, DateFormatSource formatter) {
    PersonInfo author = info.getRepositoryRef();
    ReviewState state = info.getStatus();
    boolean local = info.isHeadChanged();

    attributes.setText(PersonInfo.displayName(author));
    attributes.setLinkData(" ");
    if (!local && state == ReviewState.APPROVED) {
      attributes.setBold(true);
      attributes.appendColored("approved", new ColorSpec(SWT.COLOR_DARK_GREEN));
      attributes.setBold(false);
    } else if (!local && state == ReviewState.REJECTED) {
      attributes.setBold(true);
      attributes.appendColored("rejected", new ColorSpec(SWT.COLOR_DARK_RED));
      attributes.setBold(false);
    } else {
      attributes.setLinkData("commented");
    }
    attributes.setLinkData(" on ");
    attributes.setText(formatter.getOptions().getDateTimeFormat().format(author.getWhen()));
    attributes.setLinkData(":");
  }

  @Override
  @Nullable
  public String getText() {
    return null;
  }

  @NotNull
  public PullRequestEntry getComment() {
    return comment;
  }
}
