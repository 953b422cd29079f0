/*
 * Toggles the camera torch and tracks its state in a process-wide singleton. On API 23 and up it
 * calls CameraManager.setTorchMode on the first camera reporting a flash unit. Below that it opens
 * the legacy Camera, sets torch mode and starts preview, holding the Camera until the next call
 * releases it. Callers read the result only through isOpen.
 */
package com.quick.easyswipe.swipe.common.flashlight;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * The flashlight tool: the camera's torch, on and off.
 */
public class FlashlightManager {
    private static FlashlightManager instance;
    private boolean open;
    private Camera camera;

    public static synchronized FlashlightManager getInstance() {
        if (instance == null) {
            instance = new FlashlightManager();
        }
        return instance;
    }

    public boolean isOpen() {
        return open;
    }

    public void onAndOff(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                for (String id : manager.getCameraIdList()) {
                    if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        // !open is computed before the flag flips, so a setTorchMode that throws
                        // leaves open unchanged and still matching the torch.
                        manager.setTorchMode(id, !open);
                        open = !open;
                        // Only the first flash-capable camera is switched; if no camera has a
                        // flash, neither the torch nor the flag changes.
                        return;
                    }
                }
            } else if (!open) {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
                open = true;
            } else {
                camera.release();
                camera = null;
                open = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed open, the half-set-up Camera is released so the next call can open it
            // again; while open is true, the held Camera is kept.
            if (!open && camera != null) {
                camera.release();
                camera = null;
            }
        }
    }
}
