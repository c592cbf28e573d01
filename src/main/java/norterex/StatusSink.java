package norterex;

/**
 * Status sink.
 */
public interface StatusSink extends TextProvider, WindowStateProvider {
}
