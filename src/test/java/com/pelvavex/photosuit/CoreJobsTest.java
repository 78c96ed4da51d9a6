/*
 * Checks the app's background jobs and base-activity helpers under Robolectric. It covers what
 * MyApplication sets up on start and the reminder alarm through to the notification it posts. On a
 * PrivacyPolicy activity it also covers the policy page load, the ad helpers when no ad loads, and
 * the storage-permission request. The assertions read back what Robolectric's shadows recorded:
 * alarms, notifications, permission requests and WebView loads.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.alarmservice.AlarmReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    @Test
    public void applicationStartsLoaderUserAgentAndReminder() throws Exception {
        // Robolectric creates the application class named in the manifest before the test runs, so
        // its startup work is already done.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        // Only the ending is compared, so the test does not depend on the rest of the stored agent
        // string.
        assertTrue(AppUtils.getPrefString(app, "User_Agent", "").endsWith("(1;1.0)"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm is the one set at start, and its PendingIntent must target
        // AlarmReceiver.
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());

        // the alarm fires: its broadcast reaches the receiver the manifest declares
        alarm.send();
        // send() only posts the broadcast; idling the main looper runs the receiver before the
        // notification is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The content intent must open SplashActivity with a notify_open extra, and the receiver
        // counts notifications in a preference, 1 after one alarm.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.pelvavex.photosuit.SplashActivity", open.getComponent().getClassName());
        assertTrue(open.hasExtra("notify_open"));
        assertEquals(1, AppUtils.getPrefInt(app, "notification_generate_count", 0));
    }

    @Test
    public void privacyPolicyAsksForThePage() {
        PrivacyPolicy activity = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // The WebView shadow records the last URL passed to loadUrl without fetching it.
        assertEquals("https://privacy-policy.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void adGateGoesOnWithoutAnAdAndTheBannerStaysEmpty() {
        PrivacyPolicy activity = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        // A one-element array lets the anonymous listener set a flag the test reads after idling.
        final boolean[] dismissed = {false};
        activity.processDirectAd(activity, new LocalBaseActivity.OnAdsListner() {
            @Override
            public void onAdsDismissed() {
                dismissed[0] = true;
            }
        });
        // The test idles before checking, so a callback posted to the main looper also counts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);

        activity.startLoadAdd(R.id.adLayout);
        // Ten seconds of looper time let any delayed ad work run before the flags are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // the shared banner was asked for and failed (the screens then load their own), and no
        // banner of the screen loaded either
        assertTrue(AppUtils.getPrefBoolean(activity, "reload_ad_view", false));
        // The application and the activity each keep their own ad-loaded flag; both must be false.
        assertFalse(((MyApplication) activity.getApplication()).isAdloaded());
        assertFalse(activity.isAdloaded);
    }

    @Test
    public void storagePermissionIsAskedThenFollowsTheGrant() {
        PrivacyPolicy activity = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        // Robolectric grants no runtime permissions by default, so the check starts false.
        assertFalse(activity.canReadWritePermission());
        activity.openReadWritePermissionDialog(7);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code passed in is kept on the request, so the result in
        // onRequestPermissionsResult can be matched to it.
        assertEquals(7, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // canReadWritePermission reads the current grant state, so granting through the shadow is
        // enough without delivering a permission result.
        assertTrue(activity.canReadWritePermission());
    }
}
