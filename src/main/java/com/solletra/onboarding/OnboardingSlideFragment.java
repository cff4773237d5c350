/*
 * Renders one onboarding slide chosen by the position argument. The slide's image and header text
 * come from two parallel arrays indexed by that position, and the description is left empty.
 */
package com.solletra.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class OnboardingSlideFragment extends Fragment {

    @BindView(R.id.image)
    ImageView slideImage;

    @BindView(R.id.textHeader)
    TextView slideHeaderText;

    @BindView(R.id.textDescription)
    TextView slideDescriptionText;

    /**
     * Parallel to body, with one entry per slide; a position outside 0–3 throws
     * ArrayIndexOutOfBoundsException.
     */
    int[] images = {2130837793, 2130837794, 2130837795, 2130837796};

    int[] body = {2131362347, 2131362348, 2131362349, 2131362350};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130968742, container, false);
        ButterKnife.bind(this, view);
        // The creator must supply arguments; a missing "position" key reads as 0 and shows the
        // first slide.
        int position = getArguments().getInt("position");
        slideImage.setImageResource(images[position]);
        slideHeaderText.setText(getString(body[position]));
        slideDescriptionText.setText("");
        return view;
    }
}
