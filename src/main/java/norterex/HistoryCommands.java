/*
 * Defines the history window's command ids and builds its menu structure. The constructor
 * assembles five menus (compare, log, edit, navigation, windows) into one menu bar and drops any
 * that end up empty. actionSet is passed to every menu builder as the shortcut registrar.
 * registerCommand must be called afterwards to turn the structure into the real menu bar on a
 * window's shell.
 */
package norterex;

import org.eclipse.swt.SWT;

/**
 * Command ids are public constants, so listeners such as CompareMenuListener can add the same
 * action to context menus.
 */
public final class HistoryCommands
{
  public static final ActionId compareCommand            = ActionId.of( "compare");
  public static final ActionId logCommand                = ActionId.of( "log");

  public static final ActionId commitNextCommand         = ActionId.of( "commit-next");
  public static final ActionId commitPreviousCommand     = ActionId.of( "commit-previous");
  public static final ActionId commitFirstCommand        = ActionId.of( "commit-first");
  public static final ActionId commitLastCommand         = ActionId.of( "commit-last");
  public static final ActionId commitPrecedingLineCommand= ActionId.of( "commit-preceding-line");
  public static final ActionId undoGotoCommand           = ActionId.of( "undo-goto");

  public static final ActionId hideViewCommand           = ActionId.of( "windowHideView");
  public static final ActionId lineHistoryCommand        = ActionId.of( "windowLineHistory");
  /**
   * Reuses the shared window maximize/restore id instead of defining a new one.
   */
  public static final ActionId maximizeCommand           = ActionIds.windowMaximizeRestore;

  /**
   * Collects every action the menu builders register; exposed through getActionSet.
   */
  private final ActionRegistry2       actionSet = new ActionRegistry2();
  private final MenuBuilder2       menuBar   = new MenuBuilder2();


  public HistoryCommands()
  {
    menuBar.addItem( buildCompareMenu( actionSet));
    menuBar.addItem( buildLogMenu( actionSet));
    menuBar.addItem( buildEditMenu( actionSet));
    menuBar.addItem( buildNavigationMenu( actionSet));
    menuBar.addItem( buildWindowsMenu( actionSet));
    // Runs after all menus are added, so a menu left without items is removed from the bar.
    menuBar.removeEmpty();
  }

  public ActionRegistry2 getActionSet()
  { return actionSet; }

  public MenuBuilder2 getMenuBar()
  { return menuBar; }

  /**
   * A fresh SettingsRegistry is registered with the window before the menu bar is built against it
   * and the window's shell. Each call builds a new menu bar from the same structure.
   */
  public void registerCommand( ActionLookup handlerLookup, WindowFrame window)
  {
    final SettingsRegistry cmdRegistry = new SettingsRegistry(); 
    window.registerWindowSetting( cmdRegistry);
    menuBar.buildMenuBar( handlerLookup, cmdRegistry, window.getShell());
  }

  private MenuStructure buildCompareMenu( ShortcutRegistrar cmdRegistry)
  {
    MenuStructure smMenu = new MenuStructure( FileMenuTexts.getTitle());
    smMenu.addItem( compareCommand, LineHistoryTexts.compareMenuItem(), cmdRegistry);
    smMenu.addItem( logCommand, LineHistoryTexts.logMenuItem(), cmdRegistry);
    smMenu.addSeparator();
    AbstractWindow.addCloseMenu( smMenu, cmdRegistry);
    return smMenu;
  }

  private MenuStructure buildLogMenu( ShortcutRegistrar cmdRegistry)
  {
    MenuStructure menuAccessor = StandardMenus.createLogMenu( cmdRegistry);
    menuAccessor.addSeparator();
    CustomizeActionBase.register( menuAccessor, cmdRegistry);
    return menuAccessor;
  }

  private MenuStructure buildEditMenu( ShortcutRegistrar cmdRegistry)
  {
      return StandardMenus.createEditMenu( cmdRegistry);
  }

  /**
   * Navigation shortcuts use Alt with Home, Up, Down and End for first, previous, next and last
   * commit. Alt+PageUp is the preceding-line commit, Ctrl+Z undoes a goto, and the go-to-line item
   * is added last.
   */
  private MenuStructure buildNavigationMenu( ShortcutRegistrar cmdRegistry)
  {
    MenuStructure smMenu = new MenuStructure( LineHistoryTexts.navigationMenu());
    smMenu.addItem( commitFirstCommand, LineHistoryTexts.firstCommit(), cmdRegistry)
          .keyStrokeCodes( SWT.ALT, SWT.HOME);
    smMenu.addItem( commitPreviousCommand, LineHistoryTexts.previousCommit(), cmdRegistry)
          .keyStrokeCodes( SWT.ALT, SWT.ARROW_UP);
    smMenu.addItem( commitNextCommand, LineHistoryTexts.nextCommit(), cmdRegistry)
          .keyStrokeCodes( SWT.ALT, SWT.ARROW_DOWN);
    smMenu.addItem( commitLastCommand, LineHistoryTexts.lastCommit(), cmdRegistry)
          .keyStrokeCodes( SWT.ALT, SWT.END);
    smMenu.addSeparator();
    smMenu.addItem( commitPrecedingLineCommand, LineHistoryTexts.precedingLineCommit(), cmdRegistry)
          .keyStrokeCodes( SWT.ALT, SWT.PAGE_UP);
    smMenu.addSeparator();
    smMenu.addItem( undoGotoCommand, LineHistoryTexts.undoGoto(), cmdRegistry).keyStrokeCodes( SWT.CTRL, 'Z');
    smMenu.addSeparator();
    HtmlTags.addGotoLineItem( smMenu, cmdRegistry);
    return smMenu;
  }

  private MenuStructure buildWindowsMenu( ShortcutRegistrar cmdRegistry)
  {
    MenuStructure smMenu = new MenuStructure( MenuStrings.getWindowMenu());
    AbstractWindow.addWindowMenu( smMenu,cmdRegistry);
    ToggleShortcutAction.registerShortcut( smMenu.addItem( maximizeCommand, "Maximize View", cmdRegistry));
    RegisterShortcutAction.registerShortcut( smMenu.addItem( hideViewCommand, "Hide View", cmdRegistry));
    smMenu.addSeparator();
    // KeyModifiers.PRIMARY combined with Shift gives the platform's primary modifier plus Shift+1.
    smMenu.addItem( lineHistoryCommand, "Line History", cmdRegistry)
          .keyStrokeCodes( KeyModifiers.PRIMARY | SWT.SHIFT, '1');
    smMenu.addSeparator();
    // Reserves a slot by id where the list of open windows goes.
    smMenu.addItemId( "windows");
    return smMenu;
  }
}
