/*
 * Lists the destinations that a ProfileNavigation can point to.
 */
package com.solletra.profile;

public enum NavigationRoute {
	FOLLOWERS,
	FOLLOWING,
	SETTINGS,
	WALLPAPER
}
