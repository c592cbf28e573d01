/*
 * Directory watcher for one repository. When the inherited monitor reports file states,
 * refreshFiles scans them against the root directory, recursively or not, and forwards the result
 * to the commit selection target, tagged with the stored git directory.
 */
package norterex;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class FileRefreshNode extends RefsDirectoryFilter {
	private final CommitSelectionTarget repo;
	private final boolean recursive;
	private final File rootDir;
	private final File gitDir;

	public FileRefreshNode( @NotNull File dir,
							boolean rec,
							@NotNull File gitDir,
							@NotNull CommitSelectionTarget repo,
							@NotNull FileMonitor c,
							@NotNull ActivityState settings,
							@NotNull TaskContext exe) {
		super(dir,rec,c,settings,exe);
		this.rootDir=dir;
		this.gitDir=gitDir;
		this.recursive=rec;
		this.repo=repo;
	}

	@Override
	protected void refreshFiles(Set fileStates) {
		ChangeSet2 set=RepoPathScanner.scan(fileStates,new FileLocator(rootDir,recursive));
		boolean deep=set.isAllowLog();
		Set files=new HashSet(set.getItems(true,false));
		// Skipped when the scan neither allows a log refresh nor yields any items.
		if(deep||files.size()>0){ repo.notifySelection(deep,files,false,gitDir); }
	}

}
