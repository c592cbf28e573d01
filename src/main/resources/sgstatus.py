# NorteRex Mercurial extension: prints the status of every file of the working directory (read by
# norterex.StatusParser), one "F<TAB>index<TAB>worktree<TAB>path" line per file, sorted by path.
# index: M modified, A added, O added as a copy, R removed, ! missing, ? unknown, I ignored,
# C clean; worktree: X unresolved conflict, Y resolved conflict, else a blank. A copy is followed
# by the line " <TAB> <TAB>source".
from mercurial import registrar

try:
    from mercurial import mergestate as mergestatemod
except ImportError:  # Mercurial before 5.6
    from mercurial import merge as mergestatemod

cmdtable = {}
command = registrar.command(cmdtable)
testedwith = b'4.0 5.0 6.0'


@command(b'sgstatus', [], b'hg sgstatus')
def sgstatus(ui, repo):
    st = repo.status(ignored=True, clean=True, unknown=True)
    codes = {}
    for code, files in ((b'C', st.clean), (b'I', st.ignored), (b'?', st.unknown),
                        (b'!', st.deleted), (b'R', st.removed), (b'A', st.added),
                        (b'M', st.modified)):
        for f in files:
            codes[f] = code

    conflicts = {}
    ms = mergestatemod.mergestate.read(repo)
    if ms.active():
        unresolved = set(ms.unresolved())
        for f in ms:
            conflicts[f] = b'X' if f in unresolved else b'Y'

    dirstate = repo.dirstate
    for f in sorted(codes):
        code = codes[f]
        source = dirstate.copied(f) if code == b'A' else None
        if source:
            code = b'O'
        ui.write(b'F\t' + code + b'\t' + conflicts.get(f, b' ') + b'\t' + f + b'\n')
        if source:
            ui.write(b' \t \t' + source + b'\n')
