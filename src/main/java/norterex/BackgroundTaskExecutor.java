package norterex;

/**
 * A background task executor, as used by TreeLoader.
 */
public class BackgroundTaskExecutor {
}
