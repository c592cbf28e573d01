package norterex;

/**
 * GMDOC LogRepositoryHandler.
 */
public class LogRepositoryHandler {
}
