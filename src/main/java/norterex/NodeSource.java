/*
 * Exposes one AbstractGraph through getSource.
 */
package norterex;

public interface NodeSource {

    AbstractGraph getSource();
}
