package com.solletra;

import android.content.Context;
import android.util.AttributeSet;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;

/**
 * The tag field of the upload and event forms: a TagView whose tags a layout binds as the form's
 * tag array, each shown as "#tag".
 */
public class MultilineTagView extends TagView {

    public MultilineTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows exactly these tags (none for null), replacing the ones shown before. */
    public void setTags(String[] tags) {
        removeAll();
        if (tags != null) {
            for (String tag : tags) {
                addTag(new Tag("#" + tag));
            }
        }
    }
}
