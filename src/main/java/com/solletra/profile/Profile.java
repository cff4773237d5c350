/*
 * Opens a user's profile from any fragment. The target user's id is compared with the locally
 * stored user to decide between the own profile and another user's. Inside HomeActivity the
 * matching fragment is pushed onto the current root fragment's stack; from any other activity
 * HomeActivity is started with an action naming which profile to show.
 */
package com.solletra.profile;

import android.content.Intent;
import android.os.Bundle;

import com.solletra.HomeActivity;
import com.solletra.R;
import com.solletra.core.BaseActivity;
import com.solletra.core.BaseFragment;
import com.solletra.core.RootFragment;
import com.solletra.core.Route;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.profile.other.OtherProfileFragment;

public class Profile {
	public static void init(BaseFragment fragment,UserInfo user) {
		BaseActivity activity = (BaseActivity) fragment.getActivity();
		UserData userData = new UserData(activity);
		User me = userData.getUser();
		String hash = activity.getHash();

		if (activity instanceof HomeActivity) {
			RootFragment rootFragment = ((RootFragment) fragment.findRootFragment());
			BaseFragment f;
			// Another user's fragment receives the user and the hash as arguments. The own profile
			// fragment reads both itself.
			if (me.getIdUser() != user.getIdUser()) {
				f = new OtherProfileFragment();
				Bundle args = new Bundle();
				args.putParcelable("user", user);
				args.putString("hash", hash);

				f.setArguments(args);
			} else {
				f = new PersonalProfileFragment();
			}

			rootFragment.openFragmentWithAnimation(f);

		} else {
			Intent intent = new Intent(activity, HomeActivity.class);
			intent.putExtra("user", user);
			// The root fragment's route is preferred, and the activity's route is the fallback
			// when that is null.
			Route route = fragment.findRootFragment().getRoute();
			if (route == null) {
				route = activity.getRoute();
			}
			intent.putExtra("ROUTE", route);
			intent.putExtra("hash", hash);
			// The action tells HomeActivity which profile screen to open. The user extra carries
			// the target in both cases.
			if (me.getIdUser() == user.getIdUser()) {
				intent.setAction("OPEN_PROFILE");
			} else {
				intent.setAction("OPEN_ANOTHER_PROFILE");
			}
			// The intent is started in a new task, with a zoom transition in place of the default
			// animation.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.zoom_item_start_animation, R.anim.zoom_global_exit_animation);
		}
	}
}
