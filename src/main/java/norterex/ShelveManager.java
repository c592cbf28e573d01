/*
 * Manages shelves in the work tree's repository. Listing and dropping work directly on files under
 * the repository directory. Shelving, unshelving, continuing and aborting run the "shelve" and
 * "unshelve" commands, none of them cancellable. Each unshelve variant forces the internal:merge
 * tool through --config.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ShelveManager extends RepositoryCommand
{
  public ShelveManager(RepositoryRoot repository, CommandRunner runner, File workTree)
  {
    super(repository, runner, workTree);
  }

  public List<ShelfInfo> listShelves()
  {
    List<ShelfInfo> shelves = new ArrayList<ShelfInfo>();

    // Every entry in "shelves" is listed under its full file name, and these come first in the
    // result.
    List<File> shelved = FileUtils2.listChildren(new File(HgRepository.getHgDir(getWorkTree()), "shelves"));
    for (File f : shelved)
    {
      shelves.add(new ShelfInfo(f.getName(), f, f.lastModified()));
    }

    // Only ".patch" files in "shelved" count, with the extension stripped: "work.patch" becomes
    // "work", while "work.hg" is skipped. A name found in both directories appears twice.
    shelved = FileUtils2.listChildren(getShelvedDir());
    for (File f : shelved)
    {
      String name = f.getName();
      if (name.endsWith(".patch"))
      {
        name = name.substring(0, name.length() - ".patch".length());
        shelves.add(new ShelfInfo(name, f, f.lastModified()));
      }
    }
    return shelves;
  }

  public void shelve(@NotNull String shelfName, boolean addRemove, @NotNull CommandListener listener)
      throws NorteRexException
  {
    List<String> args = new ArrayList<String>();
    // --addremove is added only on request and comes before --name.
    if (addRemove)
    {
      args.add("--addremove");
    }
    args.add("--name");
    args.add(shelfName);
    execute("shelve", args, listener, CancelToken.NEVER);
  }

  public void unshelve(@NotNull String shelfName, boolean keepShelve, @NotNull CommandListener listener)
      throws NorteRexException
  {
    List<String> args = new ArrayList<String>();
    // Forces the internal:merge tool so that conflicts are handled without an interactive merge
    // tool setting.
    args.add("--config");
    args.add("ui.merge=internal:merge");
    if (keepShelve)
    {
      args.add("--keep");
    }
    args.add(shelfName);
    execute("unshelve", args, listener, CancelToken.NEVER);
  }

  public void continueUnshelve(@NotNull CommandListener listener)
      throws NorteRexException
  {
    List<String> args = new ArrayList<String>();
    args.add("--config");
    args.add("ui.merge=internal:merge");
    // Continuing also passes --keep, so the shelf is kept after continuing.
    args.add("--keep");
    args.add("--continue");
    execute("unshelve", args, listener, CancelToken.NEVER);
  }


  public void abortUnshelve(@NotNull CommandListener listener)
      throws NorteRexException
  {
    List<String> args = new ArrayList<String>();
    args.add("--config");
    args.add("ui.merge=internal:merge");
    args.add("--abort");
    execute("unshelve", args, listener, CancelToken.NEVER);
  }

  public void drop(@NotNull String shelfName) throws NorteRexException
  {
    File shelvedDir = getShelvedDir();
    boolean success = true;
    // Each of the three shelf files is deleted only if it exists, so a shelf with no files returns
    // without error.
    File f = new File(shelvedDir, shelfName + ".files");
    if (f.isFile())
    {
      // The &= keeps trying the remaining files after a failed delete; the exception comes only
      // after all three have been attempted.
      success &= f.delete();
    }
    f = new File(shelvedDir, shelfName + ".hg");
    if (f.isFile())
    {
      success &= f.delete();
    }
    f = new File(shelvedDir, shelfName + ".patch");
    if (f.isFile())
    {
      success &= f.delete();
    }

    if (!success)
    {
      throw new NorteRexException("Could not drop shelve '" + shelfName + "' entirely.",
          "At least one of the shelve-files in " + shelvedDir + " could not be dropped.");
    }
  }

  private File getShelvedDir()
  {
    return new File(HgRepository.getHgDir(getWorkTree()), "shelved");
  }
}
