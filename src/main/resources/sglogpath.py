# NorteRex Mercurial extension: prints the history of a file from a changeset on, newest first and
# following renames and copies (read by norterex.LogEntryParser). Each changeset that changed the
# file is a record
#   node<TAB>parent count<TAB>ref count<TAB>path<TAB><the fields of norterex.BranchRef.parse>
# followed by one "ancestor<TAB>rev<TAB>node" line per earlier changeset of the file it derives
# from, and one "ref<TAB>type<TAB>name<TAB>node<TAB>rev" line per bookmark, branch head
# (branch or branch-closed), working or starting revision (head) and tag (tag-global or tag-local)
# on a changeset that holds this revision of the file: the log graph starts from those changesets.
# The changeset fields are written as by the sggetcommitinfo extension: a missing parent has the
# revision -1 and an empty node, in the branch and author a tab, line feed and carriage return are
# written as \t, \n and \r (a backslash as it is), and the message is written as it is, ended by
# a NUL.
from mercurial import registrar, scmutil

cmdtable = {}
command = registrar.command(cmdtable)
testedwith = b'4.0 5.0 6.0'


def escape(text):
    return (text.replace(b'\t', b'\\t')
            .replace(b'\n', b'\\n').replace(b'\r', b'\\r'))


def commitfields(ctx):
    parents = ctx.parents()
    p1 = parents[0] if len(parents) > 0 and parents[0].rev() >= 0 else None
    p2 = parents[1] if len(parents) > 1 and parents[1].rev() >= 0 else None
    time, offset = ctx.date()
    return [ctx.hex(), b'%d' % ctx.rev(),
            p1.hex() if p1 else b'', b'%d' % (p1.rev() if p1 else -1),
            p2.hex() if p2 else b'', b'%d' % (p2.rev() if p2 else -1),
            escape(ctx.branch()), b'%d %d' % (int(time), offset), escape(ctx.user()),
            ctx.phasestr(), ctx.description()]


def refs(repo, ctx, branchheads, starts):
    result = []
    for name in ctx.bookmarks():
        result.append((b'bookmark', name))
    if ctx.node() in branchheads.get(ctx.branch(), ()):
        result.append((b'branch-closed' if ctx.closesbranch() else b'branch', ctx.branch()))
    if ctx.node() in starts:
        result.append((b'head', ctx.branch()))
    for name in ctx.tags():
        if name == b'tip':
            continue
        result.append((b'tag-local' if repo.tagtype(name) == b'local' else b'tag-global', name))
    return result


@command(b'sglogpath', [], b'hg sglogpath NODE PATH')
def sglogpath(ui, repo, node, path):
    ctx = scmutil.revsingle(repo, node)
    fctx = ctx[path]
    branchheads = {}
    for name, heads, _tip, _closed in repo.branchmap().iterbranches():
        branchheads[name] = set(heads)
    starts = {ctx.node(), repo[b'.'].node()}
    marked = set(starts) | set(repo._bookmarks.values()) | set(repo.tags().values())
    for heads in branchheads.values():
        marked |= heads
    # The refs of each changeset are listed with the revision of the file it holds.
    refsbyfile = {}
    for n in marked:
        mctx = repo[n]
        if mctx.rev() >= 0 and path in mctx:
            key = (mctx[path].path(), mctx[path].filenode())
            refsbyfile.setdefault(key, []).extend((kind, name, mctx) for kind, name in refs(repo, mctx, branchheads, starts))

    seen = set()
    revisions = []
    for f in [fctx] + list(fctx.ancestors()):
        key = (f.path(), f.filenode())
        if key in seen:
            continue
        seen.add(key)
        revisions.append(f)
    revisions.sort(key=lambda f: f.introrev(), reverse=True)

    for f in revisions:
        cctx = repo[f.introrev()]
        parents = [p for p in f.parents() if p.filenode() is not None]
        fileparents = [repo[p.introrev()] for p in parents]
        fileparents = [p for p in fileparents if p.rev() >= 0]
        cref = refsbyfile.get((f.path(), f.filenode()), [])
        ui.write(b'\t'.join([b'node', b'%d' % len(fileparents), b'%d' % len(cref), f.path()]
                            + commitfields(cctx)) + b'\0')
        for p in fileparents:
            ui.write(b'ancestor\t%d\t%s\n' % (p.rev(), p.hex()))
        for kind, name, mctx in cref:
            ui.write(b'ref\t%s\t%s\t%s\t%d\n' % (kind, name, mctx.hex(), mctx.rev()))
