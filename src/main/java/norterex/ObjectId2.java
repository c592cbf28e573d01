package norterex;

import org.jetbrains.annotations.Nullable;

/** Interface that abstracts the serialization ids of objects. */
public interface ObjectId2 
{

	/** Returns the serialization id of this object or null 
	 * if the object wasn't 
	 * referenced by another object. */
	@Nullable
    public String getId();
	
}
