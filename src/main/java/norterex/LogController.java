package norterex;

/**
 * Controls the loading of a log.
 */
public class LogController {
}
