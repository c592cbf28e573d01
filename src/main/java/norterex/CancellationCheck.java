package norterex;

public interface CancellationCheck
{
	/**
	 * Check that never throws.
	 */
	public static final CancellationCheck DUMMY = () -> {};

	/**
		Checks whether the operation has been cancelled. If so, an
		{@link OperationCancelledException} is thrown by this method.
	**/
	public void checkCancelled();
}
