package com.solletra;

/**
 * An activity whose pages are steps (sign-up, password restore): a step that is done moves it on.
 */
public interface PagingListener {
    void next();
}
