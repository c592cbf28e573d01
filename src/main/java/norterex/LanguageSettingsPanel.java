/*
 * Shows a table of SyntaxHighlightingSettingsEntry items with Language and Patterns columns,
 * sorted by language, plus the buttons built by RepositoryNode3. Clicking an entry opens a
 * LanguagePatternsPage on it. createControl must run before load, save or getList, because it
 * creates the table and list editor they use. load replaces the rows with the entries from a
 * NameFormatter.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class LanguageSettingsPanel implements TreeNodeModel {

  private final DialogParent context;

  private ItemsTableBinding table;
  private RepositoryNode3 listEditor;

  public LanguageSettingsPanel(final DialogParent context) {
    this.context = context;
  }

  @Override
  public ObservableItemList getList() {
    return table.getItems();
  }

  public void configure( final ActionBarBuilder builder, final SyntaxHighlightingSettingsEntry item, final ObjectConsumer output ) {

  }

  /**
   * Opens a LanguagePatternsPage titled with the entry's language and loads the entry into it,
   * together with the output callback.
   */
  public void editItem( final SyntaxHighlightingSettingsEntry item, final ActionBarBuilder bar, final Runnable output ) {

    new LanguagePatternsPage( item.getLanguage(), context )
        .setValue( item, output );
  }

  public void createControl( final Composite parent ) {
    Composite composite = WidgetFactory.createOutlinedComposite( parent );
    AcceleratorTable accelerators = new AcceleratorTable( true, composite );

    String resName = "Language";
    LanguageNameProvider languageNameProvider = new LanguageNameProvider( this, resName );
    accelerators.addColumn( languageNameProvider );

    resName = "Patterns";
    LanguagePatternsProvider patternsProvider = new LanguagePatternsProvider( this, resName );
    accelerators.addColumn( patternsProvider );

    accelerators.setPreferredSize( new Point( 400, 120 ) );
    // Sorting refers to the column by its label, so this string must stay equal to the label given
    // to LanguageNameProvider.
    accelerators.sortBy( new SortOrderSpec[] {
        new SortOrderSpec( "Language", false )
    } );

    Control control = accelerators.getControl();
    this.table = new ItemsTableBinding( accelerators );
    // The table starts with an empty list until load supplies entries.
    this.table.setItems( new ObservableItemList() );
    this.listEditor = new RepositoryNode3( table, this );
    // The insert and remove actions are set to null, leaving editing as the way entries change
    // here; LanguagePatternsPage accepts only an existing entry.
    this.listEditor.setInsertAction( null );
    this.listEditor.setRemoveAction( null );

    Control left = this.listEditor.buildButtons( Collections.emptyList(), composite );

    ActionBarBuilder.alignControls( control, left );
  }

  public void save( MnemonicAssigner assign ) {

    // Only hands the list editor's buttons to the assigner; entry changes are made in place by the
    // patterns page.
    this.listEditor.forEachButton( assign );
  }

  public void load( NameFormatter source ) {

    this.table.setItems( source.getEntries() );
  }

  @Override
  public void runOnClick( Object item, final ActionBarBuilder builder, final Runnable output ) {
    // Items must be SyntaxHighlightingSettingsEntry; any other type fails the cast.
    final SyntaxHighlightingSettingsEntry info = (SyntaxHighlightingSettingsEntry) item;

    editItem( info, builder, output );
  }

  @Override
  public void select(final ActionBarBuilder builder, final Object o, final ObjectConsumer consumer )
  {
    final SyntaxHighlightingSettingsEntry entry = (SyntaxHighlightingSettingsEntry) o;

    configure( builder, entry, consumer );
  }
}
