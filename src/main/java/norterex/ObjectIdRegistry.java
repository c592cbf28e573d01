/*
 * Gives each Persistable one ObjectIdEntry with a sequential id, stored in an IdentityObjectMap.
 * registerWrite and assignId both create the entry if it is absent, so ids follow the order in
 * which objects are first met in either role. A second registerWrite of the same object throws.
 * checkAllWritten, called after the whole graph has been written, throws for any object that was
 * only ever referenced.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/** Utility class used by {@link ObjectWriter} to assign ids to an object graph
 * and check for integrity.
 *
 */
public final class ObjectIdRegistry
{
	private static final Logger2 LOG = LoggerFactory.getLogger("q.description.xmlWriterIdResolver");
	
	private final IdentityObjectMap idsByObject;
	private final ClassIdentifierRegistry classNameMapper;
	private int nextId;

	public ObjectIdRegistry(@NotNull ClassIdentifierRegistry classNameMapper)
	{
		idsByObject = new IdentityObjectMap();
		// Ids start at 1 and rise by one per new entry. For example, if the first object seen is
		// written and the next is only referenced, they get 1 and 2.
		nextId = 1;
		this.classNameMapper = classNameMapper;
	}
	
	@NotNull
	public ObjectId2 assignId(@NotNull Persistable object)
	{
		ObjectIdEntry e = (ObjectIdEntry)idsByObject.get(object);
		if (e == null)
		{
			e = new ObjectIdEntry(nextIdValue(), false);
			idsByObject.put(object, e);
		}
		// Setting this flag is what makes getId return the id instead of null.
		e.setReferenced(true);
		return e;
	}
	
	@NotNull
	public ObjectId2 registerWrite(@NotNull Persistable object)
			throws CloneMessageException
	{
		ObjectIdEntry e = (ObjectIdEntry)idsByObject.get(object);
		if (e != null)
		{
			// The object is logged before the exception, so the offending instance shows up in the
			// error log.
			if (e.isWritten())
			{
				LOG.error(object);
				throw new CloneMessageException("Object of class '" +
						object.getClass() + "' written twice!");
			}
			e.setWritten(true);
		}
		else
		{
			e = new ObjectIdEntry(nextIdValue(), true);
			idsByObject.put(object, e);
		}
		return e;
	}
	
	public String referenceName(Persistable object) 
			throws DataException
	{
		String className = classNameMapper.identify(object);
		if (className == null)
		{
			throw new DataException("No name found for class '" +
					object.getClass() + "'!");
		}
		// The result is "@" followed by the class identifier, and XmlObjectReader.createObject
		// strips the "@" again. A class with no identifier throws DataException.
		return "@" + className;
	}
	
	public void checkAllWritten(Persistable application)
			throws CloneMessageException
	{
		for (Iterator it = idsByObject.keySet().iterator(); it.hasNext(); )
		{
			Persistable object = (Persistable) it.next();
			ObjectIdEntry e = (ObjectIdEntry) idsByObject.get(object);
			// An unwritten entry can only have come from assignId. The references found by
			// flattening are logged at debug level, a flattening failure is only printed, and the
			// exception is thrown either way.
			if (!e.isWritten())
			{
                try
                {
                    ValueFlattener flattener = new ValueFlattener(application);
                    Persistable[] refs = flattener.flatten(object);
                    LOG.debug("references = " + Debug.describe(refs));
                }
                catch (DataException ex)
                {
                    ex.printStackTrace();
                }

                LOG.error(object);
				throw new CloneMessageException("Object of class '" +
						object.getClass() + "' only written as reference.");
			}
		}
	}
	
	private int nextIdValue()
	{
		// Returns the current value and then advances it, so the first id handed out is 1.
		return nextId++;
	}

}
