/*
 * Builds the compare window's menu model once, in the constructor: File, Edit, View, Go To and
 * Window menus. Each item is keyed by an action ID and registered through one ActionRegistry2 that
 * serves as the ShortcutRegistrar. addActions later renders that model as a menu bar on a frame's
 * shell, using a caller-supplied action lookup. The ID constants here must therefore match the IDs
 * under which the toolbar registers its actions.
 */
package norterex;

import org.eclipse.swt.SWT;

public final class CompareActions {

  public static final ActionId SAVE_ICON = ActionId.of( "file-save" );
  public static final ActionId EXPORT_HTML_ICON = ActionId.of( "file-export-html" );
  public static final ActionId REFRESH_ICON = ActionId.of( "view-refresh" );
  /**
   * The ActionRegistry2 that every create method receives as its ShortcutRegistrar, and that
   * getActionSet hands to CompareToolbar's superclass.
   */
  private final ActionRegistry2 actionSet;
  private final MenuBuilder2 actionRegistry;

  public CompareActions() {
    this.actionSet = new ActionRegistry2();
    this.actionRegistry = new MenuBuilder2();
    this.actionRegistry.addItem( this.createSaveAction( this.actionSet ) );
    this.actionRegistry.addItem( this.createExportAction( this.actionSet ) );
    this.actionRegistry.addItem( this.createRefreshAction( this.actionSet ) );
    this.actionRegistry.addItem( this.createNavigation( this.actionSet ) );
    this.actionRegistry.addItem( this.createWindowsMenu( this.actionSet ) );
    // Runs once, after all five menus are added, so it sees the complete menu model.
    this.actionRegistry.removeEmpty();
  }

  public ActionRegistry2 getActionSet() {
    return this.actionSet;
  }

  /**
   * Each call makes a new SettingsRegistry and registers it with the frame before the menu bar is
   * built on the frame's shell; CompareToolbar.refreshActions calls this with its own action
   * lookup.
   */
  public void addActions( ActionLookup actionSet, WindowFrame frame ) {
    SettingsRegistry settings = new SettingsRegistry();
    frame.registerWindowSetting( settings );
    this.actionRegistry.buildMenuBar( actionSet, settings, frame.getShell() );
  }

  public MenuBuilder2 getActionRegistry() {
    return this.actionRegistry;
  }

  /**
   * Builds the whole File menu: Save with primary modifier plus S and an icon, Export HTML, a
   * separator, then AbstractWindow's close entries.
   */
  private MenuStructure createSaveAction( ShortcutRegistrar registrar ) {
    MenuStructure fileMenu = new MenuStructure( MenuStrings.getFileMenu() );
    // 83 is the key code of 'S'
    fileMenu.addItem( SAVE_ICON, SaveDialogTexts.getSaveLabel(), registrar )
      .keyStrokeCodes( KeyModifiers.PRIMARY, 'S' )
      .iconWithTooltip( CompareSettingsImages.getSaveIcon(), SaveDialogTexts.getSaveTitle(),
                        SaveDialogTexts.getSaveTooltip() );
    fileMenu.addItem( EXPORT_HTML_ICON, SaveDialogTexts.getExportHtmlLabel(), registrar );
    fileMenu.addSeparator();
    AbstractWindow.addCloseMenu( fileMenu, registrar );
    return fileMenu;
  }

  /**
   * Builds the Edit menu from DiffActions' diff items, then appends the customize entry after a
   * separator.
   */
  private MenuStructure createExportAction( ShortcutRegistrar registrar ) {
    MenuStructure editMenu = DiffActions.createDiffToolbar( MenuStrings.getEditMenu(), true,
                                                            registrar );
    editMenu.addSeparator();
    CustomizeActionBase.register( editMenu, registrar );
    return editMenu;
  }

  /**
   * Builds the View menu: Reload bound to F5 with no modifier (0), then DiffActions' view items.
   */
  private MenuStructure createRefreshAction( ShortcutRegistrar registrar ) {
    MenuStructure viewMenu = new MenuStructure( MenuStrings.getViewMenu() );
    viewMenu.addItem( REFRESH_ICON, ReloadLabels.getReloadText(), registrar )
      .keyStrokeCodes( 0, SWT.F5 )
      .iconWithTooltip( Icons.getRefresh(), ReloadLabels.getReloadLabel(),
                        ReloadLabels.getReloadDescription() );
    viewMenu.addSeparator();
    DiffActions.addViewActions( viewMenu, registrar );
    return viewMenu;
  }

  private MenuStructure createNavigation( ShortcutRegistrar registrar ) {
    return DiffActions.createMovementToolbar( MenuStrings.getGoToMenu(), registrar );
  }

  /**
   * The Window menu gets AbstractWindow's shared entries, then an item with the ID "windows".
   */
  private MenuStructure createWindowsMenu( ShortcutRegistrar registrar ) {
    MenuStructure windowsMenu = new MenuStructure( MenuStrings.getWindowMenu() );
    AbstractWindow.addWindowMenu( windowsMenu, registrar );
    windowsMenu.addItemId( "windows" );
    return windowsMenu;
  }
}
