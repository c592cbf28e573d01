/*
 * Turns a set of changed files into a refresh command. The command covers each log model whose
 * repository directory is one of those files or one of their ancestors, and each such model's
 * refreshing is paused first.
 */
package norterex;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class RefreshPlanner implements RefreshLoaderFactory {
    final LogView4 owner;

    RefreshPlanner(LogView4 logView4) {
        this.owner = logView4;
    }

    @Override
    public ModelLoader createRefreshTask(Set set) {
        Set set2 = new HashSet();
        // collect every changed file together with all of its parent directories
        for (Object item : set) {
            File file = (File) item;
            // Stops climbing once a directory is already in the set, since its ancestors were
            // added along with it. For example, a/b/c then a/b/d: the second walk adds d and stops
            // at a/b.
            while (file != null && set2.add(file)) {
                file = file.getParentFile();
            }
        }
        Set set3 = new HashSet();
        for (Object models : this.owner.treeModel.getModels()) {
            for (LogModel logModel : ((ModelRegistry2) models).getModels()) {
                if (set2.contains(logModel.getRepository().getRepositoryDirectory())) {
                    set3.add(logModel);
                }
            }
        }
        Iterator iterator = set3.iterator();
        while (iterator.hasNext()) {
            // Paused here so that the command's applyModel can resume it with the changed files.
            this.owner.repositoryList.pauseRefreshing(((LogModel) iterator.next()).getGitDirs());
        }
        return new RefreshCommand(this, set3);
    }
}
