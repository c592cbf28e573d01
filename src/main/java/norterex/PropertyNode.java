/*
 * Typed element named "prop" that adds one string attribute, "value", to those of its base class.
 * The generic setAttribute and getAttribute route that name to the field and pass every other name
 * to the base. collectAttributeNames appends the name after the base names.
 */
package norterex;

import java.util.Collection;

final class PropertyNode extends TypedElement {
    private String value;

    public PropertyNode() {
        super("prop");
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void setAttribute(String name, String value) {
        if (name.equals("value")) {
            this.setValue(value);
        } else {
            super.setAttribute(name, value);
        }

    }

    @Override
    public String getAttribute(String name) {
        if (name.equals("value")) {
            return this.value;
        } else {
            return super.getAttribute(name);
        }
    }

    @Override
    public void collectAttributeNames(Collection names) {
        super.collectAttributeNames(names);
        names.add("value");
    }
}
