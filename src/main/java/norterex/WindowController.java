package norterex;

/**
 * Window controller.
 */
public class WindowController {
}
