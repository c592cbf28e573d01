/*
 * Rebuilds Persistable objects from a SettingsDocument in two passes, starting at readRoot. The
 * first pass, registerElement and scanChildren, walks object and collection elements and creates
 * an object for each element that carries an id, storing it under that number. This lets
 * references resolve to objects that have not been filled yet. The second pass, readObjectElement,
 * fills each object through readFrom(this). During that call the element's ChildFetchTracker is on
 * top of the scope stack, so every read lookup finds a direct child by key, and unread children
 * are reported on exit.
 */
package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Deserializes objects from a settings document.
 * 
 * <p>Deserialization happens in two phases. In the first phase the ids of the
 * objects to be deserialized are scanned and the objects are created and
 * stored by id. In the second phase, the real conversion is performed.
 *
 */
public class XmlObjectReader extends AbstractSettingsReader 
{
	/** Date format for timestamps. */
	public static final DateFormat TIMESTAMP_FORMAT = DateFormats.wrapFormat(
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SS"));
	
	private final ReaderScopeStack elements;
	/**
	 * Keys are the Long values from parseId. The map is filled in the first pass and only looked
	 * up in the second.
	 */
	private final Map objectsById;
	private final ClassIdentifierRegistry classNameMapper;
	private final ErrorHandler errorHandler;
	
	public XmlObjectReader(@NotNull ClassIdentifierRegistry classNameMapper, 
			@NotNull ErrorHandler errorHandler, @NotNull ExternalSource external)
	{
		super(external);
		elements = new ReaderScopeStack();
		objectsById = new HashMap();
		this.classNameMapper = classNameMapper;
		this.errorHandler = errorHandler;
	}
	
	public Persistable readRoot(SettingsDocument document) 
			throws DataException
	{
	    SettingsNode node = document.getRoot();
		// A root that is not an object element, including a missing root, throws CloneException.
		if (!(node instanceof ObjectElement))
			throw new CloneException("rootElement isn't an object!");
		ObjectElement element = (ObjectElement) node;
		// The id scan must cover the whole tree before any object is read, or references to
		// objects that appear later in the document would find nothing.
		registerElement(element);
		return readObjectElement(element);
	}
	
	@Override
	protected Boolean readBoolean(String e) throws DataException 
	{
		// These readers use requireElement, so a missing key throws ValidationException.
		// readCollection instead uses findElement and returns null.
		return parseBoolean(requireElement(e));
	}
	
	@Override
	protected Double readDouble(String e) throws DataException 
	{
		return parseDouble(requireElement(e));
	}
	
	@Override
	protected Integer readInteger(String e) throws DataException 
	{
		return parseInt(requireElement(e));
	}
	
	@Override
	protected Long readLong(String s) throws DataException 
	{
		return parseLong(requireElement(s));
	}

	@Override
	@Nullable
    protected String readString(String e) throws DataException 
	{
		return parseString(requireElement(e));
	}
	
	@Override
	protected Persistable readSettingValue(String e) throws DataException 
	{
		return readObjectElement(requireElement(e));
	}
	
	@Override
	protected Persistable readPersistable(String klass) throws DataException
	{
		return parseReference(requireElement(klass));
	}
	
	@Override
	@Nullable
	protected Collection readCollection(String key, ObjectFilter filter)
			throws DataException
	{
	    // A missing key and a "_NULL_"-typed collection both give null. Otherwise the result is a
	    // new list in document order.
	    TypedElement element = findElement(key);
		if (element == null)
			return null;
		List res = new ArrayList();
	    // The element must be a CollectionElement, or the cast throws ClassCastException.
	    CollectionElement collection = (CollectionElement) element;
	    if (collection.getType() == null)
	    	throw new DataException("Collection '" + collection + "' has no " +
					"collection type!");
		if (collection.getType().equals("_NULL_"))
			return null;
		// The collection type is resolved by name, and an unknown name throws DataException. The
		// matching branch below decides how each child is parsed.
		ObjectFilter elementType = ValueTypes.typeByName(collection.getType());
		if (elementType == null)
			throw new DataException("Collection '" + collection + "' has an " +
					"invalid collection type (" + collection.getType() + ")!");
	    Iterator it = collection.childIterator();
	    while (it.hasNext())
		{
	    	TypedElement child = (TypedElement) it.next();
	        if (elementType == ValueTypes.OBJECT)
	        	res.add(readObjectElement(child));
	        else if (elementType == ValueTypes.REFERENCE)
	        	res.add(parseReference(child));
	        else if (elementType == ValueTypes.BOOLEAN)
	        	res.add(parseBoolean(child));
	        else if (elementType == ValueTypes.BYTE)
	        	res.add(parseByte(child));
	        else if (elementType == ValueTypes.CHARACTER)
	        	res.add(parseChar(child));
	        else if (elementType == ValueTypes.DOUBLE)
	        	res.add(parseDouble(child));
	        else if (elementType == ValueTypes.FLOAT)
	        	res.add(parseFloat(child));
	        else if (elementType == ValueTypes.INTEGER)
	        	res.add(parseInt(child));
	        else if (elementType == ValueTypes.LONG)
	        	res.add(parseLong(child));
	        else if (elementType == ValueTypes.SHORT)
	        	res.add(parseShort(child));
	        else if (elementType == ValueTypes.STRING)
	        	res.add(parseString(child));
	        else
	        	throw new IllegalArgumentException("Don't know how to " +
	        			"handle '" + elementType + "'.");
		}
	    return res;
	}
	
	private TypedElement findElement(String key)
	{
		// This must run inside a readFrom call. With no tracker on the stack, peek returns null
		// and this throws NullPointerException.
		return elements.peek().fetchChild(key);
	}
	
	private TypedElement requireElement(String key)
			throws ValidationException 
	{
	    TypedElement element = elements.peek().fetchChild(key);
	    if (element == null)
		{
	        throw new ValidationException("No property for key '" + 
					key + "' found!");
	    }
	    return element;
	}
	
	private Boolean parseBoolean(TypedElement element) 
			throws DataException 
	{
	    // Every parser passes true, so a "_NULL_" property yields null instead of an error.
	    String s = readPropertyValue(element, "boolean", true);
	    if (s == null)
	        return null;
	    try
		{
	        return Boolean.valueOf(s);
	    }
		catch (NumberFormatException e)
		{
	        throw new DataException("Property '" + element +
					"' not convertable to Boolean!");
	    } 
	}
	
	private Byte parseByte(TypedElement element) 
			throws DataException
	{
	    String s = readPropertyValue(element, "byte", true);
	    if (s == null)
	        return null;
	    try
		{
	        return Byte.valueOf(s);
	    }
		catch (NumberFormatException e)
		{
	        throw new DataException("Property '" + element +
					"' not convertable to Byte!");
	    } 
	}
	
	@Nullable
    private Character parseChar(TypedElement element) 
			throws DataException
	{
	    String s = readPropertyValue(element, "char", true);
	    // An empty value also reads as null. Longer values are rejected, so "ab" throws
	    // DataException.
	    if (s == null || s.length() == 0)
	        return null;
	    if (s.length() > 1)
		{
			throw new DataException("Property '" + element +
					"' not convertable to Character!");
		}
	    return new Character(s.charAt(0));
	}
	
	private Double parseDouble(TypedElement element) 
			throws DataException
	{
	    String s = readPropertyValue(element, "double", true);
	    if (s == null)
	        return null;
	    try
		{
	        return Double.valueOf(s);
	    }
		catch (NumberFormatException e)
		{
	        if (s.equals("Infinity"))
				return new Double(Double.POSITIVE_INFINITY);
			if (s.equals("-Infinity"))
				return new Double(Double.NEGATIVE_INFINITY);
			if (s.equals("NaN"))
				return new Double(Double.NaN);
	        throw new DataException("Property '" + element +
					"' not convertable to Double!");
	    } 
	}
	
	private Float parseFloat(TypedElement element) 
			throws DataException
	{
	    String s = readPropertyValue(element, "float", true);
	    if (s == null)
	        return null;
	    try
		{
	        return Float.valueOf(s);
	    }
		catch (NumberFormatException e)
		{
	        if (s.equals("Infinity"))
				return new Float(Float.POSITIVE_INFINITY);
			if (s.equals("-Infinity"))
				return new Float(Float.NEGATIVE_INFINITY);
			if (s.equals("NaN"))
				return new Float(Float.NaN);
	        throw new DataException("Property '" + element +
					"' not convertable to Float!");
	    } 
	}
	
	private Integer parseInt(TypedElement element) 
			throws DataException
	{
	    String s = readPropertyValue(element, "int", true);
	    if (s == null)
	        return null;
	    try
		{
	        return Integer.valueOf(s);
	    }
		catch (NumberFormatException e)
		{
	        throw new DataException("Property '" + element +
					"' not convertable to Integer!");
	    } 
	}
	
	private Long parseLong(TypedElement element) throws DataException
	{
	    String s = readPropertyValue(element, "long", true);
	    if (s == null)
	        return null;
	    try
		{
	        return Long.valueOf(s);
	    }
		catch (NumberFormatException e)
		{
	        throw new DataException("Property '" + element + 
					"' not convertable to Long!");
	    } 
	}
	
	private Short parseShort(TypedElement element) 
			throws DataException
	{
	    String s = readPropertyValue(element, "short", true);
	    if (s == null)
	        return null;
	    try
		{
	        return Short.valueOf(s);
	    }
		catch (NumberFormatException e)
		{
	        throw new DataException("Property '" + element +
					"' not convertable to Short!");
	    } 
	}
	
	@Nullable
    private String parseString(TypedElement element) 
			throws DataException
	{
	    String s = readPropertyValue(element, "String", true);
	    // This reverses the StringEscaper.escape applied in ObjectWriter.putString.
	    if (s != null)
	        s = StringEscaper.unescape(s);
	    return s;
	}
	
	@Nullable
    private Persistable readObjectElement(TypedElement element) 
			throws DataException
	{
	    if (!(element instanceof ObjectElement))
		{
	        throw new DataException("Element '" + element + 
					"' isn't a object!");
	    }
	    ObjectElement objectElement = (ObjectElement) element;
	    String type = objectElement.getType();
	    if (type == null)
	    	throw new DataException("In element '" + objectElement +
	    			"' the type is missing!");
	    // A "_NULL_" object yields null, and no tracker is pushed, so its children are never
	    // checked.
	    if (type.equals("_NULL_"))
	        return null;
	    Persistable object;
	    String id = objectElement.getId();
		// An element with an id uses the object created in the first pass, and an id that was
		// never registered throws. An element without an id is created here from its "@" type.
		if (id != null)
		{
			Long objectId = parseId(id, "_ID_", objectElement);
			object = (Persistable) objectsById.get(objectId);
			if (object == null)
				throw new DataException("no object for id " + objectId);
		}
	    else
	    	object = createObject(type, objectElement);
	    // The tracker is pushed before readFrom so that its lookups resolve against this element's
	    // children. The finally block pops it and reports unread children even when readFrom
	    // fails.
	    elements.push(new ChildFetchTracker(objectElement));
	    try
		{
	        object.readFrom(this);
	    }
		catch (DataException ex)
		{
	        // DataException passes through unchanged, while any other runtime exception is wrapped
	        // in a DataException.
	        throw ex;
	    }
		catch (RuntimeException e)
		{
	        throw new DataException(e);
	    }
	    finally
		{
			elements.pop().reportUnfetched(errorHandler);
		}
	    return object;
	}
	
	@Nullable
    private Persistable parseReference(TypedElement element) 
			throws DataException
	{
	    if (!(element instanceof RefElement))
		{
			throw new DataException("Element '" + element +
					"' isn't a reference!");
		}
		RefElement reference = (RefElement) element;
	    String type = reference.getType();
	    // A null or "_NULL_" type gives null. Otherwise the id is parsed with the "_REF_" prefix,
	    // and an id that is not in the map also gives null rather than an error.
	    if (type == null || type.equals("_NULL_"))
			return null;
		Long objectId = parseId(reference.getId(), "_REF_", reference);
		return (Persistable) objectsById.get(objectId);
	}
	
	@Nullable
    private String readPropertyValue(TypedElement element, String expectedType, 
			boolean gotNull) throws DataException 
	{
	    if (!(element instanceof PropertyNode))
		{
	        throw new DataException("Element '" + element + 
					"' isn't a property!");
	    }
		PropertyNode property = (PropertyNode) element;
	    // The checks run in order: element kind, type present, null marker, type match, value
	    // present. Only a type mismatch throws ValidationException.
	    if (property.getType() == null)
		{
	        throw new DataException("Property '" + property + "' has no " +
					"type!");
	    }
	    if (property.getType().equals("_NULL_"))
		{
	        if (gotNull)
	            return null;
	        throw new DataException("Property '" + property + 
					"' must not be null!");
	    }
	    // For example, a property typed "int" read through parseLong fails here, because the
	    // expected type is "long".
	    if (!property.getType().equals(expectedType))
		{
	        throw new ValidationException("Property '" + property + 
					"' isn't of type " + expectedType + "!");
	    }
	    String value = property.getValue();
	    if (value == null)
		{
	        throw new DataException("Property '" + property + 
					"' has no value!");
	    }
	    return value;
	}
	
	@Nullable
    private String stripAtSign(String s)
	{
		// For example, "@Foo" gives "Foo", while a type without a leading "@" gives null.
		if (s.startsWith("@"))
			return s.substring("@".length());
		return null;
	}
	
	private Persistable createObject(String type, TypedElement element) 
			throws DataException
	{
		String klassName = stripAtSign(type);
		if (klassName == null)
			throw new CloneException("In element '" + element +
					"' type '" + type + 
					"' not understood!");
		// The class identifier is turned into a new instance by the registry, matching the names
		// that ObjectIdRegistry.referenceName writes.
		return classNameMapper.create(klassName);
	}
	
	private void registerElement(ObjectElement element) 
			throws DataException 
	{
	    if (element.getType() == null || element.getType().equals("_NULL_"))
	        return;
	    // A ValidationException while registering drops this element and its whole subtree from
	    // the first pass, so none of their ids are stored.
	    try
		{
	        registerId(element, element.getType(), element.getId());
	    }
		catch (ValidationException ex)
		{
	        return;
	    }
	    scanChildren(element);
	}
	
	private void registerId(TypedElement element, String type, 
			@Nullable String id) throws DataException
	{
	    // Elements without an id are not stored here. readObjectElement creates them when it
	    // reaches them.
	    if (id == null)
	        return;
	    Long objectId = parseId(id, "_ID_", element);
	    Object existing = objectsById.get(objectId);
	    // Two elements with the same numeric id throw CloneException, even if one id has the
	    // "_ID_" prefix and the other does not.
	    if (existing != null)
		{
	        throw new CloneException("In element '" + element + 
					"' object '" + existing + "' with same id '" + objectId + 
					"' already exists!");
	    }
	    // The object is created empty now, and readObjectElement fills it later through readFrom.
	    objectsById.put(objectId, createObject(type, element));
	}
	
	private void scanCollection(CollectionElement collection) 
			throws DataException 
	{
	    if (collection.getType().equals("_NULL_"))
	        return;
	    // Collections typed "_NULL_" or "ref" are not descended into. All other collections have
	    // their children scanned.
	    if (collection.getType().equals("ref"))
	        return;
	    scanChildren(collection);
	}
	
	private void scanChildren(TypedElement element) throws DataException 
	{
	    Iterator it = element.childIterator();
	    while (it.hasNext())
		{
	        TypedElement child = (TypedElement) it.next();
			// Property and reference children are skipped. Only object elements and collections
			// can hold ids to register.
			if (child instanceof ObjectElement)
				registerElement((ObjectElement) child);
			else if (child instanceof CollectionElement)
				scanCollection((CollectionElement) child);
	    }
	}
	
	private Long parseId(String id, String prefix, TypedElement element)
			throws CloneException
	{
		// The prefix is optional, so "_ID_12" and "12" both give 12, while "x12" fails to parse
		// and throws CloneException.
		String number = id;
		if (id.startsWith(prefix))
			number = id.substring(prefix.length());
		try
		{
			return Long.valueOf(number);
		}
		catch (NumberFormatException e)
		{
			throw new CloneException("Invalid id '" + id + 
					"' in element '" + element + "'!");
		} 
	}

}
