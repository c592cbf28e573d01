package norterex;

/**
 * Registration sink.
 */
public class RegistrationSink {
}
