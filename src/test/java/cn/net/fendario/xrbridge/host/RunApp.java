/*
 * Test host: the run command's entry. A JUnit class run by org.junit.runner.JUnitCore under
 * Robolectric (see run.sh): it starts the game server stand-in and the app's launcher, then reads
 * commands, one a line, from the file named by the system property xrbridge.script or from
 * standard input, and prints the screen after each (see Screen for the commands). Its name does
 * not match the test patterns, so the test build does not run it.
 */
package cn.net.fendario.xrbridge.host;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		String script = System.getProperty("xrbridge.script");
		InputStream in = script != null && !script.isEmpty() ? new FileInputStream(script) : System.in;
		BufferedReader lines = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		PrintStream out = new PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.out), true, "UTF-8");
		int failed = 0;
		Screen screen = new Screen();
		try {
			out.println("game server stand-in on http://127.0.0.1:" + screen.getPort());
			out.print(screen.launch());
			String line;
			while ((line = lines.readLine()) != null) {
				String l = line.trim();
				if (l.isEmpty()) {
					continue;
				}
				if (l.startsWith("#")) {
					out.println(l);
					continue;
				}
				out.println("> " + l);
				try {
					out.print(screen.run(l));
				} catch (Screen.CommandError e) {
					failed++;
					out.println("error: " + e.getMessage());
					out.print(screen.show());
				} catch (Throwable t) {
					failed++;
					out.println("error: " + t);
					t.printStackTrace(out);
					out.print(screen.show());
				}
			}
		} finally {
			screen.close();
			if (in != System.in) {
				in.close();
			}
		}
		assertEquals("commands that failed", 0, failed);
	}
}
