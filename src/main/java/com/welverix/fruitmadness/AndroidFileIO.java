/*
 * Serves the FileIO calls on a device. readAsset opens a file packed in the app's assets through
 * the AssetManager. readFile and writeFile open a stream on a file of that name in the external
 * storage directory.
 */
package com.welverix.fruitmadness;

import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileIO on a device: assets from the package, files in the external storage folder.
 */
public class AndroidFileIO implements FileIO {

	private final AssetManager assets;

	public AndroidFileIO(AssetManager assets) {
		this.assets = assets;
	}

	public InputStream readAsset(String fileName) throws IOException {
		return assets.open(fileName);
	}

	public InputStream readFile(String fileName) throws IOException {
		return new FileInputStream(new File(Environment.getExternalStorageDirectory(), fileName));
	}

	public OutputStream writeFile(String fileName) throws IOException {
		// Opening for writing creates or truncates the file, and the caller must close the
		// returned stream.
		return new FileOutputStream(new File(Environment.getExternalStorageDirectory(), fileName));
	}
}
