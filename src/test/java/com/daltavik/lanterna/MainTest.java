/*
 * Robolectric tests drive the Main activity through its one button while a fake camera "0" is
 * registered and the flash feature is switched on or off for each test. Every test first calls
 * start, which prepares the environment, builds the activity and keeps the button and camera
 * shadow in fields for the checks. The tests cover the keep-screen-on flag, the image swap on
 * taps, the back key, a device without flash, and the older Camera path.
 */
package com.daltavik.lanterna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.daltavik.lanterna.view.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private ImageButton button;
    private ShadowCameraManager cameras;

    /**
     * The feature flag and the camera are set before setup() runs, so the activity already sees
     * them while it is created; the no-flash test relies on this because its toast appears during
     * setup.
     */
    private Main start(boolean flash) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        cameras = shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        button = main.findViewById(R.id.liga);
        return main;
    }

    /**
     * Returns the resource id the button's drawable was loaded from, so it can be compared with
     * R.drawable ids.
     */
    private int image() {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test public void startKeepsScreenOnWithTorchOff() {
        Main main = start(true);
        // Masks the window flags so only the keep-screen-on bit is tested.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(R.drawable.desligado, image());
    }

    @Test public void tapsToggleTorchAndImage() {
        start(true);
        button.performClick();
        assertTrue(cameras.getTorchMode("0"));
        assertEquals(R.drawable.ligado, image());
        button.performClick();
        assertFalse(cameras.getTorchMode("0"));
        assertEquals(R.drawable.desligado, image());
    }

    @Test public void backTurnsTorchOffAndLeaves() {
        Main main = start(true);
        button.performClick();
        main.onBackPressed();
        assertFalse(cameras.getTorchMode("0"));
        assertTrue(main.isFinishing());
    }

    @Test public void withoutFlashShowsErrorAndButtonIsInert() {
        Main main = start(false);
        assertEquals(main.getString(R.string.app_error), ShadowToast.getTextOfLatestToast());
        // performClick returns false when no click listener is attached, which is what "inert"
        // means here.
        assertFalse(button.performClick());
    }

    @Test public void olderDevicesUseCameraInTorchMode() {
        Main main = start(true);
        // SDK_INT changes only after setup, so creation used the default level and only the clicks
        // below take the older branch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        button.performClick();
        Camera camera = ReflectionHelpers.getField(main, "mCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        button.performClick();
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        // The third tap opens a new camera; recreate() plus idling the looper lets the old
        // instance tear down, which must release that camera.
        button.performClick();
        camera = ReflectionHelpers.getField(main, "mCamera");
        main.recreate();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(shadowOf(camera).isReleased());
    }
}
