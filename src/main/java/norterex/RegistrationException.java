/*
 * Unchecked, so register can throw it without a throws clause; the constructors mirror
 * RuntimeException's four.
 */
package norterex;

/** Thrown when registrations in a {@link DefaultRegistry} conflict. */
public class RegistrationException extends RuntimeException {
    public RegistrationException() {
    }

    public RegistrationException(String message) {
        super(message);
    }

    public RegistrationException(Throwable cause) {
        super(cause);
    }

    public RegistrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
