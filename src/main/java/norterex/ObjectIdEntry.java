/*
 * Holds one object's numeric id as a string, plus two bit flags that mark whether the object was
 * written in full and whether it was referenced.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/** Entry in the {@link ObjectIdRegistry}. */
final class ObjectIdEntry implements ObjectId2
{
	private static final byte FL_WRITTEN = 0x01;
	private static final byte FL_REFERENCED = 0x02;
	
	private final String id;
	private byte flags;
	
	public ObjectIdEntry(int idValue, boolean written) 
	{
		id = String.valueOf(idValue);
		flags = 0;
		setWritten(written);
	}
	
	@Override
	@Nullable
    public String getId()
	{
		// An entry that was only written yields null until it is marked referenced, so ids appear
		// only on objects that something refers to.
		return MathUtils.isBitSet(flags, FL_REFERENCED) ? id : null;
	}

	public boolean isWritten()
	{
		return MathUtils.isBitSet(flags, FL_WRITTEN);
	}
	
	public void setWritten(boolean v)
	{
		flags = MathUtils.setBit(flags, FL_WRITTEN, v);
	}
	
	public void setReferenced(boolean v)
	{
		flags = MathUtils.setBit(flags, FL_REFERENCED, v);
	}
}
