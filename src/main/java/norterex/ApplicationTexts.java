package norterex;

/**
 * An application texts, as used by HighMemoryNotification.
 */
public class ApplicationTexts {
}
