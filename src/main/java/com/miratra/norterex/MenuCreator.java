package com.miratra.norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import norterex.ActionWidgets;
import norterex.AppLocations;
import norterex.CloseFrameAction;
import norterex.ComponentFactory;
import norterex.UiAction;

/**
 * Creates the menu of the tray icon: one entry shows the main window, one exits the application.
 */
public class MenuCreator implements ComponentFactory {

  private final UpdateManager context;

  MenuCreator(@NotNull UpdateManager context) {
    this.context = context;
  }

  @Override
  @NotNull
  public Object createComponent(@NotNull Object parent) {
    final Menu menu = new Menu((Shell) parent, SWT.POP_UP);
    ActionWidgets.createMenuItem(new UiAction("Show " + AppLocations.getSecondaryPath()) {
      @Override
      protected void executeAction() {
        context.getRepositoryController().showMainView();
      }
    }, menu);
    new MenuItem(menu, SWT.SEPARATOR);
    ActionWidgets.createMenuItem(CloseFrameAction.create(context.getFrameContext().getFrameManager(), "Exit", null), menu);
    return menu;
  }
}
