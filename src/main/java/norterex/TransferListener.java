package norterex;

/**
	Receives the progress of a data transfer.
**/
public interface TransferListener
{
	/**
		A dummy instance.
	**/
	public static final TransferListener DUMMY = bytes -> {};

	/**
		Sets the current number of transferred bytes.

		@param numBytes the current number of transferred bytes.
	**/
	public void setTransferredBytes(long numBytes);
}
