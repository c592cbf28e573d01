/*
 * Wraps another URL split sink and turns stand-alone SHA runs in plain text into selectCommit
 * links. Everything else is passed through unchanged.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CommitLinkingWriter implements UrlSplitSink {
  final UrlSplitSink delegate;
  final CommitDetailsView owner;

  CommitLinkingWriter(CommitDetailsView _owner, UrlSplitSink _delegate) {
    owner = _owner;
    delegate = _delegate;
  }

  @Override
  public void onText(@NotNull String text) {
    final List<String> splitParts = TextUtils.splitKeepMatches(text, CommitDetailsView.SHA_PATTERN);
    // The flag toggles on every part, so only parts at odd indexes are SHA candidates. For
    // example, ["see ", "abc1234", " now"] links only "abc1234".
    boolean inSha = false;
    for (int c = 0; c < splitParts.size(); c++) {
      final String part = splitParts.get(c);
      if (inSha && CommitDetailsView.isStandaloneSha(splitParts, c))
        delegate.onLink(part, "norterex://selectCommit?" + part);
      else
        delegate.onText(part);
      inSha = !inSha;
    }
  }

  /**
   * URLs the splitter already separated are passed on as they are and never scanned for SHAs.
   */
  @Override
  public void onLink(@NotNull String name, @NotNull String uri) {
    delegate.onLink(name, uri);
  }
}
