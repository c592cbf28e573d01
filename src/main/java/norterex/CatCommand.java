package norterex;

/**
 * A cat command.
 */
public class CatCommand {
}
