/*
 * Imports repositories and groups from project-tree settings into the ClientContext, but only into
 * an empty store. Under the store's write lock, load walks the folder tree recursively, joins
 * nested folder names with spaces into group names and creates a repository for each file not yet
 * known. It then moves all repositories to recently used in order of their on-disk timestamps. A
 * project with one file becomes one repository in the folder's group; a project with several files
 * gets its own group named from the prefix plus the project name.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryLoader {
  private final ClientContext repositoryStore;

  public RepositoryLoader(@NotNull ClientContext repositoryStore) {
    this.repositoryStore = repositoryStore;
  }

  public void load(@NotNull AbstractProjectTreeSettings settings) {
    // The lock spans the emptiness check and all creation, and the finally block releases it on
    // the early return too.
    this.repositoryStore.writeLock();

    try {
      // Any existing repository or group skips loading entirely.
      if(this.repositoryStore.getRepositories().size() > 0 || this.repositoryStore.getGroups().size() > 0) {
        return;
      }

      this.loadGroup(settings.getTree(), "", settings.getLastRecentlyUsedProject());
      List<Repository> sortedRepositories = new ArrayList<>(this.repositoryStore.getRepositories());
      // Timestamps are read once per repository before sorting, so the comparator sees stable
      // values and never touches the disk.
      Map<Repository, Long> timestamps = new HashMap<>(sortedRepositories.size());
      for (Repository repository : sortedRepositories) {
        timestamps.put(repository, Long.valueOf(Repository.lastModified(repository.getAbsoluteDirectory(), repository.isGit())));
      }

      sortedRepositories.sort(new TimestampComparator(this, timestamps));
      // Repositories are moved one by one in comparator order; those of the active project,
      // already moved in loadFiles, are moved again here.
      for (Repository repository : sortedRepositories) {
        this.repositoryStore.moveToRecentlyUsed(Collections.singleton(repository));
      }
    } finally {
      this.repositoryStore.writeUnlock();
    }

  }

  /**
   * When a node yields a folder from getParentFolder, that folder is loaded with the prefix
   * extended by its name, e.g. "Work" plus "Tools" gives "Work Tools". Other nodes are either a
   * sorted set of project entries or a single project node, which must be non-null.
   */
  private void loadGroup(ProjectFolder folder, String prefix, @Nullable FileSource activeProject) {
    for (ProjectTreeNode node : folder.getNodes()) {
      ProjectFolder parentFolder = node.getParentFolder();
      if(parentFolder != null) {
        this.loadGroup(parentFolder, this.joinNames(prefix, parentFolder.getName()), activeProject);
      } else {
        SortedProjectsNode sortedProjectsNode = node.asSortedNode();
        if(sortedProjectsNode != null) {
          for (ProjectNodeEntry projectNodeEntry : sortedProjectsNode.getNodes()) {
            this.loadNode(projectNodeEntry, prefix, activeProject);
          }
        } else {
          this.loadNode(Assertions.checkNotNull(node.asProjectNode()), prefix, activeProject);
        }
      }
    }

  }

  private void loadNode(ProjectNodeEntry node, String prefix, @Nullable FileSource activeProject) {
    FileSource project = node.getProject();
    // Only the project identical to the last recently used one counts as active.
    this.loadFiles(project, prefix, project == activeProject);
  }

  private void loadFiles(FileSource source, String prefix, boolean active) {
    List files = source.getFiles().getFiles();
    if(!files.isEmpty()) {
      if(files.size() == 1) {
        File file = (File)files.get(0);
        // A known file is skipped, and then the active project is not moved to recently used
        // either.
        if(this.repositoryStore.findRepository(file) != null) {
          return;
        }

        // The single repository takes the project's name and goes into the prefix's group, or into
        // no group at the top level.
        RepositoryGroup group = this.findGroup(prefix);
        Repository repository = this.repositoryStore.createRepositoryInGroup(source.getName(), file, source.isActive(), group);
        if(active) {
          this.repositoryStore.moveToRecentlyUsed(Collections.singleton(repository));
        }

      } else {
        // With several files, each repository is named after its file, and the group is named from
        // the prefix plus the project name.
        String groupName = this.joinNames(prefix, source.getName());
        RepositoryGroup group = null;
        boolean findGroup = true;
        Set repositories = new HashSet();

        for (File file : (List<File>) files) {
          if(this.repositoryStore.findRepository(file) == null) {
            // The group is found or created only once a file is actually new, so a project whose
            // files are all known creates no empty group.
            if(findGroup) {
              findGroup = false;
              group = this.findGroup(groupName);
            }

            repositories.add(this.repositoryStore.createRepositoryInGroup(file.getName(), file, source.isActive(), group));
          }
        }

        if(active) {
          // Only the repositories created here are moved, as one collection.
          this.repositoryStore.moveToRecentlyUsed(repositories);
        }

      }
    }
  }

  @Nullable
  private RepositoryGroup findGroup(String name) {
    if(name.length() == 0) {
      return null;
    } else {
      for (RepositoryGroup group : (Set<RepositoryGroup>) this.repositoryStore.getGroups()) {
        if(Objects.equals(group.getName(), name)) {
          return group;
        }
      }

      return this.repositoryStore.createGroup(name, (RepositoryGroup)null);
    }
  }

  private String joinNames(String name, String suffix) {
    // A space is added only after a non-empty name: ("", "A") gives "A", and ("A", "B") gives "A
    // B".
    StringBuilder sb = new StringBuilder(name);
    if(sb.length() > 0) {
      sb.append(" ");
    }

    sb.append(suffix);
    return sb.toString();
  }
}
