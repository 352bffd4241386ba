package com.zalralor.browserscanner;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The device camera for the app's camera screens: opened onto a preview surface, previewed, and
 * asked for pictures.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
	private static CameraManager instance;
	private Camera camera;
	private boolean previewing;

	/**
	 * Only the first call makes the instance. Before it, get() returns null.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new CameraManager();
		}
	}

	public static CameraManager get() {
		return instance;
	}

	private CameraManager() {}

	/** Opens the camera onto the surface; portrait turns the preview upright for a portrait screen. */
	public void openDriver(SurfaceHolder holder, boolean portrait) throws IOException {
		// Opening again while open does nothing. The surface and orientation stay from the first
		// call.
		if (camera == null) {
			camera = Camera.open();
			// Camera.open() returns null when the device has no back-facing camera.
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			if (portrait) {
				camera.setDisplayOrientation(90);
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Releasing ends any preview, so the flag is cleared with it.
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (camera != null) {
			camera.takePicture(shutter, raw, jpeg);
			// Taking a picture stops the preview. startPreview must be called again to resume it.
			previewing = false;
		}
	}

	public Camera.Parameters getCameraParams() {
		// Requires an open camera.
		return camera.getParameters();
	}
}
