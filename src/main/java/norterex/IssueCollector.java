/*
 * Page handler for a loading issue query: it appends each delivered page to a list shared across
 * the loader's query lines, pushes the whole list to the controller, and stops the load once the
 * loader is disposed or the limit is reached.
 */
package norterex;

import java.util.List;

class IssueCollector implements ListHandler {
    private final int limit;
    final List issues;
    final boolean loadAll;
    final IssueLoader loader;

    IssueCollector(IssueLoader issueLoader, List issues, boolean loadAll) {
        this.loader = issueLoader;
        this.issues = issues;
        this.loadAll = loadAll;
        // The limit is read once per collector, and the loader builds a new collector for each
        // query line, so a changed setting applies from the next line on.
        this.limit = IssueLoader.ISSUE_LIMIT.getValue();
    }

    @Override
    public boolean handle(List issues) throws JsonCancelledException {
        this.issues.addAll(issues);
        if (this.issues.size() > this.limit && !this.loadAll) {
            this.issues.removeAll(this.issues.subList(this.limit, this.issues.size()));
        }

        // The controller copies the list, so later pages don't change what the page already shows.
        this.loader.owner.setIssues(this.issues);

        // Checking the disposed flag under the loader's lock and throwing ends the page loop; the
        // loader catches this exception and logs it.
        synchronized (this.loader.lock) {
            if (this.loader.disposed) {
                throw new JsonCancelledException();
            }
        }

        // True asks for another page: always when loading everything, otherwise only while under
        // the limit, e.g. limit 250 with 250 collected gives false.
        return this.loadAll || this.issues.size() < this.limit;
    }
}
