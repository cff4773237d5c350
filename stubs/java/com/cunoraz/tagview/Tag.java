// Stand-in for cunoraz TagView's Tag (com.cunoraz.tagview, not served): one tag's text and look.
package com.cunoraz.tagview;

import android.graphics.Color;

public class Tag {
    public String text;
    public boolean isDeletable;
    public int layoutColor = Color.LTGRAY;
    public int tagTextColor = Color.BLACK;
    public int deleteIndicatorColor = Color.BLACK;

    public Tag(String text) {
        this.text = text;
    }
}
