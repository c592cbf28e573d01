package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A variable that the parameters of an external tool may use, written as "${key}" in them; the
 * description tells the user what it stands for.
 */
public final class ToolVariable {
    @NotNull
    private final String key;
    @NotNull
    private final String description;

    public ToolVariable(@NotNull String key, @NotNull String description) {
        this.key = key;
        this.description = description;
    }

    /**
     * Adds the variables to the target: as names, or as "${name}" when wrapped is set.
     */
    public static void collect(@NotNull Collection specs, boolean wrapped, @NotNull Collection target) {
        for (Object spec : specs) {
            ToolVariable variable = (ToolVariable) spec;
            target.add(wrapped ? variable.getName() : variable.getKey());
        }
    }

    /**
     * The plain name of the variable, as the values map holds it.
     */
    @NotNull
    public String getKey() {
        return key;
    }

    /**
     * The variable as written in tool parameters, "${key}".
     */
    @NotNull
    public String getName() {
        return VariableTemplate.wrapVariable(key);
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of this variable in the map of variable values.
     */
    public void putValue(@NotNull String value, @NotNull Map variables) {
        variables.put(key, value);
    }

    /**
     * Sets the value of this variable both in the map of values and in the map of values shown to
     * the user.
     */
    public void putValue(@NotNull String value, @NotNull Map variables, @NotNull Map displayVariables) {
        putValue(value, variables);
        putValue(value, displayVariables);
    }

    /**
     * Adds a menu item that inserts the variable, "${key}", into the field; labelled with the
     * description.
     */
    public void addToMenu(@NotNull MenuBuilder menu, @NotNull ActionTextField field) {
        menu.add(field.createInsertion(description, getName()));
    }

    @Override
    public String toString() {
        return getName();
    }
}
