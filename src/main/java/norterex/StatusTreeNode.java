package norterex;

import java.util.List;

/**
 * A node of the repository tree as the status collector walks it: its repository, its object, its name and its children.
 */
public interface StatusTreeNode {

	RepositoryRoot getFileKey();

	Object getNodeObject();

	List getChildObjects();

	UnixPath getNodeName();

	List getChildren();

	Repository getLabel();
}

