package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SvnUrlTest {

	private static SvnUrl url(String text) {
		return SvnUrl.parseDecoded(text);
	}

	@Test
	void parentUserAndCredentialsFollowTheUrlParts() throws Exception {
		assertEquals(url("http://h/a"), url("http://h/a/b").getParent());
		assertEquals(url("http://h"), url("http://h/a").getParent());
		assertNull(url("http://h").getParent());
		assertNull(url("file:///a").getParent());

		assertEquals("u", url("http://u:pw@h/a").getUserName());
		assertEquals("u", url("http://u@h/a").getUserName());
		assertEquals("http://h:8080/a", url("http://u:pw@h:8080/a").withoutUserInfo().toString());
		assertEquals("https://h/a", url("https://u@h/a").withoutUserInfo().toString());

		assertThrows(CommitParseException.class, () -> SvnUrl.parseEncoded("not a url"));

		// a git-svn-id line whose URL holds a user name, as git-svn writes it, gives its URL (without the user) and revision
		CommitMeta meta = new GitSvnMetadataCodec().lookupLocation("fix\n\ngit-svn-id: svn://u@h/trunk@5 uuid\n");
		assertEquals(url("svn://h/trunk"), meta.getUrl());
		assertEquals(5, meta.getRevision());
	}

	@Test
	void rebaseMapsTheOldBranchOntoTheNewTree() {
		// the example of the comments: from /a/b/x, url /a/b/y, to /c/y gives /c/x
		assertEquals(url("http://h/c/x"), SvnUrl.rebaseUrl(url("http://h/a/b/y"), url("http://h/a/b/x"), url("http://h/c/y")));
		// the port and host of the target are kept
		assertEquals(url("http://g:81/c/x"), SvnUrl.rebaseUrl(url("http://h/a/b/y"), url("http://h/a/b/x"), url("http://g:81/c/y")));
		// the target must end in url's part below the common base
		assertNull(SvnUrl.rebaseUrl(url("http://h/a/b/y"), url("http://h/a/b/x"), url("http://h/c/z")));
		// other host, port or protocol
		assertNull(SvnUrl.rebaseUrl(url("http://h/a/b/y"), url("http://g/a/b/x"), url("http://h/c/y")));
		assertNull(SvnUrl.rebaseUrl(url("http://h/a/b/y"), url("http://h:81/a/b/x"), url("http://h/c/y")));
		assertNull(SvnUrl.rebaseUrl(url("http://h/a/b/y"), url("https://h/a/b/x"), url("http://h/c/y")));
	}
}
