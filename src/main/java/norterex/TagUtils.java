/*
 * Applies branch-naming rules to a set of branch names that subclasses supply through getBranches
 * and getCurrentBranch. It checks a name against existing local branches and the current branch,
 * and it validates a ref name against a fixed sequence of rules. It also derives a free local name
 * from an existing branch and replaces invalid characters with a configurable string. Lookups scan
 * the whole collection on every call and compare titles exactly.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.miratra.q.core.prop.StringProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TagUtils implements RefRepository, TagStore
{
  /**
   * Read on every replaceInvalidChars call, so a changed setting takes effect on the next call.
   */
  @NotNull
  private static final StringProperty replaceCharProp;

  protected TagUtils()
  {
  }

  @Nullable
  @Override
  public String find( final String name )
  {
    // Only entries whose isBranch is true count as existing.
    return contains(name) ? "A local branch with this name already exists. Use a different name." : null;
  }

  @Override
  public void select( final String name ) throws ValidationException2
  {
    // The same existence check as find, but it fails with an exception instead of returning a
    // message.
    if (contains(name)) {
      throw new ValidationException2("A local branch with this name already exists. Use a different name.");
    }
  }

  @Override
  public void removeEntry( final String name ) throws ValidationException2
  {
    // Only the current branch is refused; a name that matches no local branch passes.
    if (isCurrentBranch(name)) {
      throw new ValidationException2("Choose a different branch, the current branch can't be used.");
    }
  }

  @NotNull
  @Override
  public String describe( @NotNull final BranchName branch )
  {
    String name = branch.getTitle();

    // drop everything up to the first slash
    final int firstSlash = name.indexOf('/');
    if (firstSlash >= 0) {
      name = name.substring(firstSlash + 1);
    }
    // A leading dot, a trailing dot and a trailing .lock become spaces, which the trimming below
    // removes; validateRefName rejects all three.
    if (name.startsWith(".")) {
      name = " " + name.substring(1);
    }
    if (name.endsWith(".")) {
      name = name.substring(0, name.length() - 1) + " ";
    }
    if (name.endsWith(".lock")) {
      name = name.substring(0, name.length() - 5) + " ";
    }

    final StringBuilder cleanName = new StringBuilder(name);
    // Invalid characters, space included, become spaces, which end up as hyphens or are trimmed.
    for (int i = 0; i < cleanName.length(); ++i) {
      final char ch = cleanName.charAt(i);
      if (isInvalidChar(ch)) {
        cleanName.setCharAt(i, ' ');
      }
    }

    // The sequences validateRefName rejects (two dots, @{ and two backslashes) become spaces as
    // well; after that, double spaces are reduced.
    name = TextUtils.replaceAll(cleanName.toString(), "..", " ");
    name = TextUtils.replaceAll(name, "@{", " ");
    name = TextUtils.replaceAll(name, "\\\\", " ");
    name = TextUtils.replaceAll(name, "  ", " ");

    if (name.startsWith(" ")) {
      name = name.substring(1);
    }
    if (name.endsWith(" ")) {
      name = name.substring(0, name.length() - 1);
    }
    if (name.length() == 0) {
      name = "branch";
    }
    // For example, origin/my feature becomes my feature and then my-feature, and origin/fix.lock
    // becomes "fix " and then fix.
    name = name.replace(' ', '-');

    // The name is free only when no local branch and no entry whose isTag is true has that title.
    if (!contains(name) && !hasRemoteBranch(name)) {
      return name;
    }

    // if the branches come from more than one remote, try the remote as a suffix
    if (hasMixedSources()) {
      final NamedItem remote = branch.remote();
      if (remote != null) {
        // For example, if fix is taken and the branch's remote is described as upstream, the
        // result is fix-upstream.
        final String remoteName = name + "-" + remote.getDescription();
        if (!contains(remoteName) && !hasRemoteBranch(remoteName)) {
          return remoteName;
        }
      }
    }

    // fall back to the first free numeric suffix
    int index = 2;
    // Counts up from 2 (fix-2, then fix-3, and so on) and returns the first name that neither
    // check finds; this ends because the collection holds only finitely many titles.
    while (true) {
      final String testName = name + "-" + (index++);
      if (contains(testName)) {
        continue;
      }
      if (hasRemoteBranch(testName)) {
        continue;
      }
      return testName;
    }
  }

  @Override
  public void addEntry( final String name ) throws ValidationException2
  {
    // Checks syntax only; whether the name exists is checked by select.
    final String invalidMsg = validateRefName(name);
    if (invalidMsg != null) {
      throw new ValidationException2(invalidMsg);
    }
  }

  @NotNull
  @Override
  public List getEntries()
  {
    // Lists only local branches, sorted with Comparisons.comparator, in a new list on each call.
    final List names = new ArrayList();
    for (final BranchName branch : getBranches()) {
      if (branch.isBranch()) {
        names.add(branch.getTitle());
      }
    }
    Collections.sort(names, Comparisons.comparator);
    return names;
  }

  @Override
  public final boolean contains( final String shortName )
  {
    for (final BranchName branch : getBranches()) {
      if (!branch.isBranch()) {
        continue;
      }
      if (Objects.equals(shortName, branch.getTitle())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean hasRemoteBranch( final String name )
  {
    for (final BranchName branch : getBranches()) {
      if (!branch.isTag()) {
        continue;
      }
      if (Objects.equals(name, branch.getTitle())) {
        return true;
      }
    }
    return false;
  }

  protected abstract @NotNull Collection<BranchName> getBranches();

  protected abstract @Nullable BranchName getCurrentBranch();

  private boolean isCurrentBranch( final String shortName )
  {
    // Only the first local branch with this title is compared against the current branch.
    for (final BranchName branch : getBranches()) {
      if (!branch.isBranch()) {
        continue;
      }
      if (Objects.equals(shortName, branch.getTitle())) {
        return branch.equals(getCurrentBranch());
      }
    }
    return false;
  }

  // true if the branches refer to more than one distinct remote
  private boolean hasMixedSources()
  {
    // Entries without a remote are skipped. For example, remotes A, none, A give false, while A
    // then B give true as soon as B is seen.
    NamedItem selectedRemote = null;
    for (final BranchName branch : getBranches()) {
      final NamedItem remote = branch.remote();
      if (remote == null) {
        continue;
      }
      if (selectedRemote == null) {
        selectedRemote = remote;
      }
      else {
        if (!Objects.equals(selectedRemote, remote)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean isInvalidChar( final char ch )
  {
    // Characters below space are the control characters 0 to 31; the quoted list includes the
    // space itself.
    if (ch < ' ') {
      return true;
    }
    if (TextUtils.containsChar(" ~^:?*[<>", ch)) {
      return true;
    }
    return false;
  }

  public static RefRepository ofRepository( @NotNull final GitRepositoryHandle repo )
  {
    final ArrayList list = new ArrayList();
    // The same list is passed as all three collecting arguments.
    BranchRefs2.collectRefs(list, list, list, repo.getRepository());

    final List branches = RefTarget.refsOf(list);
    BranchName currentBranch = repo.getHeadRef();
    return new ListBranchSet(branches, currentBranch);
  }

  /**
   * Both factories wrap the collection as given, and currentBranch may be null.
   */
  public static RefRepository of( @NotNull final Collection<BranchName> branches, @Nullable final BranchName currentBranch )
  {
    return new CollectionBranchSet(branches, currentBranch);
  }

  public static TagStore ofView( @NotNull final Collection<BranchName> branches, @Nullable final BranchName currentBranch )
  {
    return new CollectionBranchView(branches, currentBranch);
  }

  @Nullable
  public static String validateRefName( final String shortName )
  {
    // The checks run in this order and the first failing one supplies the message: a/.b fails the
    // first check and a..b the second. An empty name passes every check and gets null.
    if (shortName.startsWith(".") || TextUtils.containsSubstring(shortName, "/.")) {
      return "No slash-separated component can begin with a dot.";
    }
    if (TextUtils.containsSubstring(shortName, "..")) {
      return "Consecutive dots are not allowed.";
    }
    if (TextUtils.containsSubstring(shortName, "//")) {
      return "Consecutive slashes are not allowed.";
    }
    for (int i = 0; i < shortName.length(); ++i) {
      final char ch = shortName.charAt(i);
      if (isInvalidChar(ch)) {
        return "The name must not contain control characters, space, ~, ^, :, ?, *, [, < or >.";
      }
    }
    if (shortName.endsWith("/") || shortName.endsWith(".")) {
      return "The name must not end with a slash or dot.";
    }
    if (shortName.endsWith(".lock")) {
      return "The name must not end with '.lock'.";
    }
    if (TextUtils.containsSubstring(shortName, "@{") || TextUtils.containsSubstring(shortName, "\\\\")) {
      return "The name must not contain the sequences @{ nor \\\\.";
    }
    return null;
  }

  @NotNull
  public static String sanitizeName( @NotNull final String name )
  {
    // Uses the same character rule as validateRefName; dots, slashes and .lock are left untouched.
    return replaceInvalidChars( name, ch -> isInvalidChar( ch ) );
  }

  @NotNull
  public static String replaceInvalidChars( @NotNull final String name, @NotNull final InvalidCharFilter invalidCharFilter )
  {
    final String replaceWith = replaceCharProp.getValue();
    // An empty setting turns replacement off and returns the name unchanged.
    if (replaceWith.length() == 0) {
      return name;
    }

    final StringBuilder cleanName = new StringBuilder( name );
    for( int i = 0; i < cleanName.length(); ++i )
    {
      final char ch = cleanName.charAt( i );
      if( invalidCharFilter.isInvalid( ch ) ) {
        // Each invalid character is replaced by the whole setting string; with "_", my:branch
        // becomes my_branch.
        cleanName.replace( i, i + 1, replaceWith );
      }
    }
    return cleanName.toString();
  }

  static
  {
    // The setting object is created once when the class loads and is shared by every call.
    replaceCharProp    = new BranchReplaceCharProp();
  }
}
