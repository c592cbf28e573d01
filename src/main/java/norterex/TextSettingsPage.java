/*
 * Settings page that edits a SettingsHolder's text preferences on four tabs: Font, Behavior,
 * Colors and Languages. createControl builds the tabs and setup gives the panels mnemonic scopes.
 * loadFrom fills the panels from a holder, and saveTo writes font, colors, behavior and language
 * options back.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class TextSettingsPage
    implements PageFactory {

  private final FontSettingsEditor            fontPanel     = new FontSettingsEditor();
  private final ChangeBehaviorPanel       behaviorPanel = new ChangeBehaviorPanel();
  private final SmartEditOptionsPanel     languagePanel = new SmartEditOptionsPanel();
  private final ColorSchemeSettings colorPanel;
  private final LanguageSettingsPanel syntaxPanel;
  private final String                          name;

  public TextSettingsPage( String name, boolean globalOnly, DialogParent pd ) {
    this.name  = name;
    colorPanel = new ColorSchemeSettings( globalOnly );
    syntaxPanel = new LanguageSettingsPanel( pd );
  }

  @Override
  public String getTitle() {
    return name;
  }

  @NotNull
  @Override
  public Control createControl( @NotNull Composite parent ) {
    TabContainer pages = TabContainer.create( parent );

    fontPanel.createControl( pages.addPage( "Font" ) );
    buildBehaviorPanel( pages.addPage( "Behavior" ) );
    colorPanel.buildControls( pages.addPage( "Colors" ) );
    syntaxPanel.createControl( pages.addPage( "Languages" ) );

    return pages.getControl();
  }

  @Override
  public void setup( @NotNull MnemonicAssigner mn ) {
    fontPanel.attach( mn.createChild() );
    colorPanel.attachToolbar( mn.createChild() );

    MnemonicAssigner child = mn.createChild();
    // Both panels sit on the Behavior tab, so they share one mnemonic scope.
    behaviorPanel.setLayoutData( child );
    languagePanel.bindPreferences( child );

    syntaxPanel.save( mn.createChild() );
  }


  public void loadFrom( SettingsHolder sh ) {
    fontPanel.applyFont( sh.getFontSettings() );
    colorPanel.applyScheme( sh );
    behaviorPanel.applyBehavior( sh.getActions() );
    // Language options are read from the same actions object as behavior.
    languagePanel.loadFromSettings( sh.getActions() );
    syntaxPanel.load( sh.getSyntaxHighlighting() );
  }

  public void saveTo( SettingsHolder sh )
      throws UserException {
    fontPanel.readFont( sh.getFontSettings() );
    colorPanel.saveScheme( sh );
    behaviorPanel.syncBehavior( sh.getActions() );
    languagePanel.saveToSettings( sh.getActions() );
  }

  private void buildBehaviorPanel( Composite pp ) {
    // One growing column holds three rows: the language panel, a section gap, then the behavior
    // panel.
    pp = WidgetFactory.createOutlinedComposite( pp );
    GridLayoutHelper grid = GridLayoutHelper.createGrid( pp );
    grid.addColumnGrow();
    grid.addRowFixed();
    grid.addSectionGapRow();
    grid.addRowFixed();

    // Rows 0 and 2 are the fixed rows, and row 1 is the gap.
    grid.place( languagePanel.createControl( pp ), 0, 0 );
    grid.place( behaviorPanel.createPanel( pp ), 2, 0 );
  }
}
