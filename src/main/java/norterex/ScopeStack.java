/*
 * Keeps the current chain of nested scopes. push drops scopes whose prefix the new path does not
 * start with, then makes the remaining top the new scope's parent. Paths must be relative; a
 * leading slash throws.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class ScopeStack {
    private final List scopes = new ArrayList();

    public Scope push(String path, AttributesParser parser) {
        if (path.startsWith("/")) {
            throw new RuntimeException();
        } else {
            while (this.scopes.size() > 0 && !path.startsWith(((Scope) this.scopes.get(this.scopes.size() - 1)).getPrefix())) {
                this.scopes.remove(this.scopes.size() - 1);
            }

            Scope parent = this.scopes.size() > 0 ? (Scope) this.scopes.get(this.scopes.size() - 1) : null;
            Scope scope = new Scope(parser, path, parent);
            this.scopes.add(scope);
            return scope;
        }
    }
}
