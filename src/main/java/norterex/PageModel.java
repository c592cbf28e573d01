package norterex;

import org.eclipse.swt.SWT;

/**
 * The actions and menu bar of the DeepGit window: the shared blame menus, with a File menu for
 * opening a file and showing its log.
 */
public class PageModel extends BlameActions {

  public static final ActionId SHOW_LOG = ActionId.of("showLog");

  public PageModel() {
    final MenuStructure file = new MenuStructure("File");
    file.addItem(OPEN, DialogStrings.appendEllipsis("Open"), getEvents()).keyStrokeCodes(SWT.CTRL, 'O');
    file.addItem(SHOW_LOG, "Show Log", getEvents());

    final MenuBuilder2 menuBar = getCommandEvents();
    menuBar.addItem(file);
    menuBar.addItem(createBlameMenu());
    menuBar.addItem(createViewMenu());
    menuBar.addItem(createNavigationMenu());
    menuBar.addItem(createWindowMenu(false));
  }
}
