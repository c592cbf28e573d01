package norterex;

final class OffsetMarker
{
	/**
	 * Document offset, moved by the owning set on every replace.
	 */
	public int offset;

	/**
	 * The owner of this marker.
	 */
	MarkerSet owner;

	/**
	 * Get string description.
	 */
	@Override
	public String toString()
	{
		return offset + " " + owner.bias;
	}
}
