/*
 * Supplies names for Describable objects by calling describe() and throws IllegalStateException
 * when that returns null. It also offers a static natural-order comparison of names.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class PathNameProvider implements NameProvider {
    public PathNameProvider() {
    }

    public static int compare(String o1, String o2) {
        return NaturalNameComparator.compareNames(o1, o2);
    }

    @NotNull
    public String nameOf(Describable describable) {
        String description = describable.describe();
        if (description == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return description;
        }
    }

    @Override
    @NotNull
    public String getName(Object arg) {
        // Objects that are not Describable fail here with ClassCastException.
        Describable describable = (Describable)arg;
        String name = this.nameOf(describable);
        if (name == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return name;
        }
    }
}
