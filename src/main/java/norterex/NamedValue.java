/*
 * Immutable name and value pair; only the value can be read, and the name is stored but never
 * returned.
 */
package norterex;

class NamedValue {

    private final String name;
    private final String value;

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
