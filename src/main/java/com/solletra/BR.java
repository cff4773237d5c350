package com.solletra;

/**
 * Generated with the bindings: the ids of the bindable properties and layout variables, in name
 * order, as the binding classes use them (0 is the whole object).
 */
public class BR {
    public static final int _all = 0;
    public static final int avatar = 1;
    public static final int duration = 2;
    public static final int elapsedTime = 3;
    public static final int event = 4;
    public static final int liked = 6;
    public static final int live = 7;
    public static final int location = 8;
    public static final int navigation = 9;
    public static final int tagLink = 11;
    public static final int tags = 12;
    public static final int thumb = 13;
    public static final int title = 14;
    public static final int user = 15;
    public static final int username = 16;
    public static final int viewModel = 17;
    public static final int views = 18;
}
