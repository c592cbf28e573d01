/*
 * Form element that pairs a text field with a chooser button. Pressing the button focuses the
 * field and passes the current file to the subclass's applyFile. That method's consumer writes the
 * chosen file back into the field as text and fires a change. Text is turned into a File, and a
 * File back into text, through a replaceable PathConverter. resolveFile returns null when the
 * field has no text or when the platform rejects the resulting path.
 */
package norterex;

import java.io.File;
import java.nio.file.InvalidPathException;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileChooserField extends FormElement {
  private final DialogParent dialogParent;
  private final boolean absolute;
  PathConverter pathConverter = DefaultPathConverter.create();

  protected abstract void applyFile(@Nullable File file, @NotNull DialogParent fileSource, @NotNull ObjectConsumer consumer);

  protected FileChooserField(@NotNull AbstractTextField frame, @NotNull DialogParent fileSource, boolean absolute, @NotNull Composite parent) {
    super(frame, IconRegistry.getEditorFileChooserIcon(), DialogStrings.getChooseLabel(), parent);
    this.dialogParent = fileSource;
    this.absolute = absolute;
  }

  @Override
  protected void apply() {
    inputField.focus();
    // If the text control has been disposed by the time the consumer runs, the result is dropped
    // instead of being written into a dead widget.
    applyFile(getFile(), dialogParent, obj -> {
      File file = (File)obj;
      if (inputField.getControl().isDisposed()) {
        return;
      }
      setFile(file);
      inputField.fireChanged();
    });
  }

  @Nullable
  public final File getFile() {
    return resolveFile(absolute);
  }

  @Nullable
  public final File resolveFile(boolean absolute) {
    String path = getTextValue();
    if (path == null) {
      return null;
    }
    File file = pathConverter.toFile(path);
    // getAbsoluteFile resolves a relative path against the process's current directory, so "a.txt"
    // becomes "<cwd>/a.txt".
    File resolved = absolute ? file.getAbsoluteFile() : file;
    try {
      // toPath() is called only to validate the path: an InvalidPathException is turned into a
      // null return instead of being thrown.
      resolved.toPath();
      return resolved;
    } catch (InvalidPathException ex) {
      return null;
    }
  }

  @Nullable
  public String getTextValue() {
    return inputField.getTextOrNull();
  }

  public final void setFile(@Nullable File file) {
    inputField.setValue(file != null ? pathConverter.toPath(file) : null);
  }

  public PathConverter createConverter() {
    return new PathResolver(this);
  }

  public final void setConverter(@NotNull PathConverter pathConverter) {
    this.pathConverter = pathConverter;
  }
}
