/*
 * Application subclass that stores itself in a static field when created, starts Fresco's image
 * pipeline with buffer memory chunks, and reads the app's own package info and manifest meta-data.
 * The static helpers reach the package manager through that stored instance, so they work only
 * after onCreate has run.
 */
package com.duowan;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static helpers such as getMetaValue and getVersionCode read through this field; before
        // this assignment they would dereference null.
        instance = this;
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getUserAgentSuffix() {
        return getMetaValue("HIIDO_CHANNEL");
    }

    public String getChannelId() {
        return getMetaValue("CHANNEL_ID");
    }

    public static String getMetaValue(String name) {
        try {
            ApplicationInfo info = instance.getPackageManager()
                    .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the manifest carries no meta-data bundle at all or has no string
            // under the given name.
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        return instance.getPackageInfo().versionCode;
    }
}
