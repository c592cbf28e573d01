/*
 * Builds a directory field on either a single-line text field or a combo field. Each factory
 * attaches a directory drop handler and binds a path completion, made by an ArgObjectFactory, to
 * the control. The completion gets its converter from createConverter of the new field, so the
 * field is built before the completion is bound. Browsing goes through applyFile, which opens the
 * directory chooser with the title stored at creation.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Allows entering or choosing a file system directory.
 */
public final class DirectoryField extends FileChooserField {
  /**
   * Builds a PathCompletion with true as its second argument. The cast requires the factory to
   * receive a PathConverter.
   */
  private static final ArgObjectFactory DEFAULT_FACTORY = converter -> new PathCompletion((PathConverter) converter, true);
  private final String title;

  public static DirectoryField create(@NotNull String fieldName, boolean relative, @NotNull String title,
                                      @NotNull DialogParent window, @NotNull Composite parent) {
    return create(fieldName, relative, title, window, DEFAULT_FACTORY, parent);
  }

  public static DirectoryField create(@NotNull String fieldName, boolean relative, @NotNull String title,
                                      @NotNull DialogParent window, @NotNull ArgObjectFactory completion, @NotNull Composite parent) {
    TextEntryField field = TextEntryField.createSingleLine(fieldName, parent);
    // Here 30 is the visible length in characters, whereas the combo variant uses 30 as its
    // visible item count.
    field.setVisibleLength(30);
    Text control = field.ensureTextControl();
    FileDropHandler.attachToTextDirectory(control);

    DirectoryField ret = new DirectoryField(field, relative, title, window, parent);
    ((PathCompletion) completion.createObject(ret.createConverter())).bindText(control);
    return ret;
  }

  public static DirectoryField createCombo(@NotNull String fieldName, boolean relative, @NotNull String title,
                                           @NotNull DialogParent window, @NotNull Composite parent) {
    return createCombo(fieldName, relative, title, window, DEFAULT_FACTORY, parent);
  }

  public static DirectoryField createCombo(@NotNull String fieldName, boolean relative, @NotNull String title,
                                           @NotNull DialogParent window, @NotNull ArgObjectFactory completion, @NotNull Composite parent) {
    TagNameField field = new TagNameField(fieldName, parent);
    field.setVisibleItemCount(30);
    Combo combo = field.getCombo();
    FileDropHandler.attachToCombo(combo);

    DirectoryField ret = new DirectoryField(field, relative, title, window, parent);
    ((PathCompletion) completion.createObject(ret.createConverter())).bindCombo(combo);
    return ret;
  }

  private DirectoryField(@NotNull AbstractTextField field, boolean relative, @NotNull String title, @NotNull DialogParent window, @NotNull Composite parent) {
    super(field, window, relative, parent);
    this.title = title;
  }

  @Override
  protected void applyFile(@Nullable File currentFile, @NotNull DialogParent window, @NotNull ObjectConsumer receiver) {
    // currentFile may be null and is passed on unchanged, together with the stored title and the
    // receiver.
    DirectoryChooser.chooseDirectory(currentFile, this.title, window, receiver);
  }
}
