package norterex;

/**
 * GMDOC LogController.
 */
public class LogController {
}
