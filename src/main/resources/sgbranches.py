# NorteRex Mercurial extension: prints the heads, branches, tags and bookmarks of the repository
# (read by norterex.BranchList):
#   heads<TAB>count, then one hash line per head of the repository
#   currentbranch<TAB>name
#   branches<TAB>count, per branch "name<TAB>head count<TAB>number", then per head of the branch
#     "rev<TAB>hash<TAB>closed|open<TAB>inactive|active<TAB>number"
#   tags<TAB>count, then per tag "name<TAB>rev<TAB>hash<TAB>local|global"
#   activebookmark<TAB>name (empty when none)
#   bookmarks<TAB>count, then per bookmark "name<TAB>rev<TAB>hash<TAB>number"
# The numbers count the entries of a list from 0. A head that is not a head of the whole
# repository is "inactive".
from mercurial import registrar

cmdtable = {}
command = registrar.command(cmdtable)
testedwith = b'4.0 5.0 6.0'


def _line(ui, *fields):
    ui.write(b'\t'.join(f if isinstance(f, bytes) else b'%d' % f for f in fields) + b'\n')


@command(b'sgbranches', [], b'hg sgbranches')
def sgbranches(ui, repo):
    heads = repo.heads() if len(repo) else []
    _line(ui, b'heads', len(heads))
    for node in heads:
        _line(ui, repo[node].hex())
    topoheads = set(heads)

    _line(ui, b'currentbranch', repo.dirstate.branch())

    branchmap = repo.branchmap()
    names = sorted(name for name, _heads, _tip, _closed in branchmap.iterbranches())
    _line(ui, b'branches', len(names))
    for number, name in enumerate(names):
        branchheads = sorted(branchmap.branchheads(name, closed=True), key=lambda n: repo[n].rev())
        _line(ui, name, len(branchheads), number)
        for headnumber, node in enumerate(branchheads):
            ctx = repo[node]
            _line(ui, ctx.rev(), ctx.hex(),
                  b'closed' if ctx.closesbranch() else b'open',
                  b'active' if node in topoheads else b'inactive',
                  headnumber)

    tags = [(name, node) for name, node in repo.tagslist() if name != b'tip']
    _line(ui, b'tags', len(tags))
    for name, node in tags:
        ctx = repo[node]
        _line(ui, name, ctx.rev(), ctx.hex(),
              b'local' if repo.tagtype(name) == b'local' else b'global')

    _line(ui, b'activebookmark', repo._activebookmark or b'')
    bookmarks = sorted(repo._bookmarks.items())
    _line(ui, b'bookmarks', len(bookmarks))
    for number, (name, node) in enumerate(bookmarks):
        ctx = repo[node]
        _line(ui, name, ctx.rev(), ctx.hex(), number)
