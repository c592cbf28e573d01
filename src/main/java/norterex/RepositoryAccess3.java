/*
 * Turns a spec string into a BlockSplit; close releases what the implementation holds.
 */
package norterex;

public interface RepositoryAccess3 {

  BlockSplit resolve(String spec);

  void close();
}
