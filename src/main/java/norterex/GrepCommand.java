package norterex;

/**
 * GMDOC GrepCommand.
 */
public class GrepCommand {
}
