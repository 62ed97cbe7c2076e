/*
 * Each lookup resolves a resource name and type to its generated id through getIdentifier.
 */
package com.lormebex.sdk.util;

import android.content.Context;

/* Finds the SDK's resources by name in the app's package. */
public class ResourceUtils {

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static String getString(Context context, String name) {
		return context.getString(getId(context, name, "string"));
	}

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

}
