/*
 * Named template variable with a label. The name is the key putInto stores values under. The
 * display name is that name wrapped by VariableTemplate for use inside text, and writeTo adds a
 * menu insertion built from the label and the display name.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class TemplateVariable {
    private final String name;
    private final String label;

    /**
     * Adds each entry's plain name, or its variable-wrapped display name when forSubstitution is
     * set; every element must be a TemplateVariable.
     */
    public static void collectNames(Collection dictionaries, final boolean forSubstitution, final Collection names) {
        for(final Iterator i = dictionaries.iterator(); i.hasNext(); ) {
            final TemplateVariable dict = (TemplateVariable) i.next();
            names.add(forSubstitution ? dict.getDisplayName() : dict.name);
        }
    }

    public TemplateVariable(String n, String l) {
        this.name = n;
        this.label = l;
    }

    @Override
    public String toString() {
        // String conversion gives the bare name, not the wrapped display name.
        return name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return VariableTemplate.wrapVariable(name);
    }

    public String getLabel() {
        return label;
    }

    public void writeTo(MenuBuilder menuBuilder, ActionTextField field) {
        menuBuilder.addNonDefault(field.createInsertion(label, getDisplayName()));
    }

    /**
     * Puts the same value under this variable's name in each given map, replacing any earlier
     * value; with no maps nothing happens.
     */
    @SafeVarargs
    public final void putInto(final String value, final Map... dest) {
        for(final Map map : dest) {
            //noinspection unchecked
            map.put(name, value);
        }
    }
}
