/*
 * Named filters for the boxed primitives, String, and the two accept-all kinds OBJECT and
 * REFERENCE. Each constructor registers its filter under its name, so typeByName can look it up.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

/** Named value types; each registers itself by name in {@link #registry}. */
public class ValueTypes {
    /**
     * Declared before the constants because static initialisers run in textual order; the
     * constructors need this map to exist when they register.
     */
    static final Map registry = new HashMap();

    public static final ObjectFilter BOOLEAN = new ClassValueType("Boolean", Boolean.class);
    public static final ObjectFilter BYTE = new ClassValueType("Byte", Byte.class);
    public static final ObjectFilter CHARACTER = new ClassValueType("Character", Character.class);
    public static final ObjectFilter DOUBLE = new ClassValueType("Double", Double.class);
    public static final ObjectFilter FLOAT = new ClassValueType("Float", Float.class);
    public static final ObjectFilter INTEGER = new ClassValueType("Integer", Integer.class);
    public static final ObjectFilter LONG = new ClassValueType("Long", Long.class);
    public static final ObjectFilter SHORT = new ClassValueType("Short", Short.class);
    public static final ObjectFilter STRING = new ClassValueType("String", String.class);
    public static final WriteFilter OBJECT = new AnyValueType("Object");
    public static final WriteFilter REFERENCE = new AnyValueType("Reference");

    public static ObjectFilter typeByName(String className) {
        // Returns null for an unregistered name; lookup is case-sensitive, so "String" matches but
        // "string" does not.
        return (ObjectFilter) ValueTypes.registry.get(className);
    }
}
