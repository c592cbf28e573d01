/*
 * Writes message text and links to the output and turns bold off at the first newline, so that
 * only the first line, made bold by the caller, stays bold.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FirstLineWriter implements UrlSplitSink {
  private boolean firstLine;
  final TextAttributes out;
  final CommitDetailsView owner;

  FirstLineWriter(CommitDetailsView _owner, TextAttributes _out) {
    owner = _owner;
    out = _out;
    firstLine = true;
  }

  @Override
  public void onText(@NotNull String text) {
    if (firstLine) {
      // Text before the newline stays bold, and the newline plus the rest are written after bold
      // is cleared. For example, "Fix bug\nDetails" writes "Fix bug" bold and "\nDetails" plain.
      final int index = text.indexOf("\n");
      if (index >= 0) {
        out.setLinkData(text.substring(0, index));
        out.setBold(false);
        text = text.substring(index);
        firstLine = false;
      }
    }

    out.setLinkData(text);
  }

  @Override
  public void onLink(@NotNull String name, @NotNull String uri) {
    out.appendLink(name, uri);
    // A link whose name contains a newline also ends the first line, but that link itself was
    // already written bold.
    if (firstLine) {
      if (name.contains("\n")) {
        out.setBold(false);
        firstLine = false;
      }
    }
  }
}
