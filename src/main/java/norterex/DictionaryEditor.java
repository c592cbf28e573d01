/*
 * Dialog content for creating or editing a DictionaryEntry. It has a file field whose chooser is
 * limited to .dic files, and a name field that DictionaryNameSuggester fills from the chosen file.
 * Both fields are registered for checking: the file must be an existing regular file, and the name
 * must be non-empty and not used by another item. On save, the field values are written into the
 * edited entry, or into a new one, and passed to the consumer.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class DictionaryEditor
  extends ExcludingItemTask
  implements EditorChecker
{
  /**
   * The validator given to the chooser requires the selected file to exist.
   */
  public static FileChooser createFileChooser() {
    return FileChooser.open( new ValuePair( "Dictionary Files", "*.dic" ), new FileExistenceValidator( "Select Dictionary File" ), DialogStrings.getSelectFileTitle() );
  }

  /**
   * Package-visible so that DictionaryNameSuggester can read the file field and write the name
   * field.
   */
  TextEntryField nameField;
  FilePathField fileField;

  public DictionaryEditor( String title, String name, @NotNull DialogParent parent ) {
    super( title, SpellStrings.getDictionaryTitle(), name, parent );
  }

  @Override
  protected @NotNull Control createContent( @NotNull Composite parent ) {
    Composite panel = WidgetFactory.createOutlinedComposite( parent );

    fileField = FilePathField.createTextField( SpellStrings.getDictionaryLabel(), createFileChooser(), this.getOwner(), panel );
    nameField = TextEntryField.createSingleLine( "Name", panel );

    AbstractTextField textField = fileField.getField();
    textField.finish();
    // Each change to the file text makes the suggester recompute the name field.
    textField.addListener( new DictionaryNameSuggester( this ) );

    // Registers both fields with checkEditor; this must run after the fields are created above.
    registerEditors( getLog() );

    nameField.applyStyle( layout );
    fileField.applyStyle( layout );

    GridLayoutHelper layout = GridLayoutHelper.createGrid( panel );
    layout.addColumnScaled();
    layout.addColumnPadding();
    layout.addColumnGrow();
    layout.addColumnPadding();
    layout.addColumnScaled();
    layout.addRowFixed();
    layout.addColumnFixed();
    layout.addRowFixed();
    layout.placeItem( fileField.getField(), 0, 0 );
    layout.place( fileField.getComposite(), 0, 4 );
    layout.placeItemSpan( nameField, 2, 0, 1, 3 );

    return panel;
  }

  @Override
  protected void consumeValue( Object originalValue, ObjectConsumer consumer ) {
    saveEntry( (DictionaryEntry)originalValue, consumer );
  }

  private void registerEditors( CheckingEditorRegistry layer ) {
    layer.registerCheckingEditor( fileField.getField(), this );
    layer.registerCheckingEditor( nameField, this );
  }

  @Override
  public void checkEditor( @NotNull CheckableEditor editor )
    throws ValidationException2
  {
    if ( editor == fileField.getField() ) {
      File file = fileField.getFile();

      // Rejects an empty field, a missing path and a path that names a directory.
      if ( file == null || !file.isFile() ) {
        throw new ValidationException2( "Please select a dictionary file." );
      }
    } else if ( editor == nameField ) {
      if ( nameField.getTextOrNull() == null ) {
        throw new ValidationException2( "Please enter a name." );
      }

      // Runs the uniqueness check, through processItem and checkUnique, only once a name is
      // present.
      processItems();
    }
  }

  @Override
  protected void processItem( @NotNull Object value ) throws ValidationException2 {
    checkUnique( (DictionaryEntry)value );
  }

  /**
   * Throws when an item's name exactly equals the typed name. The match is case-sensitive, so an
   * existing "English" does not block "english". When the field is empty the check does nothing,
   * because checkEditor already reports that case.
   */
  protected void checkUnique( @NotNull DictionaryEntry item )
    throws ValidationException2
  {
    String name = nameField.getTextOrNull();

    if ( name == null ) {
      return;
    }

    if ( item.getName().equals( name ) ) {
      throw new ValidationException2( "There already exists a dictionary with name " + name + "." );
    }
  }

  @Override
  protected void onReady() {
    fileField.refresh();
  }

  @Override
  protected void setValue( @NotNull Object value ) {
    populateFields( (DictionaryEntry)value );
  }

  protected void populateFields( @NotNull DictionaryEntry item ) {
    nameField.setValue( item.getName() );

    fileField.setFile( item.getFile() );
  }

  protected void saveEntry( DictionaryEntry originalItem, ObjectConsumer consumer ) {
    // With no original value a new entry is created; otherwise the original entry is changed in
    // place and then handed to the consumer.
    DictionaryEntry item = originalItem != null ? originalItem : new DictionaryEntry();

    item.setName( nameField.getTextOrNull() );
    item.setFile( fileField.getFile() );

    consumer.consume( item );
  }
}
