/*
 * Lets the comment list ask its host to play, pause or open a comment.
 */
package com.solletra.live;

import com.solletra.core.CommentItem;

public interface CommentDelegate {
    void setPlayingComment(CommentItem selectedComment);

    void play();

    void pause();

    void onItemClick(CommentItem commentItem);
}
