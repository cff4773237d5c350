/*
 * Pairs a navigation destination with the item it concerns. Only the route is exposed.
 */
package com.solletra.profile;

import com.solletra.core.BaseItem;

public class ProfileNavigation {

	private BaseItem item;
	private NavigationRoute navigationRoute;

	public ProfileNavigation(NavigationRoute route, BaseItem item){
		this.item = item;
		navigationRoute = route;
	}

	public NavigationRoute getNavigationRoute() {
		return navigationRoute;
	}
}
