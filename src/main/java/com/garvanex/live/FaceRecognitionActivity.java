/*
 * Prepares a face verification screen. onCreate starts an asynchronous fetch of the verification
 * info and, in the same pass, asks for the camera permission, so the two can finish in either
 * order. The fetched info is kept in the info field only when the response code is 200. A denied
 * camera permission is reported with a toast.
 */
package com.garvanex.live;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.garvanex.live.face.FaceVerifyInfo;
import com.garvanex.rest.core.RestFactory;
import com.garvanex.rest.core.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaceRecognitionActivity extends FragmentActivity {

    /**
     * This request code is passed to requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private int PERMISSIONS_REQUEST_CAMERA = 1;

    FaceVerifyInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_recognition);
        LinearLayout reg_face = findViewById(R.id.reg_face);

        initFaceVerifyInfo();

        requestCameraPermission();

        reg_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    private void initFaceVerifyInfo() {
        RestFactory.getInstance().getHttpService().getFaceVerifyInfo().enqueue(new Callback<Result<FaceVerifyInfo>>() {
            @Override
            public void onResponse(Call<Result<FaceVerifyInfo>> call, Response<Result<FaceVerifyInfo>> response) {
                Result<FaceVerifyInfo> result = response.body();
                // An empty body, as Retrofit gives for an error status, shows a toast with the
                // text null and leaves info unset.
                if(result == null) {
                    Toast.makeText(getApplicationContext(),"null", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(result.getCode() == 200) {
                    info = result.getData();
                }
            }

            @Override
            public void onFailure(Call<Result<FaceVerifyInfo>> call, Throwable t) {
                Log.i("hwf", "checkUpdate failure");
            }
        });
    }

    private void requestCameraPermission() {
        // Asks only when the permission is not already granted, so once it is granted, later
        // launches get no onRequestPermissionsResult call.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // An empty result array means the request was interrupted, and it is treated like a
            // denial.
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(),
                        "Camera permission is required to take a photo.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns this screen, which the permission calls use as both context and activity.
     */
    private Activity getActivity() { return this; }
}
