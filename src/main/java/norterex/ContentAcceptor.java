/*
 * Callback contract that receives a path together with its content bytes.
 */
package norterex;

interface ContentAcceptor {
    void accept(String path, byte[] content);
}
