/*
 * Listens to the editor's file field and derives a dictionary name from the chosen file. It writes
 * that name into the name field only when doing so cannot overwrite text the user typed.
 * lastSuggestion remembers the last value it wrote, so the suggester can tell its own text from
 * the user's.
 */
package norterex;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DictionaryNameSuggester
  implements EditorListener
{
  final DictionaryEditor editor;
  private String lastSuggestion;

  DictionaryNameSuggester( DictionaryEditor editor ) {
    this.editor = editor;
  }

  @Override
  public void editorChanged( @NotNull CheckableEditor source ) {
    String suggestion = suggestName();

    if ( shouldUpdate( suggestion ) ) {
      applySuggestion( suggestion );
    }
  }

  /**
   * Overwrites when the name is empty, or still equals the previous suggestion, or already equals
   * the new one. Example: choosing en_US.dic fills "en_US"; if the user then types "US English",
   * picking another file leaves that name alone.
   */
  private boolean shouldUpdate( @Nullable String suggestion ) {
    if ( suggestion == null ) {
      return false;
    }

    String name = editor.nameField.getTextOrNull();

    if ( name == null ) {
      return true;
    }

    if ( Objects.equals( lastSuggestion, name ) ) {
      return true;
    }

    return Objects.equals( name, suggestion );
  }

  private void applySuggestion( @Nullable String suggestion ) {
    editor.nameField.setValue( suggestion );
    lastSuggestion = suggestion;
  }

  @Nullable
  private String suggestName() {
    File file = editor.fileField.getFile();

    if ( file == null ) {
      return null;
    }

    if ( !file.isFile() ) {
      return null;
    }

    String name = file.getName();
    String remove = ".dic";

    // The ".dic" check is case-sensitive, so "en.dic" gives "en" while "EN.DIC" is kept whole. A
    // file named just ".dic" gives null, and no suggestion is made.
    if ( name.endsWith( remove ) ) {
      return TextUtils.emptyToNull( name.substring( 0, name.length() - remove.length() ) );
    }

    return name;
  }
}
