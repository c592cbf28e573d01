/*
 * Base for typed constants that carry a name and compare by identity. getConstants finds the
 * constants of a class by reflection, collecting the public static final fields whose declared
 * type is exactly that class. findByName scans that list for the first constant with an equal
 * name.
 */
package norterex;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NamedConstant<T extends NamedConstant<T>> {

    private final String name;

    @Nullable
    public static NamedConstant findByName(String name, Class type) {
        List list = getConstants(type);
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            NamedConstant nc = (NamedConstant) it.next();
            // The first match in getDeclaredFields order wins, and the JDK does not specify that
            // order.
            if (nc.getName().equals(name)) return nc;
        }
        return null;
    }

    @NotNull
    public static List getConstants(Class type) {
        Field[] fields = type.getDeclaredFields();
        List list = new ArrayList();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            int flags = field.getModifiers();
            // The field type must equal the class exactly, so fields declared as a supertype or an
            // interface are skipped.
            if (Modifier.isPublic(flags) && Modifier.isStatic(flags) && Modifier.isFinal(flags) && field.getType().equals(type)) {
                try {
                    // get(null) reads the static field's value, since no instance is needed.
                    list.add(field.get(null));
                }
                catch (IllegalAccessException e) {
                    throw new RegistrationException();
                }
            }
        }
        return list;
    }

    protected NamedConstant(String name) {
        this.name = name;
    }

    public final String toString() {
        return name;
    }

    public final int hashCode() {
        // Identity hashing agrees with identity equality, so two constants with the same name stay
        // distinct in hash collections.
        return System.identityHashCode(this);
    }

    public final boolean equals(Object obj) {
        return obj == this;
    }

    public String getName() {
        return name;
    }
}
