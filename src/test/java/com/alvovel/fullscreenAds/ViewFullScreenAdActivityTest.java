/*
 * Robolectric tests that drive the full-screen ad screen against a real AdServer child process
 * started once for the class. open() seeds the "My", "task_key" and "MyPref" preferences before
 * the activity is created. Volley's replies reach the screen only while awaitReply idles the main
 * looper, and assertions read the line the server prints, which ends in "-> code". The server
 * records each user, task and status once, so each test uses its own task key; a repeat gets 101.
 */
package com.alvovel.fullscreenAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvovel.AdServerProcess;
import com.alvovel.Other.LoginActivity;
import com.alvovel.R;
import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewFullScreenAdActivityTest {
  /**
   * Static, so one process and its record of reported statuses last across every test in the
   * class.
   */
  private static AdServerProcess server;

  @BeforeClass
  public static void startServer() throws Exception {
    // Only user u1 with AuthToken t1 has a session; any other token gets code 102.
    server = new AdServerProcess("u1=t1");
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
  }

  private static SharedPreferences prefs(String name) {
    return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
  }

  // Creates the screen for the signed-in user u1, with this task and these ad unit ids.
  private static ActivityController<ViewFullScreenAdActivity> open(String taskKey, String banner,
                                                                  String fullscreen) {
    // commit() writes at once, so the activity reads these values when it is created.
    prefs("My").edit().putString("user_id", "u1").putString("AuthToken", "t1").commit();
    prefs("task_key").edit().putString("task_key", taskKey).commit();
    // A null unit id means no banner or no interstitial, as the first test checks.
    prefs("MyPref").edit().putString("banner", banner).putString("fullscreen", fullscreen).commit();
    // Only created: callers start and resume it, and resuming is what loads the interstitial.
    return Robolectric.buildActivity(ViewFullScreenAdActivity.class).create();
  }

  // Opens the screen and taps the show button once its interstitial has loaded.
  private static ActivityController<ViewFullScreenAdActivity> shown(String taskKey) {
    // The stub loads an ad whenever its unit id is not null, so after resume() the click shows it,
    // and the stub's show() sets loaded to false.
    ActivityController<ViewFullScreenAdActivity> controller =
      open(taskKey, null, "full-unit").start().resume();
    controller.get().showAdsButton.performClick();
    return controller;
  }

  /**
   * Advancing the main looper's clock 40 s runs the screen's delayed report at once; the sleep
   * gives that request time to reach the server before a test checks that nothing arrived.
   */
  private static void idleForFortySeconds() throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
    Thread.sleep(500);
  }

  @Test
  public void opensWithTitleAndBannersThatMarkInstallsAndLoadsTheInterstitialOnResume() {
    ActivityController<ViewFullScreenAdActivity> controller = open("open", "banner-unit", "full-unit");
    ViewFullScreenAdActivity screen = controller.get();
    assertEquals(screen.getString(R.string.view_monkey), screen.toolTitle.getText().toString());
    assertTrue(((FrameLayout) screen.findViewById(R.id.frame_ad_layout)).getChildAt(0) instanceof AdView);
    FrameLayout top = screen.findViewById(R.id.frame_ad_layouttop);
    ((AdView) top.getChildAt(0)).getAdListener().onAdLeftApplication();
    assertEquals("google", prefs("Ad_Details").getString("type", ""));
    assertEquals("install", prefs("Ad_Details").getString("from_instAllApp", ""));
    // The interstitial is not loaded after create(), only after resume().
    assertFalse(screen.interstitialAd.isLoaded());
    controller.start().resume();
    assertTrue(screen.interstitialAd.isLoaded());

    // With neither unit id set, no banner view is added and interstitialAd stays null.
    ViewFullScreenAdActivity noAds = open("open", null, null).start().resume().get();
    assertEquals(0, ((FrameLayout) noAds.findViewById(R.id.frame_ad_layout)).getChildCount());
    assertNull(noAds.interstitialAd);
  }

  @Test
  public void showButtonWaitsForTheAdThenShowsItAndReports23After40Seconds() throws Exception {
    ActivityController<ViewFullScreenAdActivity> controller = open("show", null, "full-unit");
    // Before resume the ad is not loaded, so the click gives only the wait toast.
    controller.get().showAdsButton.performClick();
    assertEquals("Please wait while ghost is loading..", ShadowToast.getTextOfLatestToast());

    ViewFullScreenAdActivity screen = controller.start().resume().get();
    screen.showAdsButton.performClick();
    // The ad's own screen covers this one, which stops it; the timer runs on.
    controller.pause().stop();
    assertFalse(screen.interstitialAd.isLoaded());
    // The latest toast must be the screen's own toastLayout view.
    assertEquals(screen.toastLayout, ShadowToast.getLatestToast().getView());
    // Showing the ad marks the next install as one that an ad brought.
    assertEquals("install", prefs("Ad_Details").getString("from_instAllApp", ""));
    idleForFortySeconds();
    // 40 s after showing, the screen reports status 23 for task "show"; as the first report of
    // that status, the server answers 1.
    assertTrue(server.awaitReply("status=23", "task_key=show").endsWith("-> 1"));
  }

  @Test
  public void clickThroughReports24InsteadOf23AndClosingFinishes() throws Exception {
    ViewFullScreenAdActivity screen = shown("click").get();
    // The first click-through is recorded (1); the same status again gets 101 with the "already
    // reported" message.
    for (String code : new String[] {"1", "101"}) {
      // Each reply clears Ad_Details, so the type is set again before each click-through.
      prefs("Ad_Details").edit().putString("type", "fullscreen").commit();
      screen.interstitialAd.getAdListener().onAdLeftApplication();
      assertTrue(server.awaitReply("status=24", "task_key=click", "-> " + code).endsWith(code));
      TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
      assertEquals(code.equals("1") ? "Your ad status was recorded."
        : "This status was already reported for this task.", message.getText().toString());
      assertTrue(prefs("Ad_Details").getAll().isEmpty());
    }
    idleForFortySeconds();
    // After a click-through, no status 23 follows at 40 s.
    assertNull(server.find("status=23", "task_key=click"));
    assertFalse(screen.isFinishing());
    screen.interstitialAd.getAdListener().onAdClosed();
    assertTrue(screen.isFinishing());
  }

  @Test
  public void endedSessionClearsTheUserAndOpensLogin() throws Exception {
    ViewFullScreenAdActivity screen = shown("ended").get();
    // The token is changed after the ad is shown, and the report carries "stale": the screen reads
    // "My" when it reports, not when it opens.
    prefs("My").edit().putString("AuthToken", "stale").commit();
    screen.interstitialAd.getAdListener().onAdLeftApplication();
    // An unknown token gets 102, after which the screen must clear both the ad marker and the
    // user, open LoginActivity and finish.
    assertTrue(server.awaitReply("task_key=ended", "AuthToken=stale").endsWith("-> 102"));
    assertTrue(prefs("Ad_Details").getAll().isEmpty());
    assertTrue(prefs("My").getAll().isEmpty());
    assertEquals(LoginActivity.class.getName(),
      shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void refusedStatusClearsAdDetailsAndFinishes() throws Exception {
    ViewFullScreenAdActivity screen = shown("").get();
    screen.interstitialAd.getAdListener().onAdLeftApplication();
    // The server prints its fields sorted, with timestamp after task_key, so an empty key shows as
    // "task_key=, timestamp=…"; the server answers 0 ("No task was given.").
    assertTrue(server.awaitReply("status=24", "task_key=,").endsWith("-> 0"));
    assertTrue(prefs("Ad_Details").getAll().isEmpty());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void backShowsALoadedAdOrClearsAdDetailsAndFinishes() {
    ViewFullScreenAdActivity screen = open("back", null, "full-unit").start().resume().get();
    // Back with a loaded ad shows the ad and keeps the screen open.
    screen.onBackPressed();
    assertFalse(screen.interstitialAd.isLoaded());
    assertFalse(screen.isFinishing());
    assertEquals("install", prefs("Ad_Details").getString("from_instAllApp", ""));

    ViewFullScreenAdActivity noAd = open("back", null, null).start().resume().get();
    // With no ad, the back image clears Ad_Details and finishes.
    noAd.backImage.performClick();
    assertTrue(prefs("Ad_Details").getAll().isEmpty());
    assertTrue(noAd.isFinishing());
  }

  @Test
  public void leavingBefore40SecondsReportsNothing() throws Exception {
    // Destroying the screen before 40 s must stop its delayed status 23, so task "stop" never
    // reaches the server.
    shown("stop").pause().stop().destroy();
    idleForFortySeconds();
    assertNull(server.find("task_key=stop"));
  }
}
