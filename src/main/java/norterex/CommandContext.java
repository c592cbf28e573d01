package norterex;

/**
 * Holds the shared "norterex.command" logger that command classes use.
 */
public interface CommandContext extends CommandSource {
    Logger2 log = LoggerFactory.getLogger("norterex.command");
}
