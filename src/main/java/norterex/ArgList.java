/*
 * Accumulates command-line arguments in order and skips nulls; add returns the same instance for
 * chaining, and getArgs returns the live list.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class ArgList {
    private final List args = new ArrayList();

    public static ArgList create() {
        return new ArgList();
    }

    private ArgList() {}

    public ArgList add(String arg) {
        if (arg != null) {
            args.add(arg);
        }
        return this;
    }

    public List getArgs() {
        return args;
    }
}
