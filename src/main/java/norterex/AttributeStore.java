/*
 * Resolves the attributes in effect for a path by mapping directory-style paths to Scope objects
 * registered through putNode. The repository's info/attributes file, when present and non-empty,
 * is chained on top of whichever scope a lookup finds. Lookups fill the map as they go, so later
 * calls reuse scopes already found for the same path.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.Nullable;

class AttributeStore
{
  private final Map<String, Scope> nodes;
  private final AttributesParser root;

  public AttributeStore(final Repository repository) throws GitException
  {
    this.nodes = new HashMap<String, Scope>();
    // Seeds an empty scope under the empty path, which the upward search in getOrCreateNode falls
    // back on when no deeper path is registered.
    this.nodes.put("", new Scope(new AttributesParser(), "", null));
    try {
      this.root = loadInfoAttributes(repository);
    }
    catch (IOException e) {
      throw GitException.wrap(e);
    }
  }

  public void putNode(final String path, final Scope scope) {
    this.nodes.put(path, scope);
  }

  public EolAttributeReader getAttributes(final String path) {
    final EolAttributeReader reader = new EolAttributeReader();
    // The path is normalized before the lookup so it matches the keys stored through putNode.
    final Scope scopes = chain(this.getOrCreateNode(PathUtils3.normalize(path)), this.root);
    if (scopes != null) {
      scopes.check(path, reader);
    }
    return reader;
  }

  private Scope getOrCreateNode(final String path) {
    final Scope parent = this.nodes.get(path);
    if (parent != null) {
      return parent;
    }
    // On a miss, the search moves to the parent path and retries. For example, with scopes only at
    // "" and "a", looking up "a/b/c" fails, then "a/b" fails, then "a" is found.
    final Scope node = this.getOrCreateNode(PathUtils3.getParentPath(path));
    // Caches the ancestor's scope under this path, so in the example both "a/b" and "a/b/c" end up
    // mapped to the scope of "a".
    this.nodes.put(path, node);
    return node;
  }

  private static Scope chain(final Scope parent, final AttributesParser node) {
    // A missing (null) or empty info/attributes leaves the found scope unchanged; otherwise a new
    // Scope wraps that parser with the found scope as its parent.
    return (node == null || node.isEmpty()) ? parent : new Scope(node, "", parent);
  }

  @Nullable
  private static AttributesParser loadInfoAttributes(final Repository repository) throws IOException {
    final File path = new File(repository.getDirectory(), "info/attributes");
    final AttributesParser parser = new AttributesParser();
    FileReader reader = null;
    try {
      reader = new FileReader(path);
      parser.parse(reader);
    }
    catch (FileNotFoundException e) {
      // A missing info/attributes file is not an error; the null makes chain skip it.
      return null;
    }
    finally {
      FileUtils3.closeQuietly(reader);
    }
    return parser;
  }
}
