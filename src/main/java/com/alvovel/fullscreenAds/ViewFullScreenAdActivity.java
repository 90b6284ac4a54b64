/*
 * Shows an interstitial ad when a button is pressed, adds optional banner ads at the top and
 * bottom, and reports viewing results to the server. onCreate reads the ad unit ids from the
 * "MyPref" preferences and builds the ads, and onResume loads the interstitial each time the
 * screen returns. Showing the ad starts a 40-second timer; if it runs out, status "23" is
 * reported, while leaving the app from the ad stops the timer and reports "24". Opening the ad
 * writes markers into "Ad_Details" that the install receiver reads, and reportAdStatus clears
 * those details based on the server's answer.
 */
package com.alvovel.fullscreenAds;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alvovel.Other.LoginActivity;
import com.alvovel.R;
import com.alvovel.utils.ApiConstants;
import com.alvovel.utils.AdDisplayHelper;
import com.alvovel.utils.RequestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewFullScreenAdActivity extends AppCompatActivity {
  ImageView backImage;
  TextView toolTitle;
  private FrameLayout adLayout, adLayoutTop;
  SharedPreferences myPrefs;
  /**
   * Null when no fullscreen unit id is stored, so every use checks for null first.
   */
  public InterstitialAd interstitialAd;
  /**
   * Non-null only while a 40-second count is running; the timer's own end, leaving the app, the
   * back key, onStop and onDestroy set it back to null so a later show can start a fresh count.
   */
  CountDownTimer countDownTimer;
  String fullScreenAdUnitId,bannerAdUnitId;
  Button showAdsButton;
  AdDisplayHelper adHelper;

  String userId,authToken;


  /**
   * Inflated in onCreate with the waiting text for the button's toast; reportAdStatus inflates it
   * again with the server message, and the button reuses whichever was set last.
   */
  View toastLayout;
  TextView toastText;


  @Override
  public void onResume() {
    super.onResume();
    // Runs on every return to the screen, including coming back after the ad sent the user out of
    // the app, so a fresh interstitial is requested; nothing happens without a fullscreen unit id.
    loadAdRequest();

  }



  // Sends the ad status to the server and handles the returned code.
  private void reportAdStatus(final String status) {
    // Posts the status with the user's credentials, then shows the server's message and acts on
    // its "code".
    StringRequest updateRequest = new StringRequest(Request.Method.POST,
      ApiConstants.AD_STATUS_URL,

      new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          try {
            JSONObject respObj = new JSONObject(response);
            // A response without "code" or "message" throws here; the catch only logs it, so
            // nothing is cleared and the screen stays open.
            final String code = respObj.getString("code");
            String message = respObj.getString("message");
            LayoutInflater inflater = getLayoutInflater();
            toastLayout = inflater.inflate(R.layout.toast_layout_root,
              findViewById(R.id.toast_layout_root));
            toastText = toastLayout.findViewById(R.id.text);
            toastText.setText(message);
            Toast toast = new Toast(ViewFullScreenAdActivity.this);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastLayout);
            toast.show();

            // Codes "1" and "101" only clear "Ad_Details" and keep the screen open; "102" also
            // clears "My", where user_id and AuthToken are kept, then opens login while
            // finishAffinity closes this task's activities; any other code clears and finishes.
            if (code.equals("1")){
              SharedPreferences myprefsfull = getSharedPreferences("Ad_Details",
                Context.MODE_PRIVATE);
              SharedPreferences.Editor myeditorfull = myprefsfull.edit();
              myeditorfull.clear();
              myeditorfull.commit();
            }else  if (code.equals("101")){

              SharedPreferences myprefsfull = getSharedPreferences("Ad_Details",
                Context.MODE_PRIVATE);
              SharedPreferences.Editor myeditorfull = myprefsfull.edit();
              myeditorfull.clear();
              myeditorfull.commit();

            }
            else if (code.equals("102")){

              SharedPreferences myprefsfull = getSharedPreferences("Ad_Details",
                Context.MODE_PRIVATE);
              SharedPreferences.Editor myeditorfull = myprefsfull.edit();
              myeditorfull.clear();
              myeditorfull.commit();


              SharedPreferences preferences = getSharedPreferences("My",
                Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = preferences.edit();
              editor.clear();
              editor.commit();

              Intent in = new Intent(ViewFullScreenAdActivity.this, LoginActivity.class);
              startActivity(in);
              finishAffinity();
            }
            else{
              SharedPreferences myprefsfull = getSharedPreferences("Ad_Details",
                Context.MODE_PRIVATE);
              SharedPreferences.Editor myeditorfull = myprefsfull.edit();
              myeditorfull.clear();
              myeditorfull.commit();
              finish();
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      },
      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // Network or server errors are only logged, so "Ad_Details" keeps its values and the
          // screen stays open.
          error.printStackTrace();
        }
      }){
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Read from its own preferences file; an empty string is sent if no task key was ever
        // stored.
        SharedPreferences sharedPreferences=getSharedPreferences("task_key", Context.MODE_PRIVATE);
        String task_key = sharedPreferences.getString("task_key","");
        params.put("task_key", task_key);

        params.put("status", status);
        // Read through RequestUtils at send time, not from the fields filled in onCreate.
        String userId = RequestUtils.getPreference(getApplicationContext(),"user_id");
        String authToken = RequestUtils.getPreference(getApplicationContext(),"AuthToken");
        params.put("user_id", userId);
        // The same stamp is sent and used to build server_key, so the two match for the server.
        String stamp = RequestUtils.getTimestamp();
        params.put("timestamp",stamp);
        params.put("server_key",RequestUtils.generateServerKey(ViewFullScreenAdActivity.this,stamp));
        params.put("AuthToken",authToken);

        return params;
      }
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("Token", ApiConstants.API_TOKEN );
        return params;
      }
    };
    RequestQueue requestQueue = RequestUtils.getRequestQueue(this);
    // One retry is allowed, and Volley grows the timeout by itself times the multiplier, so 50000
    // becomes 100000 ms; a silent server is given about 150 s before the error listener runs.
    int socketTimeout = 50000;

    DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
    updateRequest.setRetryPolicy(policy);
    requestQueue.add(updateRequest);
  }




  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_install_full_screen_ad);

    adHelper = new AdDisplayHelper();
    LayoutInflater inflater = getLayoutInflater();
    // Built once here with the waiting text so the button can show it as a toast each time the ad
    // is shown.
    toastLayout = inflater.inflate(R.layout.toast_layout_root,
            findViewById(R.id.toast_layout_root));
    toastText = toastLayout.findViewById(R.id.text);
    toastText.setText("40 सेकंड तक प्रतीक्षा करें");


    // Empty strings when the user has no stored session.
    SharedPreferences sharedPreferences=getSharedPreferences("My", Context.MODE_PRIVATE);
    userId = sharedPreferences.getString("user_id","");
    authToken = sharedPreferences.getString("AuthToken","");


    backImage = findViewById(R.id.img_back);
    toolTitle = findViewById(R.id.tool_title);
    toolTitle.setText(getResources().getString(R.string.view_monkey));
    backImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });


    // Ad unit ids come from "MyPref"; a null or empty id means that kind of ad is skipped
    // entirely.
    myPrefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    bannerAdUnitId = myPrefs.getString("banner", null);
    fullScreenAdUnitId = myPrefs.getString("fullscreen", null);

    if(bannerAdUnitId!=null && !bannerAdUnitId.isEmpty()){
      setupBannerAds();
    }

    showAdsButton = findViewById(R.id.btn_show_ads);

    if(fullScreenAdUnitId!=null && !fullScreenAdUnitId.isEmpty()){
      interstitialAd = new InterstitialAd(ViewFullScreenAdActivity.this);
      interstitialAd.setAdUnitId(fullScreenAdUnitId);
    }

    showAdsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // isLoaded stays false until the load started in onResume completes, so an early press
        // only gets the wait message.
        if (interstitialAd!= null && interstitialAd.isLoaded()) {

          interstitialAd.show();
           Toast toast = new Toast(ViewFullScreenAdActivity.this.getApplicationContext());
          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
          toast.setDuration(Toast.LENGTH_LONG);
          toast.setView(toastLayout);
          toast.show();
          // Extra presses while a count runs don't restart it, so the 40 s are measured from the
          // first show.
          if (countDownTimer == null) {
            // 40 * 1000 = 40000 ms in total with 1000 ms ticks; ticks do nothing, only onFinish
            // matters.
            countDownTimer = new CountDownTimer(40 * 1000, 1000) {
              @Override
              public void onTick(long millisUntilFinished) {
              }

              @Override
              public void onFinish() {
                // Cleared so a later show can start a new count.
                countDownTimer.cancel();
                countDownTimer = null;
                // Reached only if the ad stayed up for the full 40 s, because closing the ad or
                // leaving the app cancels the timer first.
                reportAdStatus("23");
              }
            }.start();
          }
        } else {
          Toast.makeText(getApplicationContext(),
            "Please wait while ghost is loading..", Toast.LENGTH_LONG).show();
        }

      }
    });
    if (interstitialAd != null) {
    interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
        // Closing before 40 s cancels the count so "23" is never sent; the field is not nulled
        // here, but finish leads to onStop, which nulls it.
        if(countDownTimer!=null){
          countDownTimer.cancel();
        }
        finish();
      }

      @Override
      public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
      }

      @Override
      public void onAdLeftApplication() {
        super.onAdLeftApplication();
        if (countDownTimer != null) {
          countDownTimer.cancel();
          countDownTimer = null;
        }
        // The timer is cancelled first, so this showing reports "24" instead of "23".
        reportAdStatus("24");
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
        // Stores the open time in ms; "from_instAllApp" = "install" is the flag InstallAdReceiver
        // checks before reporting an ad install.
        long msec = System.currentTimeMillis();

        SharedPreferences myprefsfull = getSharedPreferences("Ad_Details",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditorfull = myprefsfull.edit();
        myeditorfull.putLong("timestampforviewfull",msec);
        myeditorfull.putString("from_coming", "view");
        myeditorfull.putString("from_instAllApp", "install");
        myeditorfull.commit();
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
      }
    });
    }



  }


  private void loadAdRequest() {
    if(interstitialAd != null) {
      AdRequest adRequest = new AdRequest.Builder()
              .build();

      // Each call requests a new ad, replacing any earlier load.
      interstitialAd.loadAd(adRequest);
    }
  }

  @Override
  public void onBackPressed() {
    // Cancelling first means leaving by back never sends "23". A loaded ad is shown and its closing
    // finishes the screen; the ad details are cleared on both finishing branches.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }

    if (interstitialAd!= null){
      if (interstitialAd.isLoaded()) {

        interstitialAd.show();

      } else {
        SharedPreferences myprefsfull = getSharedPreferences("Ad_Details",
          Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditorfull = myprefsfull.edit();
        myeditorfull.clear();
        myeditorfull.commit();
        finish();
      }
    }else{
      SharedPreferences myprefsfull = getSharedPreferences("Ad_Details",
        Context.MODE_PRIVATE);
      SharedPreferences.Editor myeditorfull = myprefsfull.edit();
      myeditorfull.clear();
      myeditorfull.commit();
      finish();
    }


  }

  /**
   * Both frames get a banner from the same unit id, each with its own request. Each listener
   * forwards onAdLeftApplication() to adHelper, so it can run once per banner.
   */
  private void setupBannerAds() {
    // Both frames must exist in the activity layout, or addView below fails on null.
    adLayout = findViewById(R.id.frame_ad_layout);
    adLayoutTop= findViewById(R.id.frame_ad_layouttop);

    AdView adView = new AdView(this);
    adView.setAdSize(AdSize.SMART_BANNER);
    adView.setAdUnitId(bannerAdUnitId);
    adLayout.addView(adView);
    AdRequest adRequest = new AdRequest.Builder()
            .build();
    adView.loadAd(adRequest);

    adView.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
      }

      @Override
      public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
      }

      @Override
      public void onAdLeftApplication() {
        super.onAdLeftApplication();
        adHelper.handleBannerAdEvent(ViewFullScreenAdActivity.this);
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
      }
    });

    // Top Ad
    AdView adViewTop = new AdView(this);
    adViewTop.setAdSize(AdSize.SMART_BANNER);
    adViewTop.setAdUnitId(bannerAdUnitId);
    adLayoutTop.addView(adViewTop);
    AdRequest adRequestTop = new AdRequest.Builder()
            .build();
    adViewTop.loadAd(adRequestTop);

    adViewTop.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
      }

      @Override
      public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
      }

      @Override
      public void onAdLeftApplication() {
        super.onAdLeftApplication();
        adHelper.handleBannerAdEvent(ViewFullScreenAdActivity.this);
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Cancels an unfinished count so it can't call reportAdStatus after the screen is gone.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Stopping as the screen finishes cancels the timer, so "23" is not reported. The shown ad
    // covers this screen and stops it too; then the timer runs on.
    if (countDownTimer != null && isFinishing()) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }
}
