/*
 * An attribute value: the shared SET and UNSET markers have a null name, while of wraps a string
 * as both name and text. Equality compares both fields, so of("SET") is not equal to SET even
 * though both print SET. hashCode uses text only, which stays consistent with equals. of(null)
 * throws IllegalArgumentException.
 */
package norterex;

import org.eclipse.jgit.util.CompareUtils;

public final class AttributeValue {

    public static final AttributeValue SET = new AttributeValue(null, "SET");

    public static final AttributeValue UNSET = new AttributeValue(null, "UNSET");

    public static AttributeValue of(String value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        return new AttributeValue(value, value);
    }

    private final String name;

    private final String text;

    private AttributeValue(String name, String text) {
        this.name = name;
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AttributeValue other = (AttributeValue) o;
        return CompareUtils.areEqual(text, other.text) && CompareUtils.areEqual(name, other.name);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }

    public String getName() {
        return name;
    }
}
