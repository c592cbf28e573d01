package norterex;

/**
 * Called back to handle error.
 */
public interface ErrorHandler {
	void handle(ValidationException e);
}
