package norterex;

/**
 * Source of the loggers that {@link LoggerFactory} hands out, one per category name.
 */
public interface LogProvider2 {
	Logger2 getLogger(String category);
}
