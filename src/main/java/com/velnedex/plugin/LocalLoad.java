package com.velnedex.plugin;

import android.net.Uri;

import java.io.File;

import org.apache.cordova.CordovaPlugin;

/**
 * Remaps paths under /native to /android_asset/www/; the mapping is done by LocalPathMapper.
 */
public class LocalLoad extends CordovaPlugin {

	private static final LocalPathMapper LOCAL_PATH_MAPPER = new LocalPathMapper();

	/**
	 * A null return leaves the URI unchanged; only paths under /native/ become file URIs.
	 */
	@Override
	public Uri remapUri(Uri uri) {
		final String localPath = LOCAL_PATH_MAPPER.remapPath(uri.getPath());
		return localPath == null ? null : Uri.fromFile(new File(localPath));
	}
}
