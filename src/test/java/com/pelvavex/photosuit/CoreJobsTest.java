package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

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
    public void applicationStartsLoaderUserAgentAndReminder() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(AppUtils.getPrefString(app, "User_Agent", "").endsWith("(1;1.0)"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        new AlarmReceiver().onReceive(app, new Intent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.pelvavex.photosuit.SplashActivity", open.getComponent().getClassName());
        assertTrue(open.hasExtra("notify_open"));
        assertEquals(1, AppUtils.getPrefInt(app, "notification_generate_count", 0));
    }

    @Test
    public void privacyPolicyAsksForThePage() {
        PrivacyPolicy activity = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://privacy-policy.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void adGateGoesOnWithoutAnAdAndTheBannerStaysEmpty() {
        PrivacyPolicy activity = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        final boolean[] dismissed = {false};
        activity.processDirectAd(activity, new LocalBaseActivity.OnAdsListner() {
            @Override
            public void onAdsDismissed() {
                dismissed[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);

        activity.startLoadAdd(R.id.adLayout);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        for (int i = 0; i < adLayout.getChildCount(); i++) {
            assertFalse(adLayout.getChildAt(i) instanceof com.google.android.gms.ads.AdView
                    && adLayout.getChildAt(i).isShown() && ((com.google.android.gms.ads.AdView) adLayout.getChildAt(i)).isLoading());
        }
        assertFalse(((MyApplication) activity.getApplication()).isAdloaded());
    }

    @Test
    public void storagePermissionIsAskedThenFollowsTheGrant() {
        PrivacyPolicy activity = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        assertFalse(activity.canReadWritePermission());
        activity.openReadWritePermissionDialog(7);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(activity.canReadWritePermission());
    }
}
