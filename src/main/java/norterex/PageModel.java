package norterex;

import org.eclipse.swt.SWT;

/**
 * The actions and menu bar of the investigate window: the shared blame menus, with a File menu for
 * opening a file, showing its log and closing the window, and a Help menu.
 */
public class PageModel extends BlameActions {

  public static final ActionId SHOW_LOG = ActionId.of("showLog");

  public PageModel() {
    final MenuStructure file = new MenuStructure("File");
    file.addItem(OPEN, DialogStrings.appendEllipsis("Open"), getEvents()).keyStrokeCodes(SWT.CTRL, 'O');
    file.addItem(SHOW_LOG, "Show Log", getEvents());
    file.addSeparator();
    AbstractWindow.addCloseMenu(file, getEvents());

    final MenuStructure help = new MenuStructure(MenuStrings.getHelpMenu());
    help.addItem(RESET_INLINE_HELP, "Reset Inline Help", getEvents());
    help.addSeparator();
    help.addItem(REGISTER, RegisterTexts.registerTitle(), getEvents());
    help.addItem(LICENSE_AGREEMENT, LicenseAction.title6, getEvents());
    help.addItem(ABOUT, AboutTexts.aboutTitle(), getEvents());

    final MenuBuilder2 menuBar = getCommandEvents();
    menuBar.addItem(file);
    menuBar.addItem(createBlameMenu());
    menuBar.addItem(createViewMenu());
    menuBar.addItem(createNavigationMenu());
    menuBar.addItem(createWindowMenu(false));
    menuBar.addItem(help);
  }
}
