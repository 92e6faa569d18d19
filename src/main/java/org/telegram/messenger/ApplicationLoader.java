/*
 * Builds process-wide state once at start and keeps it in static fields that other classes read
 * directly: the application context, a main-thread handler, the private preferences file with one
 * shared editor, and the Volley request queue. It then schedules the network job. These statics
 * are null until onCreate has run. The activity fields are set by activities such as
 * LaunchActivity in onResume.
 */
package org.telegram.messenger;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.telegram.tgnet.helper.extra.NetworkSchedulerService;

public class ApplicationLoader extends Application {

    public static volatile Context context;
    public static volatile Handler handler;
    public static Activity currentActivity;
    public static AppCompatActivity currentCompatActivity;
    public static boolean canExit = true;
    public static RequestQueue queue;
    public static SharedPreferences sharedPreferences;
    /**
     * One editor is shared by every caller, and its changes land only when someone calls commit or
     * apply, as the tests do after each put.
     */
    public static SharedPreferences.Editor editor;
    public static ProgressDialog progressDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Bound to the main looper, so anything posted to it runs on the UI thread whichever
        // thread posts it.
        handler = new Handler(context.getMainLooper());
        sharedPreferences = getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        queue = Volley.newRequestQueue(context);
        scheduleNetworkJob();
    }

    /**
     * NetworkSchedulerService listens for connectivity changes and starts ProxyService.
     */
    private void scheduleNetworkJob() {
        // Job id 0 is fixed, so scheduling again replaces the pending job instead of adding one.
        // The job may start after one second, is forced by two, and needs any network.
        JobInfo job = new JobInfo.Builder(0, new ComponentName(this, NetworkSchedulerService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1000)
                .setOverrideDeadline(2000)
                .build();
        ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    public static void Toast(String text, boolean isLong) {
        android.widget.Toast.makeText(context, text, isLong ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void CancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
