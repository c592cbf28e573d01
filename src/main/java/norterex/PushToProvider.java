/*
 * Supplies the push-to branch menu entries. It builds one PushAction from the view provider's
 * config access, environment and owner. Every item it creates is a PushToAction that reaches that
 * pusher and the view provider through this object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PushToProvider implements BranchMenuContext
  {
  final ViewProvider repository;
  final PushAction pusher;

  public PushToProvider(@NotNull ViewActionContext actionContext, @NotNull ViewProvider repository, @NotNull TaskContext taskContext, @NotNull HostingProviders hostingProviders, RangeLookup statusSink)
    {
    this.pusher= new PushAction(repository.getConfigAccess(),repository.getEnvironment(),statusSink,actionContext,taskContext,new RemoteAddHandler(actionContext,hostingProviders,taskContext,statusSink),repository.getOwner());
    this.repository= repository;
    }

  @Override
  public ActionId getContext()
    {
    return ActionIds.pushTo;
    }

  @Override
  @Nullable
  public UiAction createBranchItem(String name, @NotNull BranchName branch, @NotNull ItemDetails details, @NotNull RepositoryNode node)
    {
    GitRepoSnapshot target= node.getHead();
    // A node without a head gets no menu item, so null is returned.
    return target != null ? new PushToAction(this,name,target,branch,node) : null;
    }

  @Override
  public String getCaption()
    {
    return "Push To";
    }

  @Override
  public String translate(String name)
    {
    // For the name main this passes "Push main To" to appendEllipsis.
    return DialogStrings.appendEllipsis("Push "+name+" To");
    }
  }
