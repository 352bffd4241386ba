package com.zalralor.helpers;

import android.content.Context;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable objects kept as files in the app's files directory.
 */
public class FileSystemAccessor {
	public static final String TAG = FileSystemAccessor.class.getName();
	private static FileSystemAccessor instance;

	public static synchronized FileSystemAccessor getInstance() {
		if (instance == null) {
			instance = new FileSystemAccessor();
		}
		return instance;
	}

	public boolean putObjectToFile(Context context, String name, Object object) {
		try {
			// MODE_PRIVATE replaces any file of that name; the object and everything it holds must
			// be Serializable, or false is returned.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Logger.loge(TAG, e.toString());
			return false;
		}
	}

	/** The object stored under the name, or null when there is none or it can't be read. */
	public Object getReadFileToObject(Context context, String name) {
		// Checked first, so a missing file returns null without logging an error.
		if (!new File(context.getFilesDir(), name).isFile()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.loge(TAG, e.toString());
			return null;
		}
	}
}
