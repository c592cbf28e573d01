package norterex;

/**
 * The layout of the log window: its panes and the actions and menus that go with them.
 */
public class LayoutModel {
}
