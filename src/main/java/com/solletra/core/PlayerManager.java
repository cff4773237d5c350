package com.solletra.core;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the player through an implicit intent with action OPEN_VIDEO and category com.solletra. The
 * media id goes under "ID" in the intent and under "id" in the preload service intent.
 */
public class PlayerManager {

    public static void open(BaseFragment fragment, long idMedia) {
        String ID = String.valueOf(idMedia);

        // The preload service is started before the player activity.
        preload(fragment.getActivity(), ID);

        Route route = fragment.findRootFragment().getRoute();

        Intent service = new Intent("OPEN_VIDEO");
        service.addCategory("com.solletra");
        service.putExtra("ROUTE", route);
        service.putExtra("ID", ID);
        // The fragment must be attached to a BaseActivity, or this cast throws.
        service.putExtra("hash", ((BaseActivity) fragment.getActivity()).getHash());
        service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        fragment.getActivity().startActivity(service);
    }

    public static void open(BaseFragment fragment, String ID) {

        preload(fragment.getActivity(), ID);

        Intent service = new Intent("OPEN_VIDEO");
        service.addCategory("com.solletra");

        Route route = fragment.findRootFragment().getRoute();

        service.putExtra("ROUTE", route);
        service.putExtra("ID", ID);
        service.putExtra("hash", ((BaseActivity) fragment.getActivity()).getHash());
        service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        fragment.getActivity().startActivity(service);
    }

    /**
     * Unlike the fragment overloads, this adds no NEW_TASK flag and does not preload; the hash is
     * the stored user's, which the player needs to load the video.
     */
    public static void open(Context context, String id, Route route) {
        Intent intent = new Intent("OPEN_VIDEO");
        intent.addCategory("com.solletra");
        intent.putExtra("ID", id);
        intent.putExtra("ROUTE", route);
        intent.putExtra("hash", new UserData(context).getHash());
        context.startActivity(intent);
    }

    public static void preload(Context context, String id) {
        Intent intent = new Intent(context, HelloService.class);
        intent.putExtra("id", id);
        context.startService(intent);
    }
}
