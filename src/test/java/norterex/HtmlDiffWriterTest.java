package norterex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Color;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlDiffWriterTest {

	@TempDir
	File dir;

	@Test
	void exportedPageReadsBackInTheCharsetItDeclares() throws Exception {
		DiffColors colors = (DiffColors) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{DiffColors.class},
				(proxy, method, args) -> method.getReturnType() == Color.class ? new Color(10, 20, 30) : method.getReturnType() == boolean.class ? false : null);
		File file = new File(dir, "diff.html");
		HtmlDiffWriter writer = new HtmlDiffWriter(file, "left.txt", "right.txt", colors, 4);
		writer.changeRange("Grüße aus Köln", "Grüße aus Kölle", 1, 1);
		writer.finish();

		byte[] bytes = Files.readAllBytes(file.toPath());
		Matcher charset = Pattern.compile("charset=([\\w-]+)").matcher(new String(bytes, "ISO-8859-1"));
		assertTrue(charset.find());
		// a browser decodes the page with the charset of its meta line
		String page = new String(bytes, Charset.forName(charset.group(1)));
		assertTrue(page.contains("Grüße&nbsp;aus&nbsp;Köln"), page);
	}
}
