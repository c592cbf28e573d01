package norterex;

/**
 * Thrown when an object is not of one of the kinds the code handles.
 */
public class TypecheckFailureError extends Error {

	public TypecheckFailureError() {
		super("Unexpected type");
	}
}
