/*
 * Base for profile screens, turning the list's scroll offset into a wallpaper parallax and a
 * header that becomes opaque. bind must be called before the first onScrolled, because the three
 * view fields start out null.
 */
package com.solletra.profile;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.solletra.ParallaxImageView;
import com.solletra.R;
import com.solletra.RecyclerViewVideoModel;
import com.solletra.core.ViewModel;

public abstract class ProfileBaseViewModel extends RecyclerViewVideoModel {

	private final int space;

	private ParallaxImageView wallpaperView;
	private RelativeLayout headerView;
	private View headerTitleView;

	public ProfileBaseViewModel(Context context, ViewModel.State savedViewModelState) {
		super(context, savedViewModelState);

		// This is the extra scroll distance past the wallpaper before the header switches to its
		// tinted state.
		space = context.getResources().getDimensionPixelSize(R.dimen.space_small);
	}

	public void onScrolled(int value) {
		// Once the wallpaper has scrolled fully out, it is hidden. Otherwise it moves at a quarter
		// of the scroll speed: an offset of 400 gives a translation of -100.
		if (value > wallpaperView.getMeasuredHeight()) {
			wallpaperView.setVisibility(View.GONE);
		} else {
			int translationY = -value / 4;
			wallpaperView.setTranslationY(translationY);
			wallpaperView.setVisibility(View.VISIBLE);
		}
		wallpaperView.doTranslate();

		// The header becomes tinted and shows its title only after the wallpaper height plus the
		// small space. A background of 0 clears it again.
		if (value > wallpaperView.getMeasuredHeight() + space) {
			headerView.setBackgroundResource(R.color.colorDarkTransp);
			headerTitleView.setVisibility(View.VISIBLE);
		} else {
			headerTitleView.setVisibility(View.GONE);
			headerView.setBackgroundResource(0);
		}
	}

	public void bind(ParallaxImageView wallpaper, RelativeLayout header) {
		this.wallpaperView = wallpaper;
		this.headerView = header;
		this.headerTitleView = header.findViewById(R.id.headerTitle);
	}
}
