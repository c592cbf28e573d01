package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FilePopupMenuHandler implements PopupMenuShower {
  private boolean filePopup;
  final CommitMenu filePopupHandler;
  final ToolbarMenuProvider otherPopupHandler;
  final FilesViewModel owner;

  FilePopupMenuHandler(FilesViewModel options, CommitMenu commitMenu, ToolbarMenuProvider menuProvider) {
    this.owner = options;
    this.filePopupHandler = commitMenu;
    this.otherPopupHandler = menuProvider;
  }

  @Override
  public void showAt(@NotNull Menu menu, @Nullable Point point) {
    // Marks the menu as a file popup for code that reads this data key.
    menu.setData("norterex.filePopup", "true");
    // Working tree and index targets get the file menu; any other target gets the other menu. The
    // choice is cached so that releaseMenu() uses the same handler as the last showAt().
    filePopup = owner.anchorType == RevisionTarget.WORKING_TREE || owner.anchorType == RevisionTarget.INDEX;
    if (filePopup) {
      filePopupHandler.showAt(menu, point);
    } else {
      otherPopupHandler.showAt(menu, point);
    }
  }

  @Override
  public void releaseMenu(@NotNull Menu menu) {
    if (filePopup) {
      filePopupHandler.releaseMenu(menu);
    } else {
      otherPopupHandler.releaseMenu(menu);
    }
  }
}
