package norterex;

/**
 * Interface fields are implicitly public static final, so every implementer shares this one
 * logger.
 */
public interface CommandSettings extends CommandSource {

    /**
     * {@link Logger2} instance for "norterex.command".
     */
    Logger2 commandKey = LoggerFactory.getLogger("norterex.command");

}
