/*
 * Builds the text of a detail panel describing the origin file selected in a BlameModel. The first
 * line explains where the line may come from: moved similar lines, an in-place change or a
 * surrounding block, or, with no origin, the contents before a commit. The file's path, commit id
 * and author follow. buildText compares the file and origin with those of its previous call and
 * returns null when both match and showAlternative is false. Otherwise it writes into the given
 * TextAttributes and returns a BlockSplit of author email and summarized commit message, both null
 * when there is no file. The constructor rejects null arguments, each message naming the
 * argument's index.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the file selected for comparison together with its origin and commit details.
 */
class SelectedFileSummary extends DetailPanel {

  private final BlameModel model;

  /**
   * State from the previous buildText call; both start null, so a first call with no selected file
   * and showAlternative false returns null and writes nothing.
   */
  private Commit lastFile;
  private Change lastOrigin;

  public SelectedFileSummary(
      @NotNull BlameModel model,
      @NotNull GravatarCache gravatarCache,
      @NotNull DateFormatSource dateFormats,
      @NotNull PanelGroup panelGroup) {
    super(gravatarCache, dateFormats, panelGroup, "no file selected");
    if (model == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (gravatarCache == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (dateFormats == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (panelGroup == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    this.model = model;
  }

  @Override
  protected BlockSplit buildText(TextAttributes linkAttributes, boolean showAlternative) {
    // File, filter and origin all come from one getOriginLines result, and all three are null when
    // it is null.
    ComparisonContext originSource = this.model.getOriginLines();
    Commit file = originSource != null ? originSource.getSource() : null;
    TextSource2 fileFilter = originSource != null ? originSource.getOptions() : null;
    Change origin = originSource != null ? originSource.getSelection() : null;

    // Example: the same file with an origin of the same type and the same before entry returns
    // null; a new type, a new entry or showAlternative true rebuilds the text.
    if (!showAlternative && Objects.equals(file, this.lastFile)
        && sameOrigin(origin, this.lastOrigin)) {
      return null;
    }
    this.lastFile = file;
    this.lastOrigin = origin;

    String authorEmail;
    String commitMessage;
    // With no file, the details are written with three nulls and the BlockSplit carries no email
    // or message.
    if (file == null) {
      linkAttributes.setLinkData("No file to compare");
      linkAttributes.ensureTrailingNewlines(1);

      writeFileDetails(null, null, null, linkAttributes);
      authorEmail = null;
      commitMessage = null;
    } else {
      // A file is expected to come with its filter, whose short form names the commit in the
      // no-origin sentence.
      Assertions.checkNotNull(fileFilter);
      // Each origin type writes three pieces, setLinkData, setText, setLinkData, in that order.
      if (origin != null) {
        ChangeMode originType = origin.getType();
        if (originType == ChangeMode.SIMILARITY) {
          linkAttributes.setLinkData("Possibly moved from ");
          linkAttributes.setText("similar lines");
          linkAttributes.setLinkData(" from old contents");
        } else if (originType == ChangeMode.IN_PLACE) {
          linkAttributes.setLinkData("Possibly originates from ");
          linkAttributes.setText("in-place change");
          linkAttributes.setLinkData(" since old contents");
        } else if (originType == ChangeMode.CREATION) {
          linkAttributes.setLinkData("Possibly modified (or added) as part of ");
          linkAttributes.setText("surrounding block");
          linkAttributes.setLinkData(" in old contents");
        } else {
          // Origin types other than these three end the build with RegistrationException.
          throw new RegistrationException();
        }
      } else {
        // With no origin, the sentence names the commit through ShortSha.shortenSource of the
        // filter.
        linkAttributes.setLinkData("File contents ");
        linkAttributes.setText("before");
        linkAttributes.setLinkData(" commit ");
        linkAttributes.setLinkData(ShortSha.shortenSource(fileFilter));
        linkAttributes.setLinkData(" was");
      }
      // One trailing newline separates the sentence from the details.
      linkAttributes.ensureTrailingNewlines(1);

      // Path, commit id and author label go into the details; the author email and the long
      // summary of the message go into the returned BlockSplit.
      GitCommitInfo info = file.getCommitInfo();
      writeFileDetails(file.getSourcedPath().getPath().toRelativeString(), info.getCommitId().getValue(), GitCommitInfo.getAuthorLabel(info), linkAttributes);
      authorEmail = info.getAuthorEmail();
      commitMessage = TextSummary.summarizeLong(info.getMessage());
    }
    return new BlockSplit(authorEmail, commitMessage);
  }

  /**
   * Two nulls match, and null never matches non-null; otherwise the types must be equal and
   * Change.isSameEntry must accept both before entries, and nothing else of the Change is
   * compared.
   */
  private static boolean sameOrigin(@Nullable Change beforeOrigin, @Nullable Change afterOrigin) {
    if (beforeOrigin == null) {
      return afterOrigin == null;
    } else {
      return afterOrigin != null && beforeOrigin.getType() == afterOrigin.getType()
          && Change.isSameEntry(beforeOrigin.getBefore(), afterOrigin.getBefore());
    }
  }
}
