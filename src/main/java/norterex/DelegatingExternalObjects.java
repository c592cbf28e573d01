/*
 * Answers ExternalSource lookups by kind string. fromMap wraps a map so each lookup is a plain map
 * get, EMPTY is such a source over an empty map, and subclasses forward every lookup to the source
 * given to their constructor.
 */
package norterex;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class DelegatingExternalObjects implements ExternalSource {
    public static final ExternalSource EMPTY;

    static {
        EMPTY = fromMap(Collections.EMPTY_MAP);
    }

    public static ExternalSource fromMap(final Map instance) {
        return new ExternalSource() {
            public Object getExternalObject(String kind) {
                return instance.get(kind);
            }
        };
    }

    private final ExternalSource delegate;

    protected DelegatingExternalObjects(@NotNull ExternalSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object getExternalObject(String kind) {
        return delegate.getExternalObject(kind);
    }
}
