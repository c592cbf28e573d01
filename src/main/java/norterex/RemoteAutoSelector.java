/*
 * Fills a remote-name field from the project source text, guessing a name from the URL host or
 * else from the last path segment. When "origin" is free it is set at once; otherwise a listener
 * updates the field as the source changes. The last value set automatically is remembered, so
 * isCurrentRemote can avoid overwriting a name the user typed.
 */
package norterex;

import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RemoteAutoSelector {
  /**
   * Captures the last path segment and ignores one trailing slash, so /repos/myproj/ gives myproj.
   */
  private static final Pattern PATH_NAME_PATTERN = Pattern.compile(".*/([^/]+?)/?");
  private final TextEntryField projectSource;
  private final TextEntryField remoteSelector;
  private final Set existingRemotes;
  private String selectedRemote;

  public static void install(@NotNull TextEntryField projectSource, @NotNull TextEntryField remoteSelector, Set existingRemotes) {
    new RemoteAutoSelector(projectSource, remoteSelector, existingRemotes);
  }

  private RemoteAutoSelector(
          @NotNull TextEntryField projectSource, @NotNull TextEntryField remoteSelector, @NotNull Set existingRemotes) {
    this.projectSource = projectSource;
    this.remoteSelector = remoteSelector;
    this.existingRemotes = existingRemotes;
    this.init();
  }

  private void init() {
    if (!this.existingRemotes.contains("origin")) {
      this.setRemote("origin");
    } else {
      this.projectSource.finish();
      this.projectSource.addListener(new EditorRemoteListener(this));
    }
  }

  final boolean isCurrentRemote(String newRemote) {
    String currentRemote = this.remoteSelector.getTextOrNull();
    // An empty field, or one still holding the last automatic value, may be replaced. Otherwise
    // only a guess equal to the typed text is accepted.
    if (currentRemote == null) {
      return true;
    } else if (Objects.equals(this.selectedRemote, currentRemote)) {
      return true;
    } else {
      return Objects.equals(currentRemote, newRemote);
    }
  }

  final void setRemote(@Nullable String remote) {
    this.remoteSelector.setValue(remote);
    this.selectedRemote = remote;
  }

  @Nullable
  final String guessRemoteName() {
    Matcher matcher;
    String remoteName;
    String source = this.projectSource.getRequiredText();
    String nameFromUrl = RemoteLocation.parse(source).getHost(false);
    if (nameFromUrl != null) {
      String host = nameFromUrl;
      if (nameFromUrl.startsWith("www.")) {
        host = nameFromUrl.substring("www.".length());
      }

      int i = host.lastIndexOf(46);
      if (i > 0) {
        host = host.substring(0, i);
      }

      int atIndex = host.indexOf(64);
      int endIndex = host.indexOf(58, atIndex);
      if (endIndex < 0) {
        endIndex = host.length();
      }

      remoteName = host.substring(atIndex + 1, endIndex);
    } else {
      matcher = PATH_NAME_PATTERN.matcher(source.replace('\\', '/'));
      remoteName = matcher.matches() ? matcher.group(1) : null;
    }

    // A guess that names an existing remote is dropped as null.
    return remoteName != null && !this.existingRemotes.contains(remoteName) ? remoteName : null;
  }
}
