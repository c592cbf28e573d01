/*
 * Accepts null, or a value whose class is exactly javaClass; subclasses are rejected because
 * classes are compared with ==. Registers itself by name.
 */
package norterex;

/** @see ValueTypes */
final class ClassValueType implements ObjectFilter {
    private final String name;
    private final Class javaClass;

    ClassValueType(String name, Class javaClass) {
        this.name = name;
        this.javaClass = javaClass;
        ValueTypes.registry.put(name, this);
    }

    @Override
    public boolean accepts(Object value) {
        return value == null || value.getClass() == javaClass;
    }

    @Override
    public String toString() {
        return name;
    }
}
