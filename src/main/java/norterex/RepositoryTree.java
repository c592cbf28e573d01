/*
 * Repository tree for the log view, showing repositories and their submodules under a registry's
 * node. create builds a branch-name renderer, an accept-all filter and a location listener, then
 * points the listener at the new tree. rebuildPath gathers every repository and submodule path
 * with its parent path and adds missing nodes parent-first. It then gives each node a model,
 * detaches nodes not reached and refreshes the tree. Finally it passes the active repository's
 * chain of nodes to removeNodes.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryTree extends RepositoryTreeView implements TreeListener {
	private static final Logger2 log=LoggerFactory.getLogger("norterex.log.repositoryTree");

	private final LogRootSettingsProvider refTreeSource;
	private ModelKey cachedPath;

	public static RepositoryTree create( @NotNull ClientContext cache, @NotNull TrackingStateProvider titles,
			@NotNull FileStatusSource remote, @NotNull LocationChangeListener provider,
			@NotNull CommitRefsProvider ref, @NotNull LogRootSettingsProvider m) {
		// Branch names come from the commit refs for the first argument; with no refs the lambda
		// yields null.
		FilePopupNodeRenderer ref2=new FilePopupNodeRenderer(titles,remote,(i,f)->{
			RefSource map=ref.getCommitRefs(i);
			return(map!=null?BranchNameFinder.findBranchName(f,map):null);
		});
		AcceptAllNodeFilter filter=new AcceptAllNodeFilter();
		LocationListenerAdapter listener=new LocationListenerAdapter(provider);

		RepositoryTree instance=new RepositoryTree(cache,remote,ref2,filter,listener,m);
		// The listener must exist before the tree, which takes it in its constructor, so the
		// back-reference is set here.
		listener.setLocator(instance);
		return instance;
	}

	private RepositoryTree( @NotNull ClientContext cache, @NotNull FileStatusSource remote,
		BranchLabelRenderer factory, AcceptAllNodeFilter filter, LocationListenerAdapter listener, LogRootSettingsProvider m) {
		super(factory,filter,cache,listener,remote,true,ViewTarget.log);
		this.refTreeSource=m;
	}

	@Override
	protected void setRootNode( @Nullable RepositoryTreeNode node) {
		selectNode(node);
	}

	protected void onAdded( ModelRegistry2 node) {}

	protected void onRemoved( ModelRegistry2 node) {}

	protected Collection getChildren( ModelRegistry2 node) {
		return Collections.emptyList();
	}

	protected boolean isFileNode( ModelRegistry2 node) {
		File repo=node.getDirectory();
		// isDirectory is also false for a path that does not exist, so a registry whose directory
		// is gone counts as a file node.
		return !repo.isDirectory();
	}

	@Override
	protected void setNodeExpanded( RepositoryTreeNode node, boolean expanded) {
		Repository file=node.asRepository();
		if(file!=null){ file.setExpanded(expanded); }
		super.setNodeExpanded(node,expanded);
	}

	public void setCachedPath( ModelKey key) {
		this.cachedPath=key;
	}

	public ModelRegistry2 getNodeForFile( @NotNull File file) {
		ModelKey key;
		// The cached key is reused only when its directory equals file, and it is cleared either
		// way, so it serves at most one lookup.
		if(cachedPath!=null&&cachedPath.getDirectory().equals(file)){ key=cachedPath; }
		else{
			DirectoryRepository dir=new DirectoryRepository(file);
			key=ModelKey.ofRepository(dir);
		}

		cachedPath=null;
		return new ModelRegistry2(key,refTreeSource);
	}

	@Nullable
	public final RepositoryTreeNode findNode( @NotNull LogModel repo) {
		// Breadth-first search over each open root, returning the first node backed by a ModelNode
		// whose key equals the model's repository key, or null.
		for(RepositoryTreeNode root:(Set<RepositoryTreeNode>)getOpenNodes()){
			List queue=new ArrayList();
			queue.add(root);
			while(!queue.isEmpty()){
				RepositoryTreeNode n=(RepositoryTreeNode)queue.remove(0);
				FileBacked u=n.getRepository();

				if((u instanceof ModelNode)&&((ModelNode)u).getKey().equals(repo.getRepository())){ return n; }
				queue.addAll(n.getChildren());
			}
		}

		return null;
	}

	public void rebuildPath( @NotNull ModelRegistry2 root) {
		RepositoryTreeNode top=findNodeByObject(root);
		if(top==null){ return; }

		ModelRegistry items=new ModelRegistry(null);

		for(LogModel entry:root.getModels()){
			ModelKey m=entry.getRepository(),n=m,parentKey=null;
			// Walks from the key up through its parents, recording each path's key and setting
			// each child's sourceKey to its parent's path; for a key a/b with parent a, a/b gets
			// sourceKey a.
			while(n!=null){
				UnixPath ref=n.getRef();
				items.getOrCreate(ref).location=n;
				if(parentKey!=null){ items.getOrCreate(parentKey.getRef()).sourceKey=ref; }
				parentKey=n;
				n=n.getParent();
			}

			StatusModel u2=entry.getModel();
			UnixPath prefix=m.getRef();
			// Submodule paths are joined onto the owning repository's path; a location already set
			// from a loaded model is kept, otherwise a child key is built.
			for(UnixPath subprefix:(Set<UnixPath>)u2.getSubmodules()){
				UnixPath fullPath=UnixPath.join(prefix,subprefix);
				ModelEntry f=items.getOrCreate(fullPath);
				f.model=u2.getSubmodule(subprefix);
				if(f.location==null){ f.location=ModelKey.child(m,subprefix); }
				items.getOrCreate(fullPath).sourceKey=prefix;
			}
		}

		Map lookup=new HashMap();
		lookup.put(UnixPath.ROOT,top);

		List queue=new ArrayList();
		queue.add(top);
		while(queue.size()>0){
			RepositoryTreeNode node=(RepositoryTreeNode)queue.remove(0);
			UnixPath ref=Assertions.checkNotNull(node.getFileRoot());
			lookup.put(ref,node);
			queue.addAll(node.getChildren());
		}

		Set visited=new HashSet();
		visited.add(top);

		// Parent-first order ensures a path's parent node is already in lookup when the path needs
		// a new node, e.g. a before a/b.
		List entries=CollectionUtils.sortedCopy(items.history, PathComparator.PARENT_FIRST);
		for(UnixPath ref:(List<UnixPath>)entries){
			ModelEntry entry=items.getOrCreate(ref);

			RepositoryTreeNode node2=(RepositoryTreeNode)lookup.get(ref);
			if(node2==null){
				UnixPath parentRef;
				if(!ref.isRoot()){ parentRef=Assertions.checkNotNull(entry.sourceKey); }
				else{ parentRef=UnixPath.ROOT; }
				RepositoryTreeNode parentNode=(RepositoryTreeNode)lookup.get(parentRef);

				UnixPath name=ref.requireRelativeTo(parentRef);
				node2=Assertions.checkNotNull(parentNode).addFileChild(ref,name.withoutLeadingSlash());
				lookup.put(ref,node2);
			}

			visited.add(node2);
			// A loaded model yields its index model, or an UninitializedModel if there is none. An
			// unloaded path with a submodule flag yields a ModifiedModel; any other path yields an
			// UninitializedModel.
			LogModel model=root.getModel(Assertions.checkNotNull(entry.location));
			if(model!=null){
				RepositoryModel u2=model.getModel().getIndexModel();
				applyNodeValue(node2,(u2!=null?u2:new UninitializedModel(model.getRepository())));
			}
			else{
				NodeFlagPair f=entry.model;
				if(f!=null){ applyNodeValue(node2,new ModifiedModel(Assertions.checkNotNull(entry.location),f.getFlag())); }
				else{ applyNodeValue(node2,new UninitializedModel(Assertions.checkNotNull(entry.location))); }
			}
		}

		// With no paths at all, top shows the registry's active snapshot, if any.
		if(items.history.isEmpty()){
			RepositoryModel model=root.getActiveSnapshot();
			if(model!=null){ applyNodeValue(top,model); }
		}

		for(RepositoryTreeNode node:(Collection<RepositoryTreeNode>)lookup.values()){
			if(!visited.contains(node)){ node.detach(); }
		}

		List selected=new ArrayList();
		for(ModelKey key=root.getActiveRepo();key!=null;key=key.getParent()){
			RepositoryTreeNode node=(RepositoryTreeNode)lookup.get(key.getRef());
			if(node!=null){ selected.add(node); }
		}

		refresh();
		// When the chain holds only top and its repository is collapsed, the list is cleared so
		// removeNodes is skipped.
		if(selected.size()==1&&selected.contains(top)){
			Repository file=top.asRepository();
			if(file!=null){
				if(!file.isExpanded()){ selected.clear(); }
			}
		}
		if(selected.size()>0){ removeNodes(selected); }
	}

	private static void applyNodeValue( RepositoryTreeNode node, FileBacked repo) {
		log.debug(()->"Tree node "+node.getName()+" gets "+ Debug.describe(repo));
		node.setRepository(repo);
	}

	/**
	 * Returns null when the key has no parent, the parent is not loaded, or the parent has no
	 * submodule entry for this key's path. Returns the entry's flag when the child is not loaded
	 * or when the parent's unmerged stamp compares greater; otherwise returns null.
	 */
	@Nullable
	static Boolean compareWithParent( @NotNull ModelNode node, @NotNull ModelRegistry2 root) {
		ModelKey m=node.getKey(),parentKey=m.getParent();
		LogModel parent=(parentKey!=null?root.getModel(parentKey):null);
		if(parent==null){ return null; }

		StatusModel parentStatus=parent.getModel();
		NodeFlagPair entry=parentStatus.getSubmodule(m.getRef());
		if(entry==null){ return null; }

		LogModel child=root.getModel(m);
		if(child==null){ return entry.getFlag(); }

		StatusModel childStatus=child.getModel();
		int st=Stamp.compare(parentStatus.getUnmergedState(),childStatus.getUnmergedState());
		if(st>0){ return entry.getFlag(); }
		else return null;
	}

	/**
	 * These bridges cast to ModelRegistry2; any other object throws ClassCastException.
	 */
	@Override
	protected boolean isMissing( Object node){ return isFileNode((ModelRegistry2)node); }
	@Override
	protected Collection getChildObjects( Object node){ return getChildren((ModelRegistry2)node); }
	@Override
	protected void onNodeClosed( Object node){ onRemoved((ModelRegistry2)node); }
	@Override
	protected void onNodeOpened( Object node){ onAdded((ModelRegistry2)node); }
}
