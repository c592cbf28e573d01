package norterex;

/**
 * GMDOC LfsCommand.
 */
public class LfsCommand {
}
