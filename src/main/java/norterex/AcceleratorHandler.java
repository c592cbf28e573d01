package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.miratra.q.core.prop.BooleanProperty;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Handles keyboard accelerators of menu items.
 * <p>
 * There is one instance per display. It is stored in the display's data and registered as key-down filter.
 */
public final class AcceleratorHandler implements Listener {
  public static final BooleanProperty tabCtrlIOption = new AcceleratorsTabCtrlIOption();

  public static void bindAccelerator(@NotNull MenuItem item, int keyCode) {
    AcceleratorHandler.getInstance(item.getDisplay()).addAccelerator(item, Integer.valueOf(keyCode));
  }

  public static void addFilter(@NotNull Listener listener, @NotNull Display display) {
    List<Listener> filters = AcceleratorHandler.getInstance(display).filters;
    Assertions.check(!filters.contains(listener));
    filters.add(listener);
  }

  public static void removeFilter(@NotNull Listener listener, @NotNull Display display) {
    List<Listener> filters = AcceleratorHandler.getInstance(display).filters;
    Assertions.check(filters.contains(listener));
    filters.remove(listener);
  }

  @NotNull
  private static AcceleratorHandler getInstance(Display display) {
    AcceleratorHandler handler = (AcceleratorHandler)display.getData("miratra.acceleratorHandler");
    if (handler == null) {
      handler = new AcceleratorHandler();
      display.setData("miratra.acceleratorHandler", handler);
      display.addFilter(SWT.KeyDown, handler);
    }
    return handler;
  }

  private final Map shellMenus = new HashMap();
  private final Map itemKeys = new HashMap();
  private final List filters = new ArrayList();
  private boolean dispatching;

  private AcceleratorHandler() {
  }

  @Override
  public void handleEvent(Event event) {
    if (dispatching) {
      // the event is being re-sent by sendEvent
      return;
    }

    if ((event.keyCode & SWT.KEY_MASK) == 0) {
      // modifier, ignore
      return;
    }

    if (runFilters(event)) {
      return;
    }

    if (event.stateMask == (SWT.CTRL | SWT.ALT)) {
      // Ctrl+Alt: try the accelerators before the widget
      if (dispatchAccelerator(event)) {
        event.doit = false;
        event.type = SWT.None;
      } else {
        handleTextKey(event);
      }
    } else {
      if (handleTextKey(event)) {
        return;
      }

      if (dispatchAccelerator(event)) {
        event.doit = false;
        event.type = SWT.None;
      }
    }
  }

  private boolean runFilters(Event event) {
    if (filters.isEmpty()) {
      return false;
    }

    // allow mutation of this.filters
    List<Listener> listeners = new ArrayList<Listener>(filters);
    for (Listener listener : listeners) {
      listener.handleEvent(event);
      if (!event.doit) {
        return true;
      }
    }

    return false;
  }

  private boolean handleTextKey(Event event) {
    Widget widget = event.widget;
    if (widget instanceof StyledText) {
      final StyledText styledText = (StyledText)widget;
      if (styledText.getEditable()) {
        if (isTextInput(event)) {
          return true;
        }
      }

      // don't block keys with custom bindings
      if (styledText.getKeyBinding((event.keyCode != 0 ? event.keyCode : event.character) | event.stateMask) != SWT.NULL) {
        return true;
      }

      if (widget instanceof QStyledText) {
        QStyledText qtext = (QStyledText)widget;
        // the text has an own action for this key
        Object action = qtext.findKeyAction(event);
        if (action != null) {
          return true;
        }
      }

    }

    sendEvent(widget, event); // notify the widget's own listeners
    if (!event.doit) {
      return true;
    }

    if (widget instanceof Text) {
      int acceleratorKey = event.keyCode | event.stateMask;
      if (event.keyCode == SWT.DEL
        || event.keyCode == SWT.CR
        || event.keyCode == SWT.BS
        || event.keyCode == SWT.HOME
        || event.keyCode == SWT.END
        || event.keyCode == SWT.PAGE_DOWN
        || event.keyCode == SWT.PAGE_UP
        || event.keyCode == SWT.ARROW_LEFT
        || event.keyCode == SWT.ARROW_RIGHT
        || event.keyCode == SWT.ARROW_UP
        || event.keyCode == SWT.ARROW_DOWN
        || acceleratorKey == (SWT.CTRL | 'c')
        || isTextInput(event)
        )
      {
        return true;
      }
    }

    return false;
  }

  private void sendEvent(Widget widget, Event event) {
    dispatching = true;
    Widget eventWidget = event.widget;
    try {
      widget.notifyListeners(event.type, event);
    } finally {
      event.widget = eventWidget;
      dispatching = false;
    }
  }

