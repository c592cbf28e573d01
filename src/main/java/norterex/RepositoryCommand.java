/*
 * Base for commands run against one repository work tree, with a temp directory for scratch files.
 * Besides resolving paths inside the work tree, it can pass a long file list through a temporary
 * list file instead of on the command line.
 */
package norterex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class RepositoryCommand extends CommandBase {
    public static final Logger2 log = LoggerFactory.getLogger("norterex.hg.operation");
    private final RepositoryRoot workTree;
    private final File tempDir;

    protected RepositoryCommand(@NotNull RepositoryRoot workTree, @NotNull CommandRunner runner, @NotNull File tempDir) {
        super(runner);
        this.workTree = workTree;
        this.tempDir = tempDir;
    }

    protected final File getWorkTree() {
        return this.workTree.getDirectory();
    }

    protected final File getTempDir() {
        return this.tempDir;
    }

    protected final File resolveInWorkTree(UnixPath path) {
        return this.workTree.resolve(path);
    }

    protected final List resolvePaths(List paths) {
        return RepoFiles.resolveAll(paths, this.workTree);
    }

    /**
     * Writes args, which must be File objects, to a list file in the temp directory and appends
     * one "listfile:" argument with its absolute path after cmdArgs. The command then runs with no
     * cancel token, and the finally block deletes the list file whether the command returns or
     * throws. customExitCodes must be sorted ascending, as executeWithExitCodes requires.
     */
    protected final void executeWithListFile(String command, List args, List cmdArgs, @NotNull CommandListener listener, ProgressMonitor myMonitor, int... customExitCodes) throws NorteRexException {
        File tmp = writeListFile(new ArrayList(args), workTree, tempDir);
        try {
            List<String> al = new ArrayList();
            if(cmdArgs != null) {
                al.addAll(cmdArgs);
            }

            al.add("listfile:" + tmp.getAbsolutePath());
            this.executeWithExitCodes(command, al, listener, customExitCodes, (CancelToken)null);
        } finally {
            tmp.delete();
        }

    }

    private static File writeListFile(List fileset, RepositoryRoot repository, File cwd) throws NorteRexException {
        try {
            File tmp = FileUtils2.createTempFile("list-file", (String)null, cwd);
            PrintWriter writer = new PrintWriter(new FileWriter(tmp));
            Iterator it = fileset.iterator();

            while(it.hasNext()) {
                File file = (File)it.next();
                UnixPath path = PathUtils2.relativize(repository.getDirectory(), file);
                // Each file becomes one line holding its path relative to the work tree, such as
                // path:src/a.txt for a file src/a.txt under that tree.
                writer.println("path:" + path.withoutLeadingSlash());
            }

            writer.close();
            return tmp;
        } catch (IOException e) {
            throw new NorteRexException(e);
        }
    }
}
