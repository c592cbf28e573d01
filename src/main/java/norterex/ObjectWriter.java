/*
 * Builds a SettingsDocument tree from Persistable objects. Each put call creates a node and
 * attaches it to the element on top of the scope stack, or makes it the document root when the
 * stack is empty. Objects and collections push their own element, write their contents, and pop it
 * in a finally block, so the tree's nesting follows the call nesting. Fully written objects go
 * through registerWrite, references go through assignId, and a null value becomes a node typed
 * "_NULL_".
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.jetbrains.annotations.NotNull;

/** Serializes objects into a settings document.
 * 
 * <p>The document's root element is the first element to be written.
 * Object ids are assigned through the {@link ObjectIdRegistry} class.
 *
 */
public class ObjectWriter extends DelegatingExternalObjects
	implements ValueWriter
{
	/**
	 * The top element receives every new node. An empty stack means the next node becomes the
	 * document root.
	 */
	private final WriterScopeStack elementStack;
	private final SettingsDocument root;
	private final ObjectIdRegistry idRegistry;
	
	public ObjectWriter(@NotNull ObjectIdRegistry idRegistry,
			@NotNull ExternalSource external)
	{
		super(external);
		elementStack = new WriterScopeStack();
		root = new SettingsDocument();
		this.idRegistry = idRegistry;
	}
	
	@Override
	public void putCollection(String key, Collection c)
			throws DataException
	{
		// The values are written as strings. Unsorted sets are first copied and sorted, so their
		// elements must be mutually comparable or Collections.sort throws ClassCastException.
		writeCollection(key, sortedIfSet(c), ValueTypes.STRING);
	}
	
	@Override
	public void putList(String key, Collection c) 
			throws DataException
	{
	    // Sets are accepted only when sorted, so the element order is defined. Each value is
	    // written in full as a nested object.
	    if (c instanceof Set && !(c instanceof SortedSet))
	    	throw new DataException("Dont store sets");
		writeCollection(key, c, ValueTypes.OBJECT);
	}
	
	@Override
	public void putSet(String key, Collection c) throws DataException 
	{
	    if (c instanceof Set && !(c instanceof SortedSet))
	    	throw new DataException("Dont store sets");
	    // Each value is written as a reference only, so every referenced object must also be
	    // written in full somewhere, or checkAllWritten fails.
	    writeCollection(key, c, ValueTypes.REFERENCE);
	}
	
	@Override
	public void putPersistable(String key, 
			Persistable object) throws DataException
	{
		writeObjectElement(key, object);
	}
	
	@Override
	public void putNullablePersistable(String key, 
			Persistable object) throws DataException
	{
		writeReferenceElement(key, object);
	}
	
	@Override
	public void putBoolean(String key, Boolean v) 
	{
		// A null Boolean goes on to writeProperty and becomes a "_NULL_" property. The primitive
		// overloads never produce that.
		writeProperty(key, v, "boolean");
	}
	
	@Override
	public void putBoolean(String key, boolean v) 
	{
		writeProperty(key, String.valueOf(v), "boolean");
	}
	
	public void writeByte(String key, Byte v) 
	{
		writeProperty(key, v, "byte");
	}
	
	public void writeChar(String key, Character v) 
	{
		writeProperty(key, v, "char");
	}
	
	@Override
	public void putDouble(String key, Double v) 
	{
		writeProperty(key, v, "double");
	}
	
	@Override
	public void putDouble(String key, double d) 
	{
		writeProperty(key, Double.toString(d), "double");
	}
	
	public void writeFloat(String key, Float v) 
	{
		writeProperty(key, v, "float");
	}
	
	@Override
	public void putInteger(String key, Integer i) 
	{
		writeProperty(key, i, "int");
	}

	@Override
	public void putInt(String key, int i) 
	{
		writeProperty(key, Integer.toString(i), "int");
	}

	@Override
	public void putLong(String key, Long s) 
	{
		writeProperty(key, s, "long");
	}

	@Override
	public void putLong(String key, long v) 
	{
		writeProperty(key, Long.toString(v), "long");
	}
	
	public void writeShort(String key, Short v) 
	{
		writeProperty(key, v, "short");
	}
	
	@Override
	public void putString(String key, String s) 
	{
	    // Only non-null strings are escaped, and XmlObjectReader.parseString unescapes them. A
	    // null string becomes a "_NULL_" property.
	    if (s != null)
	        s = StringEscaper.escape(s, false);
		writeProperty(key, s, "String");
	}
	
	public SettingsDocument getRoot()
	{
		return root;
	}
	
	private void writeValue(Object value, ObjectFilter type)
			throws DataException
	{
		// Collection values all carry the empty key, because the reader walks a collection's
		// children in order rather than looking them up by key.
		String key = "";
		if (type == ValueTypes.BOOLEAN)
			putBoolean(key, (Boolean) value);
		else if (type == ValueTypes.BYTE)
			writeByte(key, (Byte) value);
		else if (type == ValueTypes.CHARACTER)
			writeChar(key, (Character) value);
		else if (type == ValueTypes.DOUBLE)
			putDouble(key, (Double) value);
		else if (type == ValueTypes.FLOAT)
			writeFloat(key, (Float) value);
		else if (type == ValueTypes.INTEGER)
			putInteger(key, (Integer) value);
		else if (type == ValueTypes.LONG)
			putLong(key, (Long) value);
		else if (type == ValueTypes.OBJECT)
			writeObjectElement(key, (Persistable) value);
		else if (type == ValueTypes.REFERENCE)
			writeReferenceElement(key, (Persistable) value);
		else if (type == ValueTypes.SHORT)
			writeShort(key, (Short) value);
		else if (type == ValueTypes.STRING)
			putString(key, (String) value);
		else
			throw new IllegalArgumentException("Don't know how to handle " + 
					type + "!");
	}
	
	private void writeProperty(String key, Object obj, String type)
	{
		String value;
		if (obj != null)
			value = obj.toString();
		else
		{
			value = "";
			// The null marker replaces the declared type. For example, putInteger("n", null) gives
			// key "n", value "" and type "_NULL_", which XmlObjectReader.readPropertyValue turns
			// back into null.
			type = "_NULL_";
		}
	    PropertyNode property = new PropertyNode();
	    property.setKey(key);
	    property.setValue(value);
	    property.setType(type);
	    addElement(property);
	}
	
	private void addElement(TypedElement element)
	{
		TypedElement parent = elementStack.peek();
	    if (parent != null)
	        parent.addChild(element);
		else
		{
	        // Only one top-level node is allowed, so everything after the root has to be written
	        // while the root's element is on the stack.
	        if (root.getRoot() != null)
	            throw new IllegalStateException("rootElement already set");
			root.setRoot(element);
	    }
	}
	
	private String referenceOf(Persistable object)
			throws DataException
	{
	    // "_NULL_" becomes the element's type, and the reader returns null for that type.
	    if (object == null)
	        return "_NULL_";
	    return idRegistry.referenceName(object);
	}
	
	private void writeCollection(String key,
			Collection c, ObjectFilter valueType) throws DataException
	{
		// A null collection still gets an element so the key is present, but it has type "_NULL_"
		// and no children.
		String type = "_NULL_";
		if (c != null)
			type = valueType.toString();
	    CollectionElement collection = new CollectionElement();
	    collection.setKey(key);
	    collection.setType(type);
	    addElement(collection);
	    if (c == null)
	        return;
	    // The element is pushed only after it is attached, so it sits under its own parent and its
	    // values land inside it.
	    elementStack.push(collection);
	    try
		{
	        for (Iterator it = c.iterator(); it.hasNext(); )
				writeValue(it.next(), valueType);
		}
		finally
		{
			elementStack.pop();
		}
	}
	
	private void writeReferenceElement(String key, Persistable object) 
			throws DataException
	{
		// A reference element stores the "@" class name and the entry from assignId, which also
		// marks the object as referenced.
		String reference = referenceOf(object);
	    addElement(new RefElement(key, reference, 
	    		object != null ? idRegistry.assignId(object) : null));
	}
	
	private void writeObjectElement(String key, Persistable object)
			throws DataException
	{
	    String reference = referenceOf(object);
	    // registerWrite runs before the object writes its contents, so writing the same object
	    // twice throws before any duplicate children are added.
	    ObjectElement element = new ObjectElement(key, reference, 
	    		object != null ? idRegistry.registerWrite(object) : null);
	    addElement(element);
	    if (object == null)
	        return;
	    elementStack.push(element);
	    try
		{
	        // The object writes its own fields back through this writer, and they land as children
	        // of element.
	        object.writeTo(this);
	    }
		finally
		{
			elementStack.pop();
		}
	}
	
	/** Unordered sets are copied into a sorted list. */
	private static Collection sortedIfSet(Collection c)
	{
	    // Sorted sets and non-set collections are returned as they are, and the caller's set is
	    // never reordered.
	    if (c instanceof Set && !(c instanceof SortedSet))
	    {
	    	Collection oldColl = c;
	    	c = new ArrayList(oldColl);
	    	Collections.sort((List) c);
	    }
	    return c;
	}

}
