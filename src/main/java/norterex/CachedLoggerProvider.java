/*
 * Hands out one logger per source name. The subclass's createLogger is asked only on the first
 * request for a name; later requests get the same stored instance.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * <code>CachedLoggerProvider</code> is a <code>LoggerProvider</code> that
 * caches the <code>Logger2</code>s.
 */
public abstract class CachedLoggerProvider implements LoggerProvider {

    private final Map loggers = new HashMap();

    @NotNull
    protected abstract Logger2 createLogger(String source);

    protected CachedLoggerProvider() {
    }
    
    public final Logger2 getLogger(String source) {
        Logger2 existing = (Logger2) loggers.get(source);
        // On a miss the new logger is stored, so every later call with an equal source reuses it;
        // entries are never removed.
        if (existing == null) {
            existing = createLogger(source);
            loggers.put(source, existing);
        }
        return existing;
    }
}
