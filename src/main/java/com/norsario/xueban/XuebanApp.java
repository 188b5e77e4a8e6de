package com.norsario.xueban;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import cn.smssdk.SMSSDK;

import org.xutils.x;

/**
 * The application: sets up xUtils, the image loader and the SMS verification SDK, and keeps the sign-up
 * screens that onTerminate closes once the user is signed in.
 */
public class XuebanApp extends Application {
    private static final String SMS_APP_KEY = "YOUR_SMS_APP_KEY";
    private static final String SMS_APP_SECRET = "YOUR_SMS_APP_SECRET";
    private static XuebanApp instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static XuebanApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        SMSSDK.initSDK(this, SMS_APP_KEY, SMS_APP_SECRET);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    @Override
    public void onTerminate() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        super.onTerminate();
    }
}
