package com.garvanex.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.garvanex.backend.CourseBackend;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the course backend replacement around each test, waits for work on other threads to reach the main thread, and stands WeChat (a host program
 * that isn't here) in: its package installed, and the SDK's check of its signature passed.
 */
public final class TestSupport {

    /**
     * Package name that tests compare against the component of intents the SDK starts.
     */
    public static final String WECHAT = "com.tencent.mm";

    public static class Backend extends ExternalResource {
        public CourseBackend backend;

        @Override
        protected void before() throws IOException {
            // "mch" becomes the merchant id of this backend, which pay requests later carry as
            // partnerId.
            backend = new CourseBackend("mch").start();
        }

        @Override
        protected void after() {
            try {
                backend.stop();
            } catch (IOException e) {
                // after() can't throw checked exceptions, so a failed stop is rethrown unchecked
                // and still fails the test.
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Polls until the condition holds, idling the main looper each round so callbacks posted from
     * background threads get run, and sleeping 20 ms between polls. It throws AssertionError once
     * 15 seconds have passed.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        // The SDK reads the installed package's signatures; the shadow below accepts whatever they
        // are.
        info.signatures = new Signature[]{new Signature("00")};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        info.applicationInfo.metaData = new Bundle();
        // Metadata the SDK looks up on the installed WeChat package: its SDK version and its pay
        // entry class name.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * isInAndroidSdk is false because the class comes from the WeChat SDK jar.
     * validateAppSignature returns true for any input.
     */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm", isInAndroidSdk = false)
    public static class ShadowWXApiImplComm {
        @Implementation
        public static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
            return true;
        }
    }
}
