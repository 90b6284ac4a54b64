/*
 * Robolectric tests that hand package broadcasts to the receiver registered in the manifest,
 * against an AdServer process whose only session is u2=t2. signIn() stores the user, token and
 * task before each test. An install marked in Ad_Details is expected to post an ad_status with a
 * code per ad type and then clear the marker. An unmarked install posts app_install for the first
 * package of the broadcast's uid. Each test uses its own package names because the server's
 * records last across the class.
 */
package com.alvovel.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alvovel.AdServerProcess;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallAdReceiverTest {
  /**
   * Shared by every test, so installs recorded in one test stay recorded in the next.
   */
  private static AdServerProcess server;
  private final Application app = RuntimeEnvironment.getApplication();

  @BeforeClass
  public static void startServer() throws Exception {
    server = new AdServerProcess("u2=t2");
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
  }

  @Before
  public void signIn() {
    app.getSharedPreferences("My", 0).edit().putString("user_id", "u2").putString("AuthToken", "t2")
      .commit();
    app.getSharedPreferences("task_key", 0).edit().putString("task_key", "task").commit();
  }

  private SharedPreferences adDetails() {
    return app.getSharedPreferences("Ad_Details", 0);
  }

  // Hands the broadcast to the receiver that the manifest registers for it, as the system does.
  private void deliver(Intent intent) throws Exception {
    // Queries the package manager with a package-added intent and takes the first match's class
    // name, so the manifest registration is checked too. If no receiver is registered, get(0)
    // throws.
    String receiver = app.getPackageManager().queryBroadcastReceivers(added("any"), 0).get(0)
      .activityInfo.name;
    ((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance())
      .onReceive(app, intent);
  }

  private static Intent added(String packageName) {
    // The receiver takes the package name from this package: URI.
    return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
  }

  private void mark(String type) {
    // The same two values that AdDisplayHelper and the ad screen write.
    adDetails().edit().putString("from_instAllApp", "install").putString("type", type).commit();
  }

  @Test
  public void markedInstallReportsTheAdTypesStatusWithThePackage() throws Exception {
    // "unity" has no status code here; the check at the end expects no request with this package.
    mark("unity");
    deliver(added("com.example.unity"));
    // Ad type paired with the status it must send: google 2, facebook 7, fullscreen 22, inmobi 10,
    // facebooknative 13.
    String[][] statuses = {{"google", "2"}, {"facebook", "7"}, {"fullscreen", "22"},
      {"inmobi", "10"}, {"facebooknative", "13"}};
    for (String[] status : statuses) {
      mark(status[0]);
      deliver(added("com.example." + status[0]));
      // The trailing commas keep matches exact in the printed field list; for example, "status=2,"
      // does not match the fullscreen line's "status=22,".
      String line = server.awaitReply("package_name=com.example." + status[0] + ",");
      assertTrue(line, line.contains("status=" + status[1] + ",") && line.endsWith("-> 1"));
      assertEquals("Your ad status was recorded.", ShadowToast.getTextOfLatestToast());
      // An ad report clears the marker, which is why mark() runs again on each pass.
      assertTrue(adDetails().getAll().isEmpty());
    }
    assertNull(server.find("com.example.unity"));
  }

  @Test
  public void unmarkedInstallReportsTheUidsFirstPackageAsAnAppInstall() throws Exception {
    // Uid 10123 owns two packages; only the first is to be reported.
    shadowOf(app.getPackageManager()).setPackagesForUid(10123, "com.example.first", "com.example.second");
    // These two broadcasts carry no usable uid: the first has none, the second has one that owns
    // no packages.
    deliver(added("com.example.first"));
    deliver(added("com.example.first").putExtra(Intent.EXTRA_UID, 10999));
    // A second report of the same user and package gets 101 from the server.
    for (String code : new String[] {"1", "101"}) {
      deliver(added("com.example.first").putExtra(Intent.EXTRA_UID, 10123));
      String line = server.awaitReply("/api/app_install", "com.example.first", "-> " + code);
      assertTrue(line.endsWith("-> " + code));
    }
    assertEquals("This app install was already recorded.", ShadowToast.getTextOfLatestToast());
    // The uid's second package is never reported.
    assertNull(server.find("com.example.second"));
  }

  @Test
  public void otherActionsAndNullIntentsReportNothing() throws Exception {
    mark("google");
    // A null intent and a removal must neither post anything nor consume the install marker.
    deliver(null);
    deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.removed")));
    // Waits, then idles the looper, so that a stray request would have been sent and printed
    // before the checks run.
    Thread.sleep(500);
    shadowOf(app.getMainLooper()).idle();
    assertEquals("install", adDetails().getString("from_instAllApp", ""));
    assertNull(server.find("com.example.removed"));
  }
}
