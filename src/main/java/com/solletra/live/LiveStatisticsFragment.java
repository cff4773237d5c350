/*
 * Shows a live's statistics: the like and view counts from the fragment's arguments, and the
 * current user's avatar cropped to a circle. Tapping close finishes the host activity. Views are
 * bound in onCreateView and unbound in onDestroyView.
 */
package com.solletra.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solletra.core.User;
import com.solletra.core.UserData;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class LiveStatisticsFragment extends Fragment {

    @BindView(R.id.like_count)
    TextView likeCount;

    @BindView(R.id.views_count)
    TextView viewsCount;

    @BindView(R.id.avatar)
    ImageView avatar;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_statistics, container, false);
        // Binding must happen before the fields below are used. The Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        UserData userData = new UserData(getActivity());
        User user = userData.getUser();

        // getArguments must be non-null. A missing LIKE_COUNT or VIEW_COUNT key is shown as 0.
        int likeCount = getArguments().getInt("LIKE_COUNT", 0);
        this.likeCount.setText(String.valueOf(likeCount));

        int viewsCount = getArguments().getInt("VIEW_COUNT", 0);
        this.viewsCount.setText(String.valueOf(viewsCount));

        // Glide is given the activity as its lifecycle owner, so the load follows the activity's
        // lifecycle.
        Glide.with(getActivity()).load(user.getAvatar()).bitmapTransform(new CropCircleTransformation(getContext())).into(avatar);
        return view;
    }

    @OnClick(R.id.close)
    public void onClose(View view) {
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make a second onDestroyView do nothing, because unbinding twice
        // throws.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

}
