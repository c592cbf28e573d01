/*
 * Holds a list of external entries and converts it to and from git-config text with one submodule
 * subsection per entry. Loading reads each subsection, checks the required keys and matches the
 * branch against the layout, then builds an entry through CallbackContext. Saving writes each
 * entry's fields back into a Config. toText re-emits the sections sorted by name, with keys
 * ordered by SUBMODULE_KEYS. The byte forms pass only the text between tab, CR and LF bytes
 * through a PathEncoder, so those separator bytes stay as they are.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;

public class ExternalsModel implements Iterable {

    /**
   * Submodule options will be sorted in order of this array.
   */
  static final String[] SUBMODULE_KEYS = {
    "path",
    "owner",
    "url",
    "revision",
    "branch",
    "fetch",
    "branches",
    "tags",
    "remote",
    "type"
  };

  /**
   * Raw list of ExternalEntry objects; add appends without checking for an existing entry with the
   * same path.
   */
  private final List submodules = new ArrayList();

  @Override
  public Iterator iterator() {
    return submodules.iterator();
  }

  @Override
  public String toString() {
    // Errors become placeholder text: CommitParseException gives "<bad format>", GitException
    // gives "<unable to represent>", and other exceptions propagate.
    try {
      Config config = new Config();

      saveTo(config);

      return toText(config);
    } catch(Exception ex) {
      if (ex instanceof CommitParseException) {
        return "<bad format>";
      }
      if (ex instanceof GitException) {
        return "<unable to represent>";
      }
      throw sneakyThrow(ex);
    }
  }

  public boolean isEmpty() {
    return submodules.size() == 0;
  }

  /**
   * Invalid config syntax raises CommitParseException before any entry is touched; on success
   * loadFrom replaces every current entry.
   */
  public void loadFromText(String text) {
    Config config = new Config();

    try {
      config.fromText(text);
    } catch(ConfigInvalidException ex) {
      throw sneakyThrow(new CommitParseException(ex));
    }

    loadFrom(config);
  }

  public void writeTo(File f, GitSvnRepository repo) {
    // Serializes with the repository's line separator and uses its eol policy as the encoder, then
    // writes the bytes to f.
    byte[] content = toBytes(repo.getLineSeparator(), repo.getEolPolicy());

    FileUtils3.writeFileBytes(f, content);
  }

  public void add(ExternalEntry entry) {
    submodules.add(entry);
  }

  /**
   * Also used by saveTo as the subsection name, so an entry with an empty path is saved under "/".
   */
  public String pathOf(ExternalEntry externalEntry) {
    return emptyToRoot(externalEntry.getPath());
  }

  public void loadBytes(byte[] content, PathEncoder encoder) {
    loadFromText(decodeLines(content, encoder));
  }
  /**
   * Copies bytes[start, end) into a new array; end must not be less than start.
   */
  private static byte[] slice(byte[] bytes, int start, int end) {
    byte[] result = new byte[end - start];
    System.arraycopy(bytes, start, result, 0, result.length);
    return result;
  }

  @NotNull
  private String decodeLines(byte[] content, PathEncoder encoder) {
    StringBuilder s = new StringBuilder();

    int lineStart = 0;

    for (int i = 0 ; i < content.length ; i++) {
      byte b = content[i];

      if (b == '\t' || b == '\r' || b == '\n') {
        if (lineStart < i) {
          s.append(encoder.decode(slice(content, lineStart, i)));
        }

        lineStart = i + 1;
        s.append((char) b);
      }
    }

    // Bytes after the last separator form a final run; with no separators at all, the whole array
    // is decoded at once.
    if (lineStart < content.length) {
      s.append(encoder.decode(slice(content, lineStart, content.length)));
    }
    return s.toString();
  }

  public byte[] toBytes(String lineSeparator, PathEncoder encoder) {
    Config config = new Config();

    saveTo(config);

    // The Config text uses LF. Any other separator replaces every LF before encoding, so CRLF
    // turns each LF into CR LF.
    String text = toText(config);

    if (!"\n".equals(lineSeparator)) {
      text = text.replace("\n", lineSeparator);
    }

    return encodeText(encoder, text);
  }

  @SneakyThrows
  private byte[] encodeText(PathEncoder encoder, String text) {
    // With returnDelims set to true, tab, CR and LF come back as one-character tokens. They are
    // written as raw bytes, and only the text between them goes through the encoder, mirroring
    // decodeLines.
    StringTokenizer tokens = new StringTokenizer(text, "\t\r\n", true);

    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();


      if ("\t".equals(token)) {
        bos.write('\t');
      } else if ("\n".equals(token)) {
        bos.write('\n');
      } else if ("\r".equals(token)) {
        bos.write('\r');
      } else {
        try {
          bos.write(encoder.encode(token));
        } catch(IOException ex) {
          // Encoder I/O failures surface as a wrapped GitException.
          throw sneakyThrow(GitException.wrap(ex));
        }
      }
    }

    return bos.toByteArray();
  }

  /**
   * Replaces only the first entry whose path equals the new entry's path; if none matches, the
   * list stays unchanged and nothing is appended.
   */
  public void replace(ExternalEntry entry) {
    String path = entry.getPath();

    for (int i = 0 ; i < submodules.size() ; i++) {
      ExternalEntry old = (ExternalEntry) submodules.get(i);

      if (old.getPath().equals(path)) {
        submodules.set(i, entry);
        return;
      }
    }
  }

  /**
   * Null stays null, an empty string becomes "/", and anything else is returned as is; on load,
   * stripLeadingSlash turns "/" back into an empty string.
   */
  private String emptyToRoot(String path) {
    if (path == null) {
      return null;
    }

    if (path.length() == 0) {
      return "/";
    }

    return path;
  }

  /**
   * Removes one leading slash only: "/a" becomes "a", and "//a" becomes "/a".
   */
  private String stripLeadingSlash(String path) {

    if (path == null) {
      return null;
    }

    if (path.startsWith("/")) {
      return path.substring(1);  // Strip initial /
    }

    return path;
  }

  private void loadFrom(Config suite) {
    // Entries are cleared first, so a parse error partway through leaves only the subsections read
    // before it.
    submodules.clear();

    Set sectionNames = suite.getSubsections("submodule");

    try {
      for (Iterator iterator = sectionNames.iterator() ; iterator.hasNext() ;) {
        String name = (String) iterator.next();

        String owner = stripLeadingSlash(suite.getString("submodule", name, "owner"));
        String path = stripLeadingSlash(suite.getString("submodule", name, "path"));

        String revStr = suite.getString("submodule", name, "revision");

        long fixed = -1;
        try {
          // A missing revision or "head" in any case keeps -1, which means no fixed revision, and
          // saveTo omits it. A non-numeric value fails in getLong and is rethrown as
          // CommitParseException.
          if (revStr != null && !"head".equalsIgnoreCase(revStr)) {
            fixed = suite.getLong("submodule", name, "revision", -1);
          }
        } catch(Exception ex) {
          throw new CommitParseException(ex);
        }

        String url = suite.getString("submodule", name, "url");
        String branch = stripLeadingSlash(suite.getString("submodule", name, "branch"));

        String fetch = suite.getString("submodule", name, "fetch");
        String branches = suite.getString("submodule", name, "branches");
        String tags = suite.getString("submodule", name, "tags");
        String remote = suite.getString("submodule", name, "remote");

        // Only the exact value "file" marks the entry relative; "dir", any other value or a
        // missing key gives false.
        boolean isRelative = "file".equals(suite.getString("submodule", name, "type"));

        // Runs before any builder call, so a missing path or url fails with a message naming the
        // subsection.
        validateSubmodule(name, path, url, branch, fetch);

        SvnUrlResolver originalUrl = new SvnUrlResolver(url);

        CallbackContext submodule = CallbackContext.empty();

        submodule.setOwner(owner);
        submodule.setPath(path);
        submodule.setRevision(fixed);
        submodule.setUrl(originalUrl);
        submodule.setName(stripLeadingSlash(name));
        submodule.setRelative(isRelative);

        submodule = applyLayout(fetch, branches, tags, branch, submodule, name);

        submodule = withRemote(remote, submodule);

        submodules.add(submodule.build());
      }
    } catch(IllegalArgumentException ex) {
      throw sneakyThrow(new CommitParseException(ex));
    } catch(CommitParseException ex) {
      throw sneakyThrow(ex);
    }

  }

  private CallbackContext withRemote(String remote, CallbackContext submodule) {
    // With no remote key, the entry defaults to VcsType.SVN; saveTo always writes this value back.
    submodule.setPegRevision(remote != null ? new VcsType(remote) : VcsType.SVN);
    return submodule;
  }

  private CallbackContext applyLayout(String fetch, String branches, String tags, String branch, CallbackContext submodule, String name) throws CommitParseException {
    BaseTree spec = parseLayout(fetch, branches, tags);
    BranchBinding revisionSpec = resolveBranch(branch, spec, name);

    submodule.setDepth(spec);
    submodule.setRevisionSpec(revisionSpec);

    return submodule;
  }

  /**
   * A missing branch is looked up as the empty string and must still match a fetch binding of the
   * layout, otherwise CommitParseException.
   */
  private BranchBinding resolveBranch(String branch, BaseTree spec, String name) throws CommitParseException {
    if (branch == null) {
      branch = "";
    }

    BranchBinding revisionSpec = spec.findFetchBinding(branch);

    if (revisionSpec == null) {
      throw new CommitParseException("Specified branch \"" + branch + "\" in svn submodule \"" + name + "\" of contradicts the layout");
    }
    return revisionSpec;
  }

  private BaseTree parseLayout(String fetch, String branches, String tags) {
    BaseTree spec;

    // Without a fetch key the default BaseTree.INITIAL layout is used, and any branches or tags
    // keys are ignored.
    if (fetch == null) {
      spec = BaseTree.INITIAL;
    } else {
      BranchBinding fetchPattern = BranchBinding.parse(fetch);
      BranchBinding branchesPattern = BranchBinding.parse(branches);
      BranchBinding tagsPattern = BranchBinding.parse(tags);
      spec = new BaseTree(fetchPattern, branchesPattern, tagsPattern);
    }
    return spec;
  }

  /**
   * path and url are required. A branch is accepted only together with a fetch pattern, because it
   * must be matched against that layout.
   */
  private void validateSubmodule(String name, String path, String url, String branch, String fetch) throws CommitParseException {

    if (path == null) {
      throw new CommitParseException("Cannot parse svn submodule \"" + name + "\": path specification is required");
    }

    if (url == null) {
      throw new CommitParseException("Cannot parse svn submodule \"" + name + "\": url specification is required");
    }

    if (branch != null && fetch == null) {
      throw new CommitParseException("Cannot parse svn submodule \"" + name + "\": layout (fetch,branches,tags) specification is required if the branch is specified");
    }

  }

  /**
   * Each entry is keyed by its path (empty becomes "/"). Two entries with the same path therefore
   * share one subsection, and the later entry's values replace the earlier ones.
   */
  private void saveTo(Config suite) {

    for (Iterator iterator = submodules.iterator() ; iterator.hasNext() ;) {
      ExternalEntry entry = (ExternalEntry) iterator.next();
      String name = pathOf(entry);

      SvnUrlResolver url = entry.getUrl();

      String path = emptyToRoot(entry.getPath());
      suite.setString("submodule", name, "path", path);

      String owner = emptyToRoot(entry.getOwner());
      suite.setString("submodule", name, "owner", owner);

      suite.setString("submodule", name, "url", url.toString());

      // Write fixed field only if it is actually specified

      long fixedRevision = entry.getRevision();

      // -1 is the "no fixed revision" marker set by loadFrom, so that value is not written.
      if (fixedRevision != -1L) {
        suite.setLong("submodule", name, "revision", fixedRevision);
      }

      // An empty local branch name is written as "/"; loading strips it back to an empty string.
      String branch = emptyToRoot(entry.getRevisionSpec().getLocal());
      suite.setString("submodule", name, "branch", branch);

      BaseTree spec = entry.getDepth();

      BranchBinding fetchPattern = spec.getFetchPattern();
      BranchBinding branchesPattern = spec.getBranchesPattern();
      BranchBinding tagsPattern = spec.getTagsPattern();

      // Layout patterns that are null are omitted, so a default layout with no fetch pattern saves
      // no layout keys.
      if (fetchPattern != null) {
        suite.setString("submodule", name, "fetch", fetchPattern.toString());
      }

      if (branchesPattern != null) {
        suite.setString("submodule", name, "branches", branchesPattern.toString());
      }

      if (tagsPattern != null) {
        suite.setString("submodule", name, "tags", tagsPattern.toString());
      }

      suite.setString("submodule", name, "remote", entry.getPegRevision().toString());
      suite.setString("submodule", name, "type", entry.isRelative() ? "file" : "dir");
    }
  }

  @NotNull
  private String toText(@NotNull Config config) {
    Config suite = new Config();

    Set sectionNames = config.getSubsections("submodule");

    List sortedSectionNames = new ArrayList(sectionNames);
    Collections.sort(sortedSectionNames);

    for (Iterator sectionIterator = sortedSectionNames.iterator() ; sectionIterator.hasNext() ;) {
      String sectionName = (String) sectionIterator.next();

      Set kvNames = config.getNames("submodule", sectionName);

      List sortedKvNames = new ArrayList(kvNames);
      Collections.sort(sortedKvNames, new SubmoduleKeyComparator());

      for (Iterator kvIterator = sortedKvNames.iterator() ; kvIterator.hasNext() ;) {
        String kvName = (String) kvIterator.next();

        suite.setString("submodule", sectionName, kvName, config.getString("submodule", sectionName, kvName));
      }
    }

    return suite.toText();
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
