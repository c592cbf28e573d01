/*
 * Guesses the remote name again on each change to the project-source editor, and writes it into
 * the remote field only while isCurrentRemote says the field holds no different name typed by the
 * user.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditorRemoteListener implements EditorListener {
  final RemoteAutoSelector selector;

  EditorRemoteListener(RemoteAutoSelector selector) {
    this.selector = selector;
  }

  @Override
  public void editorChanged(@NotNull CheckableEditor editor) {
    String newRemoteName = selector.guessRemoteName();
    // The guess may be null, and setRemote then clears the field.
    if (selector.isCurrentRemote(newRemoteName)) {
      selector.setRemote(newRemoteName);
    }

  }
}
