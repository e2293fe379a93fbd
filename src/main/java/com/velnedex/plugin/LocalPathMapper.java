package com.velnedex.plugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps paths starting with /native/ to /android_asset/www/, keeping the rest of the path.
 * Any other path yields null.
 */
public class LocalPathMapper {

	/**
	 * Needs at least one character after the prefix, so "/native/" alone maps to null.
	 */
	private static final Pattern NATIVE_PREFIX_PATTERN = Pattern.compile("^/native/(.+)");
	private static final String ASSET_REPLACEMENT = "/android_asset/www/";

	public String remapPath(String path) {
		if( path != null) {
			final Matcher matcher = NATIVE_PREFIX_PATTERN.matcher( path );
			if( matcher.matches() ) {
				// "/native/img/a.png" becomes "/android_asset/www/img/a.png".
				return ASSET_REPLACEMENT + matcher.group(1);
			}
		}
		return null;
	}
}
