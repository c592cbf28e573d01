/*
 * RepositoryStateTracker that also exposes a TreeSelection through getRepository and an
 * ItemSource3 through getInfo; subclasses supply both.
 */
package norterex;

public abstract class RepoContext extends RepositoryStateTracker {

    public abstract TreeSelection getRepository();

    public abstract ItemSource3 getInfo();

    protected RepoContext(StateOwner stateOwner) {
        super(stateOwner);
    }

}
