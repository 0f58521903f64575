/*
 * Static wrappers that route to the platform: native runtime loading through PlatformInfo's
 * loader, the Android context's cache directory, and symbol creation from a Jackson tree.
 */
package com.esri.android.io;

import android.content.Context;

import com.esri.core.internal.util.PlatformInfo;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonNode;

/**
 * Platform helpers: loading the native runtime, the cache directory and symbol parsing.
 */
public class IoHelper {

	/**
	 * Loads the native runtime through the loader of the running platform.
	 */
	public static void initialize() {
		PlatformInfo.getLoader().initialize();
	}

	/**
	 * The application's cache directory.
	 */
	public static File getCacheDirectory(Context context) {
		return context.getCacheDir();
	}

	/**
	 * Builds the symbol the node describes; null when its type is unknown or it cannot be read.
	 */
	public static Symbol parseSymbol(JsonNode node) throws IOException {
		// traverse() turns the tree back into a token stream, since SymbolHelper reads from a
		// parser.
		return SymbolHelper.createSymbol(node.traverse());
	}
}
