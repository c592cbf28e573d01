package norterex;

/**
 * Toolbar controller.
 */
public class ToolbarController {
}
