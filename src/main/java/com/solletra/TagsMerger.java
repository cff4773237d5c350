package com.solletra;

import com.solletra.core.video.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adds what the user typed in a tag field to a video's tags.
 */
public class TagsMerger {

    /**
     * The video's tags followed by the new ones in input. Input may hold several tags, split by
     * spaces, commas or '#'; tags are kept without '#', and one the video has already (in any case)
     * is not added again. For example "#Cats, dogs" onto {"cats"} gives {"cats", "dogs"}.
     */
    public static String[] merge(String input, VideoInfo video) {
        List<String> tags = new ArrayList<>();
        if (video.getTags() != null) {
            Collections.addAll(tags, video.getTags());
        }
        for (String tag : input.split("[\\s,#]+")) {
            if (!tag.isEmpty() && !contains(tags, tag)) {
                tags.add(tag);
            }
        }
        return tags.toArray(new String[tags.size()]);
    }

    private static boolean contains(List<String> tags, String tag) {
        for (String t : tags) {
            if (t.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }
}
