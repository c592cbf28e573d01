package norterex;

/**
 * Source of the loggers that {@link LoggerFactory} hands out, one per category name.
 */
public interface LoggerProvider {
	Logger2 getLogger(String category);
}
