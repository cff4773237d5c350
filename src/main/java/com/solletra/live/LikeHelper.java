/*
 * Shows up to three distinct viewer avatars as circular Glide images, plus a "+N" counter for the
 * rest. setViews must run before addViewer or updateViewCount, because both use the views it
 * stores, and it hides them all at the start. addViewer ignores strings already listed and redraws
 * through update. updateViewCount writes a raw number into the same counter view that update uses.
 */
package com.solletra.live;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class LikeHelper {
    private final Activity activity;
    private ImageView viewer1;
    private ImageView viewer2;
    private ImageView viewer3;
    private TextView count;
    /**
     * Kept in arrival order; the first three entries fill the avatar slots, and contains() scans
     * the whole list on each add.
     */
    List<String> viewers = new ArrayList<>();
    private int currentViews;

    public LikeHelper(Activity context) {
        activity = context;
    }

    public void addViewer(String s) {
        if(!viewers.contains(s)) {
            viewers.add(s);
            update();
        }
    }

    public void updateViewCount(int n){
        currentViews = n;
        count.setText(String.valueOf(currentViews));
        count.setVisibility(View.VISIBLE);
    }

    /**
     * Fills viewer3, then viewer2, then viewer1 from list entries 0 to 2; each else also hides the
     * later slots. With 5 viewers all three avatars show and the counter reads "+2"; with 2,
     * viewer3 and viewer2 show, and viewer1 and the counter are hidden.
     */
    private void update() {
        int size = viewers.size();
        if(size > 0 ){
            loadImage(viewer3, viewers.get(0));
        } else {
            viewer3.setVisibility(View.GONE);
            viewer2.setVisibility(View.GONE);
            viewer1.setVisibility(View.GONE);
            count.setVisibility(View.GONE);
        }
        if(size > 1 ){
            loadImage(viewer2, viewers.get(1));
        } else {
            viewer2.setVisibility(View.GONE);
            viewer1.setVisibility(View.GONE);
            count.setVisibility(View.GONE);
        }
        if(size > 2 ){
            loadImage(viewer1, viewers.get(2));
        } else {
            viewer1.setVisibility(View.GONE);
            count.setVisibility(View.GONE);
        }
        if(size > 3 ){
            count.setVisibility(View.VISIBLE);
            count.setText("+" + (viewers.size() - 3));
        } else {
            count.setVisibility(View.GONE);
        }
    }

    /**
     * The slot is made visible before Glide starts loading, so it shows while the image arrives.
     */
    private void loadImage(ImageView image, String url){
        image.setVisibility(View.VISIBLE);
        Glide.with(activity)
                .load(url)
                .bitmapTransform(new CropCircleTransformation(activity))
                .into(image);
    }

    /**
     * The mapping is reversed: liker3 becomes the first slot filled, and liker1 the third.
     */
    public void setViews(ImageView liker1, ImageView liker2, ImageView liker3, TextView likes) {
        viewer1 = liker1;
        viewer2 = liker2;
        viewer3 = liker3;
        count = likes;

        viewer1.setVisibility(View.GONE);
        viewer2.setVisibility(View.GONE);
        viewer3.setVisibility(View.GONE);
        count.setVisibility(View.GONE);
    }
}
