/*
 * Shows a full-screen splash, sends one settings request, stores the ad unit ids and flags from a
 * successful reply in preferences, and copies them into public static fields. It then opens
 * MainActivity after one second. Method and StatusDownloadActivity read those statics, so they
 * hold values only after a reply has been handled in this process. When the request fails or the
 * reply cannot be parsed, a non-cancelable dialog appears whose OK finishes the splash, and
 * MainActivity is not opened.
 */
package com.evsabex.whtsappsaver.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evsabex.whtsappsaver.MainActivity;
import com.evsabex.whtsappsaver.R;
import com.evsabex.whtsappsaver.SharedPrefernceUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    Intent splashIntent;

    /**
     * Delay in milliseconds before MainActivity starts; 1000 is one second.
     */
    int sec = 1000;

    SharedPrefernceUtility sharedPrefernceUtility;
    RequestQueue requestQueue;

    /**
     * Copies of what preferences hold after the settings reply, whatever its Status.
     */
    public static String banner, banner_fb,intertitial_fb, intertitial, addstatus, timer;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        sharedPrefernceUtility = new SharedPrefernceUtility(SplashScreenActivity.this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Runs on every onCreate, so a recreated activity sends another request on a new queue.
        api_version();

    }


    /**
     * POSTs a single form field named Json to the URL in the settings.url system property, or to
     * the built-in fallback when that property is unset.
     */
    public void api_version() {

        requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, System.getProperty("settings.url", "https://settings.example/Api/Master/GetSetting"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // A reply that is not a JSON object, or that lacks Status or Message,
                            // throws JSONException and goes to the dialog below.
                            JSONObject result = new JSONObject(response);

                            String Status = result.getString("Status");
                            // The value is discarded; this call only requires that the key exists.
                            result.getString("Message");
                            Log.e("responce", "" + result);

                            // Any other status skips saving, keeps the saved values and still
                            // proceeds to MainActivity.
                            if (Status.equals("1")) {

                                // With Status "1", all seven keys must be present. A missing one
                                // throws after the earlier setters have already been applied, so
                                // preferences are left partly updated and the dialog is shown.
                                JSONObject jsonObject = result.getJSONObject("Response");


                                // Key mapping: Banner1 and Interstitial1 hold the Google ids,
                                // Banner2 and Interstitial2 the Facebook ids, Description becomes
                                // Addstatus, and App_URL is stored through settimer.
                                sharedPrefernceUtility.setbanner(jsonObject.getString("Banner1"));
                                sharedPrefernceUtility.setbanner_fb(jsonObject.getString("Banner2"));
                                sharedPrefernceUtility.setintertitaial(jsonObject.getString("Interstitial1"));
                                sharedPrefernceUtility.setintertitaial_fb(jsonObject.getString("Interstitial2"));
                                sharedPrefernceUtility.setAddstatus(jsonObject.getString("Description"));
                                sharedPrefernceUtility.settimer(jsonObject.getString("App_URL"));
                                sharedPrefernceUtility.setPkg_Name(jsonObject.getString("Pkg_Name"));

                            }

                                // Reads back from preferences; apply updates the in-memory values
                                // at once, so these reads see the new reply. With no saved reply,
                                // the ids are "", addstatus is "1" and timer is "12".
                                intertitial = sharedPrefernceUtility.getintertitaial();
                                intertitial_fb = sharedPrefernceUtility.getintertitaial_fb();
                                banner = sharedPrefernceUtility.getbanner();
                                banner_fb = sharedPrefernceUtility.getbanner_fb();
                                addstatus = sharedPrefernceUtility.getAddstatus();
                                timer = sharedPrefernceUtility.gettimer();


                            // The Handler is created on the thread Volley delivers responses on,
                            // the main thread, and starts MainActivity after sec milliseconds.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    splashIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                                    // Clearing the task and finishing keep the splash out of the
                                    // back stack.
                                    splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(splashIntent);
                                    finish();


                                }
                            }, sec);


                        } catch (JSONException e) {


                            // The reply arrived but could not be parsed; OK closes the splash
                            // without opening MainActivity.
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                            builder.setTitle("VidStatus");
                            builder.setMessage("Please Check Internet Conection..1").setCancelable(
                                    false).setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            SplashScreenActivity.this.finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();


                            Toast.makeText(getApplicationContext(), "Please Try again", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();


                        }


                    }
                },
                // error listener



                new Response.ErrorListener() {
                    // Network failures and timeouts both land here, after the single attempt
                    // allowed by the retry policy.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                        builder.setTitle("VidStatus");
                        builder.setMessage("Please Check Internet Conection..").setCancelable(
                                false).setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        SplashScreenActivity.this.finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                        Toast.makeText(getApplicationContext(), "Please Try again", Toast.LENGTH_SHORT).show();
                        Log.e("Volley", "Error");

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Builds the body as {"AppId": ...} and sends it as a string in the Json form
                // field.
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("AppId", "YOUR_APP_ID");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("Json", jsonObject.toString());
                return params;
            }
        };
        // 20000 ms timeout with zero retries and a 1.0 backoff multiplier, so a single attempt is
        // made.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        requestQueue.add(postRequest);
    }




}
