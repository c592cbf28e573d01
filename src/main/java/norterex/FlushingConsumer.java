/*
 * An ObjectConsumer that can also be told to flush.
 */
package norterex;

public interface FlushingConsumer extends ObjectConsumer {
    void flush();
}