  private boolean isTextInput(Event event) {
    if (event.character == '\r' || event.character == '\n') {
      // line breaks are text input
      return true;
    }

    if (event.character == '\t') {
      if (event.keyCode == SWT.TAB ||
        tabCtrlIOption.getValue()) {
        return true;
      } else {
        // a tab character without the Tab key: clear it and leave the key to the accelerators
        event.character = '\u0000';
        return false;
      }
    }

    if ((event.stateMask & (SWT.COMMAND | SWT.CTRL | SWT.ALT)) != 0 && (event.character == event.keyCode)) {
      // modifier with the plain key, not text input
      return false;
    }

    return event.character >= ' ' && event.character != 127;
  }

  private boolean dispatchAccelerator(Event event) {
    if (event.widget == null || event.widget.isDisposed()) {
      return false;
    }

    if (!(event.widget instanceof Control)) {
      return false;
    }

    Shell shell = ((Control)event.widget).getShell();
    Map shellMenu = (Map)shellMenus.get(shell);
    if (shellMenu != null) {
      int stateMask = event.stateMask & SWT.MODIFIER_MASK;
      int keyCode = event.keyCode & SWT.KEY_MASK;
      if (keyCode != 0) {
        if (dispatchKey(keyCode, stateMask, shellMenu)) {
          return true;
        }
      }
      if ((keyCode & SWT.KEYCODE_BIT) == 0) {
        if (event.character != 0) {
          if (dispatchKey(event.character, stateMask, shellMenu)) {
            return true;
          }
        }
      }
    }

    sendEvent(shell, event);
    return !event.doit;
  }

  private boolean dispatchKey(int keyCode, int stateMask, Map shellMenu) {
    if (keyCode >= 'a' && keyCode <= 'z') {
      keyCode -= 'a' - 'A';
    }
    Integer accelerator = keyCode | stateMask;
    Object value = shellMenu.get(accelerator);
    if (value == null) {
      return false;
    }

    if (value instanceof MenuItem) {
      MenuItem item = (MenuItem)value;
      if (item.isDisposed()) {
        shellMenu.remove(accelerator);
        itemKeys.remove(item);
      } else if (item.isEnabled()) {
        fireItem(item);
      }
      return true;
    }

    Assertions.check(value instanceof List);
    List<MenuItem> items = (List<MenuItem>)value;

    // searching for enabled action with greatest priority
    MenuItem bestItem = null;
    for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
      MenuItem item = (MenuItem)iterator.next();
      if (item.isDisposed()) {
        iterator.remove();
        itemKeys.remove(item);
      } else if (item.isEnabled()) {
        int priority = UiAction.countOf(ActionWidgets.getAction(item));
        if (bestItem == null || priority > UiAction.countOf(ActionWidgets.getAction(bestItem))) {
          bestItem = item;
        }
      }
    }

    if (bestItem != null) {
      fireItem(bestItem);
      return true;
    }

    if (items.isEmpty()) {
      shellMenu.remove(accelerator);
    }
    return true;
  }

  private void fireItem(MenuItem item) {
    item.notifyListeners(SWT.Selection, null);
  }

  private void addAccelerator(MenuItem item, Integer accelerator) {
    Menu menu = item.getParent();

    if ((menu.getStyle() & SWT.POP_UP) != 0) {
      // context menu
      return;
    }

    final Shell shell = (Shell)menu.getParent();
    if (shell == null) {
      // macos menu bar
      Assertions.check(Platform2.isMac());
      item.setAccelerator(accelerator);
      return;
    }

    Map shellMenu = (Map)shellMenus.get(shell);
    removeAccelerator(item, shellMenu);

    if (accelerator == 0) {
      return;
    }

    if (shellMenu == null) {
      shellMenu = new HashMap();
      shellMenus.put(shell, shellMenu);
      final Map disposedMenu = shellMenu;
      shell.addListener(SWT.Dispose, new Listener() {
        @Override
        public void handleEvent(Event event) {
          shellMenus.remove(shell);
          for (Object value : disposedMenu.values()) {
            if (value instanceof MenuItem) {
              itemKeys.remove(value);
            } else {
              itemKeys.keySet().removeAll((List)value);
            }
          }
        }
      });
    }

    Object obj = shellMenu.get(accelerator);
    if (obj == null) {
      shellMenu.put(accelerator, item);
    } else if (obj instanceof MenuItem) {
      List<MenuItem> list = new ArrayList<MenuItem>(3);
      list.add((MenuItem)obj);
      list.add(item);
      shellMenu.put(accelerator, list);
    } else {
      Assertions.check(obj instanceof List);
      ((List<MenuItem>)obj).add(item);
    }

    itemKeys.put(item, accelerator);
  }

  private void removeAccelerator(MenuItem item, Map shellMenu) {
    Integer key = (Integer)itemKeys.remove(item);
    if (key != null) {
      Object obj = shellMenu.get(key);
      if (obj instanceof MenuItem) {
        shellMenu.remove(key);
      } else if (obj instanceof List) {
        List<MenuItem> list = (List<MenuItem>)obj;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
          MenuItem other = (MenuItem)iterator.next();
          if (other != item) {
            // search deleted items, too
            if (!other.isDisposed()) {
              continue;
            }
          }
          iterator.remove();
        }
        if (list.isEmpty()) {
          shellMenu.remove(key);
        }
      }
    }
  }
}
