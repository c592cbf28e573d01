/*
 * Acts as a ContentAcceptor that parses each attributes file handed to it and registers the result
 * in a fresh AttributeStore. The store is read back through getStore once feeding ends.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.eclipse.jgit.lib.Repository;

class AttributeStoreBuilder
  implements ContentAcceptor
{
  private final ScopeStack cache;
  private final AttributeStore store;

  public AttributeStoreBuilder(final Repository repository) throws GitException
  {
    this.cache = new ScopeStack();
    this.store = new AttributeStore(repository);
  }

  @Override
  public void accept(final String path, final byte[] bytes) {
    final AttributesParser parser = new AttributesParser();
    parser.parse(new InputStreamReader(new ByteArrayInputStream(bytes)));
    // Pushes the parsed file onto the shared ScopeStack and stores the returned scope under the
    // file's path.
    this.store.putNode(path, this.cache.push(path, parser));
  }

  public AttributeStore getStore() {
    return this.store;
  }
}
