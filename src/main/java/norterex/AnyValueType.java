/*
 * Write filter that accepts every value, null included, and registers itself under its name in
 * ValueTypes.registry.
 */
package norterex;

/** @see ValueTypes */
final class AnyValueType implements WriteFilter {
    private final String name;

    AnyValueType(String name) {
        this.name = name;
        ValueTypes.registry.put(name, this);
    }

    @Override
    public boolean accepts(Object value) {
        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}
