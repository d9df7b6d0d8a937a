/*
 * Toggles the device flashlight from a single image button and keeps the screen on while the
 * activity is shown. Each click flips the ligado flag, then alterarEstado applies it: on API 23
 * and up through CameraManager torch mode on the first listed camera, below that by opening the
 * legacy Camera in torch flash mode with a running preview. Back press switches a lit torch off
 * before leaving.
 */
package com.daltavik.lanterna.view;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daltavik.lanterna.R;
import com.daltavik.lanterna.holder.ViewHolder;

public class Main extends AppCompatActivity implements OnClickListener {

    /* Class parameters */
    private final ViewHolder viewHolder = new ViewHolder();
    private Camera mCamera;
    /**
     * Desired torch state; onClick and onBackPressed set it before calling alterarEstado, which
     * only reads it.
     */
    private boolean ligado;

    /* SDK_INT >= 23 usa o CameraManager, abaixo disso a Camera antiga */
    public void alterarEstado() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager lanterna = (CameraManager) getSystemService(CAMERA_SERVICE);
            // Any failure, such as an empty camera id list or a camera access error, lands in the
            // catch and is only logged.
            try {
                if (lanterna != null)
                    lanterna.setTorchMode(lanterna.getCameraIdList()[0], ligado); //id da camera
                else
                    Toast.makeText(this, R.string.app_error, Toast.LENGTH_SHORT).show();
            } catch (Exception erro) {
                Log.i("CameraAcessException",erro.getMessage());
            }
        } else {
            if (ligado) {
                ligaFlash();
            } else {
                desligaFlash();
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewHolder.mButton = findViewById(R.id.liga);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without a flash the listener is never attached, so the button does nothing.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            setListener();
        } else {
            Toast.makeText(this, R.string.app_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void setListener() {
        viewHolder.mButton.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        if (!ligado) {
            ligado = true;
            alterarEstado();
            viewHolder.mButton.setImageResource(R.drawable.ligado);
        } else {
            ligado = false;
            alterarEstado();
            viewHolder.mButton.setImageResource(R.drawable.desligado);
        }
    }

    /* para SDK_INT < 23 */
    private void ligaFlash() {
        // Opens the default camera; the torch flash mode is applied through its parameters before
        // the preview starts.
        mCamera = Camera.open();
        Camera.Parameters p = mCamera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(p);
        mCamera.startPreview();
    }

    private void desligaFlash() {
        // Releasing hands the camera back to the system; the next ligaFlash opens it again.
        mCamera.stopPreview();
        mCamera.release();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        if (ligado) {
            ligado = false;
            alterarEstado();
            viewHolder.mButton.setImageResource(R.drawable.desligado);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (ligado && mCamera != null)
            desligaFlash();
    }
}
