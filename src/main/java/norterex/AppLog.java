package norterex;

/**
 * The application's general log, for classes that keep no logger of their own.
 */
final class AppLog {
	static final Logger2 LOG = LoggerFactory.getLogger("norterex");

	private AppLog() {
	}
}
