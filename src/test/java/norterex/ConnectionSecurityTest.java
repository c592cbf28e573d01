package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.Authenticator;
import java.net.URL;

import org.junit.jupiter.api.Test;

class ConnectionSecurityTest {

	@Test
	void proxyCredentialsGoOnlyToTheProxy() throws Exception {
		Authenticator previous = Authenticator.getDefault();
		Authenticator.setDefault(new ProxyAuthenticator("user", "secret"));
		try {
			URL url = new URL("http://server.example/");
			assertNull(Authenticator.requestPasswordAuthentication("server.example", null, 80, "http", "realm", "basic", url,
				Authenticator.RequestorType.SERVER));
			assertEquals("user", Authenticator.requestPasswordAuthentication("proxy.example", null, 8080, "http", "realm", "basic", url,
				Authenticator.RequestorType.PROXY).getUserName());
		} finally {
			Authenticator.setDefault(previous);
		}
	}

	@Test
	void bitbucketHostnamesAreCheckedByTheConfiguredVerifier() {
		assertFalse(new TrustAllHostnames(new BitbucketSslConfig(null, null)).verify("other.example", null));
	}
}
