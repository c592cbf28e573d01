/*
 * Styles the one-line summary of a review comment for ReviewCommentRenderer.render: a score
 * marker, the author's name, the truncated title and the formatted date. The colors are muted when
 * the repository is closed or the comment's head changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ReviewCommentFormatter implements ResetCallback {
  final DateFormatSource context;
  final ReviewCommentRenderer owner;

  ReviewCommentFormatter(ReviewCommentRenderer owner, DateFormatSource context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public void execute(@NotNull TextAttributes attributes) {
    boolean ignored = owner.repository.isClosed();
    if (ignored) {
      attributes.setBold(false);
      attributes.setItalic(false);
    }

    boolean local = owner.comment.isHeadChanged();
    // Either condition greys the whole line in Themes.info.
    if (local || ignored) {
      attributes.setForeground(Themes.info);
    }

    ReviewState state = owner.comment.getStatus();
    if (state == ReviewState.APPROVED) {
      writeMarker("+1 ", local, Themes.approved, attributes);
    } else if (state == ReviewState.REJECTED) {
      writeMarker("-1 ", local, Themes.rejected, attributes);
    } else if (state == ReviewState.NO_SCORE) {
      // NO_SCORE gets a plain marker, and any other state gets none.
      attributes.setLinkData("~0 ");
    }

    PersonInfo author = owner.comment.getRepositoryRef();

    attributes.setLinkData(PersonInfo.displayName(author));
    attributes.appendColored(": ", Themes.info);
    attributes.setLinkData(CommentUtils.truncateSubject(owner.comment.getTitle()));
    attributes.appendColored(" (on " + context.getOptions().getDateTimeFormat().format(author.getWhen()) + ")", Themes.info);
  }

  private void writeMarker(String text, boolean local, ColorSpec color, @NotNull TextAttributes attributes) {
    // When the head changed, the marker is written plainly, so its approval or rejection color is
    // dropped.
    if (local) {
      attributes.setLinkData(text);
    } else {
      attributes.appendColored(text, color);
    }
  }
}
