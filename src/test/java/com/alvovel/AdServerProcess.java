package com.alvovel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowToast;

/** Runs the server stand-in as the README starts it, and reads the line it prints per request. */
public class AdServerProcess {
  private final Process process;
  /**
   * The reader thread adds lines while tests iterate over them.
   */
  private final List<String> lines = new CopyOnWriteArrayList<>();

  public AdServerProcess(String session) throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Relative path: tests must run from the project root.
    process = new ProcessBuilder(java, "stubs/server/AdServer.java", session)
      .redirectErrorStream(true).start();
    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
    // Blocks until the first line; a server that dies gives null, which fails here.
    assertTrue(String.valueOf(out.readLine()).startsWith("AdServer listening"));
    Thread reader = new Thread(() -> out.lines().forEach(lines::add));
    reader.setDaemon(true);
    reader.start();
  }

  // Delivers Volley's replies on the main looper until the server has printed the line that holds
  // every part and the reply's toast is shown; returns that line.
  public String awaitReply(String... parts) throws InterruptedException {
    int toasts = ShadowToast.shownToastCount();
    for (int i = 0; i < 200; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      String line = find(parts);
      // The line can print before Volley hands the reply over, so the new toast is waited for too.
      if (line != null && ShadowToast.shownToastCount() > toasts) {
        return line;
      }
    }
    throw new AssertionError("no reply to a request with " + List.of(parts));
  }

  public String find(String... parts) {
    for (String line : lines) {
      // The first match in print order wins; "-> 1" also matches a "-> 101" line.
      if (List.of(parts).stream().allMatch(line::contains)) {
        return line;
      }
    }
    return null;
  }

  public void stop() throws InterruptedException {
    process.destroy();
    // Waits so port 8089 is free when the next test class starts its server.
    process.waitFor();
  }
}
