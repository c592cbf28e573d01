package norterex;

/**
	Simple convenience class performing cancellation checks with a {@link CancelToken}.
**/
public class CancellationChecker
  implements CancellationCheck {

	public CancellationChecker(
	  CancelToken cancellable) {
		this.cancellable = cancellable; }

	@Override
	public void checkCancelled() {
		// The checked OperationCancelledException is thrown unchecked, as checkCancelled declares no
		// exceptions.
		try {
			if(cancellable.isCancelled()) {
				throw new OperationCancelledException(); } }
		catch(Throwable t) {
			throw sneakyThrow(t); } }

	// Rethrows the checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown; }

	private final CancelToken cancellable;
}
