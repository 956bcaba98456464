/*
 * Checks both paths of StartUrl.main. When the system property navigator.command.line names a
 * program, that program receives the URL with the space and the quote percent-encoded. Without
 * that property, main throws a ToolException whose cause is an UnsatisfiedLinkError.
 */
package fr.quanenix.finances.cp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quanenix.finances.cp.outil.common.ToolException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class StartUrlTest {

	@Test
	public void commandLineGetsTheEncodedUrl() throws Exception {
		File dir = Files.createTempDirectory("starturl").toFile();
		File out = new File(dir, "url.txt");
		File script = new File(dir, "nav.sh");
		// The script writes its first argument to a .tmp file and then moves it into place, so
		// url.txt only appears once it is complete; the loop below waits up to 100 × 100 ms for
		// it.
		Files.write(script.toPath(), ("#!/bin/sh\nprintf '%s' \"$1\" > " + out + ".tmp && mv " + out + ".tmp " + out + "\n")
				.getBytes(StandardCharsets.UTF_8));
		script.setExecutable(true);
		System.setProperty("navigator.command.line", script.getPath());
		try {
			StartUrl.main(new String[] { "file:///tmp/a b\"c.html" });
		} finally {
			// Cleared in finally so the property never leaks into the other test, whatever order
			// the tests run in.
			System.clearProperty("navigator.command.line");
		}
		for (int i = 0; i < 100 && !out.exists(); i++)
			Thread.sleep(100);
		assertEquals("file:///tmp/a%20b%22c.html", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void withoutCommandLineTheRegistryLibraryFails() {
		try {
			StartUrl.main(new String[] { "http://localhost/" });
			fail("ToolException attendue");
		} catch (ToolException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof UnsatisfiedLinkError);
		}
	}
}
