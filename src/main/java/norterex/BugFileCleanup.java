/*
 * Closes the owning BugReporter's current log writer and then deletes its log file when this hook
 * runs, ignoring any failure.
 */
package norterex;

import java.io.File;

 class BugFileCleanup extends ShutdownHook
{
  final File file;

  final  BugReporter owner;


  BugFileCleanup(BugReporter owner, String s, File file) {
    super(s);
    this.owner= owner;
    this.file=file;
  }

  @Override
  protected void execute()
  {
    try {
      // The writer is read from the owner when the hook runs, so it is the one createBugZip last
      // reopened; closing it first releases the open handle before deletion.
      owner.writer.close();

      file.delete();
    }
    catch (Exception e) {
       // ignored
    }
  }
}
