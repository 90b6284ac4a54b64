package com.alvovel.BannerAds;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alvovel.utils.ApiConstants;
import com.alvovel.utils.RequestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports package installs to the server: one that an ad brought, or a plain app install.
 * InstallAdReceiver creates it with new, so both reports work only through the Context handed in.
 */
public class InstallAdActivity extends AppCompatActivity {

  // Reports the ad's status for the installed package, then clears "Ad_Details": the ad screen's
  // marker counts for the next install only.
  public void reportAdInstall(Context context, String status, String userId, String authToken,
                              String packageName) {
    Map<String, String> params = new HashMap<String, String>();
    // Empty string when no task was stored; the report still goes out.
    params.put("task_key", context.getSharedPreferences("task_key", Context.MODE_PRIVATE)
      .getString("task_key", ""));
    params.put("status", status);
    params.put("package_name", packageName);
    // true: a reply that carries a message clears the install mark in Ad_Details.
    post(context, ApiConstants.AD_STATUS_URL, params, userId, authToken, true);
  }

  // Reports an install that no ad brought.
  public void reportAppInstall(Context context, String packageName, String userId,
                               String authToken) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("package_name", packageName);
    // false: the ad install mark in Ad_Details is left alone.
    post(context, ApiConstants.APP_INSTALL_URL, params, userId, authToken, false);
  }

  // Posts the fields with the user's credentials and server_key, and toasts the reply's message.
  private void post(final Context context, String url, final Map<String, String> params,
                    String userId, String authToken, final boolean clearAdDetails) {
    // One stamp for both fields: server_key is a digest of this exact value, and a second call
    // could tick over to the next second.
    String stamp = RequestUtils.getTimestamp();
    params.put("user_id", userId);
    params.put("timestamp", stamp);
    params.put("server_key", RequestUtils.generateServerKey(context, stamp));
    params.put("AuthToken", authToken);
    StringRequest request = new StringRequest(Request.Method.POST, url,
      new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          try {
            // Whatever the code, its message is toasted. A reply that isn't JSON or lacks
            // "message" throws here, so no toast and Ad_Details stays set.
            String message = new JSONObject(response).getString("message");
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            if (clearAdDetails) {
              context.getSharedPreferences("Ad_Details", Context.MODE_PRIVATE).edit().clear()
                .commit();
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      },
      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // Only logged: no toast, and Ad_Details stays set.
          error.printStackTrace();
        }
      }) {
      @Override
      protected Map<String, String> getParams() {
        return params;
      }

      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Token", ApiConstants.API_TOKEN);
        return headers;
      }
    };
    // 50 s timeout and one retry, whose timeout grows by 50 s × 1.0 to 100 s: up to about 150 s
    // before onErrorResponse.
    request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
    RequestUtils.getRequestQueue(context).add(request);
  }
}
