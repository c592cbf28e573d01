/*
 * Defines the action identifiers of the blame window and builds its Blame, View, Navigation and
 * Window menus, binding each identifier to a label and, where given, an icon, tooltip and key
 * stroke. Each create method fills a new MenuStructure and passes the one ActionRegistry2 this
 * object owns to every item and helper. Because all menus share that registry, getEvents exposes
 * the same registry that holds every item built here. addAction is separate from the menus: it
 * creates a fresh SettingsRegistry, registers it with the frame, and has the MenuBuilder2 build
 * the menu bar for the frame's shell. The class is abstract with a protected constructor, so only
 * subclasses create instances.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public abstract class BlameActions {

  /**
   * Identifiers that menu items and handlers are keyed by; each is created once, through
   * ActionId.of, from its own string.
   */
  public static final ActionId ABOUT = ActionId.of("about");
  public static final ActionId LICENSE_AGREEMENT = ActionId.of("licenseAgreement");

  public static final ActionId OPEN = ActionId.of("open");
  public static final ActionId RESET_INLINE_HELP = ActionId.of("resetInlineHelp");
  public static final ActionId REGISTER = ActionId.of("register");

  public static final ActionId NEXT_CHANGE = ActionId.of("nextChange");
  public static final ActionId PREVIOUS_CHANGE = ActionId.of("previousChange");
  public static final ActionId BACK = ActionId.of("back");
  public static final ActionId FORWARD = ActionId.of("forward");
  public static final ActionId FOLLOW_RENAMES = ActionId.of("followRenames");
  public static final ActionId EXTEND_LINE_TO_BLOCK = ActionId.of("extendLineToBlock");
  public static final ActionId OPTIMIZE_CREATION_ORIGINS = ActionId.of("optimizeCreationOrigins");
  public static final ActionId IGNORE_WHITESPACE_ONLY_CHANGES = ActionId.of("ignoreWhitespaceOnlyChanges");
  public static final ActionId SHOW_LINE_NUMBERS = ActionId.of("showLineNumbers");

  public static final ActionId HIGHLIGHT_BLAME_CHANGES = ActionId.of("highlightBlameChanges");
  public static final ActionId HIGHLIGHT_ORIGIN_CHANGES = ActionId.of("highlightOriginChanges");

  public static final ActionId WINDOW_HORIZONTAL_LAYOUT = ActionId.of("windowHorizontalLayout");
  public static final ActionId WINDOW_VERTICAL_LAYOUT = ActionId.of("windowVerticalLayout");

  public static final ActionId VIEW_TOOLBAR = ActionId.of("viewToolbar");

  public static final ActionId PERSPECTIVE_COMMIT = ActionId.of("perspectiveCommit");
  public static final ActionId PERSPECTIVE_BLAME_SIMPLE = ActionId.of("perspectiveBlameSimple");
  public static final ActionId PERSPECTIVE_BLAME_ORIGIN = ActionId.of("perspectiveBlameOrigin");
  public static final ActionId PERSPECTIVE_ORIGINS = ActionId.of("perspectiveOrigins");

  public static final ActionId TOGGLE_LINE_HISTORY = ActionId.of("toggleLineHistory");
  public static final ActionId SET_ENCODING = ActionId.of("setEncoding");

  public static final ActionId WINDOW_NEW = ActionId.of("windowNew");
  public static final ActionId WINDOW_HIDE_VIEW = ActionId.of("windowHideView");
  public static final ActionId WINDOW_MAXIMIZE_RESTORE = ActionId.of("windowMaximizeRestore");

  /**
   * Single registry shared by all menu builders of this object: addItem and the HtmlTags,
   * AbstractWindow and CustomizeActionBase helpers all receive it, and getEvents returns this same
   * instance.
   */
  private final ActionRegistry2 events = new ActionRegistry2();
  /**
   * Used by addAction to build the menu bar; getCommandEvents returns this same instance.
   */
  private final MenuBuilder2 commandEvents = new MenuBuilder2();

  protected BlameActions() {
  }

  public final ActionRegistry2 getEvents() {
    return this.events;
  }

  public final MenuBuilder2 getCommandEvents() {
    return this.commandEvents;
  }

  /**
   * Each call creates a new SettingsRegistry and registers it with the frame before the menu bar
   * is built, so the builder gets the registry that the frame now holds, together with the frame's
   * shell.
   */
  public final void addAction(ActionLookup context, WindowFrame frame) {
    SettingsRegistry windowSettings = new SettingsRegistry();
    frame.registerWindowSetting(windowSettings);
    this.commandEvents.buildMenuBar(context, windowSettings, frame.getShell());
  }

  /**
   * Blame menu in three groups split by separators: the copy item, the search items (built with
   * the flag false), then whatever CustomizeActionBase registers.
   */
  protected final MenuStructure createBlameMenu() {
    MenuStructure menu = new MenuStructure(MenuTitles.getBlameMenuTitle());

    HtmlTags.addCopyItem(menu, this.events);
    menu.addSeparator();

    HtmlTags.addSearchItems(menu, false, this.events);
    menu.addSeparator();

    CustomizeActionBase.register(menu, this.events);

    return menu;
  }

  /**
   * View menu; the order of addItem calls and separators is the order the items appear in.
   */
  protected final MenuStructure createViewMenu() {
    MenuStructure menu = new MenuStructure("View");
    menu.addItem(VIEW_TOOLBAR, "Show Toolbar", this.events);
    menu.addSeparator();

    // Back and Forward get icons and short tooltip labels besides their menu text, and Alt with
    // the left or right arrow; each long tooltip text passes through appendEllipsis.
    menu.addItem(BACK, "Go Back", this.events)
        .iconWithTooltip(DeepGitImages.getBackImage(), "Back",
            DialogStrings.appendEllipsis("Go back to previous blame"))
        .keyStrokeCodes(SWT.ALT, SWT.ARROW_LEFT);
    menu.addItem(FORWARD, "Go Forward", this.events)
        .iconWithTooltip(DeepGitImages.getForwardImage(), "Forward",
            DialogStrings.appendEllipsis("Go forward to next blame"))
        .keyStrokeCodes(SWT.ALT, SWT.ARROW_RIGHT);
    menu.addSeparator();

    menu.addItem(FOLLOW_RENAMES, "Follow Renames", this.events)
        .keyStrokeCodes(SWT.CTRL, 'R');
    menu.addItem(IGNORE_WHITESPACE_ONLY_CHANGES, "Ignore Whitespace Changes", this.events)
        .keyStrokeCodes(SWT.CTRL, 'I');
    menu.addSeparator();

    menu.addItem(EXTEND_LINE_TO_BLOCK, "Extend Lines To Blocks", this.events)
        .keyStrokeCodes(SWT.CTRL, 'X');
    menu.addItem(OPTIMIZE_CREATION_ORIGINS, "Optimize 'Appeared Here' Origins", this.events);
    menu.addSeparator();

    menu.addItem(HIGHLIGHT_BLAME_CHANGES, "Highlight Changes of Current Blame Commit", this.events);
    menu.addItem(HIGHLIGHT_ORIGIN_CHANGES, "Highlight Changes of Current Origin Commit", this.events);
    menu.addSeparator();

    // Syntax items from HtmlTags share a group with Show Line Numbers; no separator is added
    // between them.
    HtmlTags.addSyntaxItems(menu, this.events);

    menu.addItem(SHOW_LINE_NUMBERS, "Show Line Numbers", this.events);
    menu.addSeparator();

    menu.addItem(SET_ENCODING, DialogStrings.appendEllipsis("Encoding"), this.events);
    // The full-screen item comes from AbstractWindow and joins the Encoding group before the
    // separator.
    AbstractWindow.addFullScreenMenu(menu, this.events);
    menu.addSeparator();

    HtmlTags.addViewItems(menu, this.events);

    return menu;
  }

  /**
   * Navigation menu with previous and next change, then the go-to-line item after a separator.
   */
  protected final MenuStructure createNavigationMenu() {
    MenuStructure menu = new MenuStructure(MenuTitles.getNavigationMenuTitle());

    menu.addItem(PREVIOUS_CHANGE, "Previous Change", this.events)
        .keyStrokeCodes(SWT.SHIFT, SWT.F6)
        .iconWithTooltip(CompareIcons.getPreviousIcon(),
            "Prev. Change", "Go to previous change in current view.");
    // Next Change uses F6 with 0 in the modifier position, while Previous Change uses Shift with
    // F6, so the two differ only by Shift.
    menu.addItem(NEXT_CHANGE, "Next Change", this.events)
        .keyStrokeCodes(0, SWT.F6)
        .iconWithTooltip(CompareIcons.getNextIcon(),
            "Next Change", "Go to next change in current view.");
    menu.addSeparator();

    HtmlTags.addGotoLineItem(menu, this.events);

    return menu;
  }

  /**
   * Window menu; addNewWindow decides whether the New Window item (Ctrl+N) and its separator come
   * first.
   */
  protected final MenuStructure createWindowMenu(boolean addNewWindow) {
    MenuStructure menu = new MenuStructure("Window");

    if (addNewWindow) {
      menu.addItem(WINDOW_NEW, "New Window", this.events).keyStrokeCodes(SWT.CTRL, 'N');
      menu.addSeparator();
    }

    // Window items from AbstractWindow come before the perspective items.
    AbstractWindow.addWindowMenu(menu, this.events);

    // Four perspective items; Log, Blame and Blame+Origins share the blame image, and only Origins
    // uses the compare image.
    menu.addItem(PERSPECTIVE_COMMIT, "Log Perspective", this.events)
        .iconWithTooltip(DeepGitImages.getBlameImage(),
            "Log", "Investigate Log.");
    menu.addItem(PERSPECTIVE_BLAME_SIMPLE, "Blame Perspective", this.events)
        .iconWithTooltip(DeepGitImages.getBlameImage(),
            "Blame", "Find where the line originates from in simple cases when there are no alternative Origins.");
    menu.addItem(PERSPECTIVE_BLAME_ORIGIN, "Blame+Origins Perspective", this.events)
        .iconWithTooltip(DeepGitImages.getBlameImage(),
            "Blame+Origins", "Find where the line originates from in cases where you need to choose from one of possible Origins.");
    menu.addItem(PERSPECTIVE_ORIGINS, "Origins Perspective", this.events)
        .iconWithTooltip(DeepGitImages.getCompareImage(),
            "Origins", "Find out what else happened where the line originates from.");
    menu.addSeparator();

    menu.addItem(TOGGLE_LINE_HISTORY, "Line History", this.events);
    menu.addSeparator();

    menu.addItem(WINDOW_HORIZONTAL_LAYOUT, "Horizontal Blame + Origins Layout", this.events);
    menu.addItem(WINDOW_VERTICAL_LAYOUT, "Vertical Blame + Origins Layout", this.events);
    menu.addSeparator();
    // Maximize View and Hide View get their shortcuts through these two helpers, which take the
    // builder returned by addItem, rather than through keyStrokeCodes.
    ToggleShortcutAction.registerShortcut(
        menu.addItem(WINDOW_MAXIMIZE_RESTORE, "Maximize View", this.events));
    RegisterShortcutAction.registerShortcut(
        menu.addItem(WINDOW_HIDE_VIEW, "Hide View", this.events));

    // An item known only by the id "windows" is added last, after all fixed items.
    menu.addItemId("windows");

    return menu;
  }

  /**
   * Adds an item through the shared registry like the create methods do, but checks its three
   * arguments first; each IllegalArgumentException names the index of the null argument (0 menu, 1
   * actionId, 2 text).
   */
  @NotNull
  protected final ShortcutBuilder addMenuItem(
      @NotNull MenuStructure menu,
      @NotNull ActionId actionId,
      @NotNull String text) {
    if (menu == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (actionId == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (text == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    ShortcutBuilder builder = menu.addItem(actionId, text, this.events);
    // A null builder from addItem is turned into an IllegalStateException, so callers never
    // receive null.
    if (builder == null) {
      throw new IllegalStateException(
          String.format("@NotNull method must not return null"));
    }
    return builder;
  }

}
