package norterex;

/**
 * A command console.
 */
public interface CommandConsole {
}
