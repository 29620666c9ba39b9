/*
 * Checks that FaceRecognitionActivity fetches verify info from the fake backend and then asks for
 * the camera permission. A toast must appear only when that request comes back without a grant.
 */
package com.garvanex.live;

import static com.garvanex.live.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionActivityTest {

    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    @Test
    public void fetchesVerifyInfoAsksForTheCameraAndToastsADenial() throws Exception {
        // An empty JSON object is enough, because the test needs only that info becomes non-null.
        server.backend.setFaceVerifyInfo(new JsonObject());
        FaceRecognitionActivity activity = Robolectric.buildActivity(FaceRecognitionActivity.class).setup().get();
        // The backend answers asynchronously, so the test waits until info is set before looking
        // for the permission request.
        await(() -> activity.info != null);
        String[] camera = {Manifest.permission.CAMERA};
        assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Request code 1 with a granted result must show no toast.
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // An empty grant array, which Android delivers when the request is cancelled, must count
        // as a denial and show the camera message.
        activity.onRequestPermissionsResult(1, camera, new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera permission is required to take a photo.", ShadowToast.getTextOfLatestToast());
    }
}
