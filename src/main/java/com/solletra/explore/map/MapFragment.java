package com.solletra.explore.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.core.BaseFragment;
import com.solletra.core.PlayerManager;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.VideoItem;
import com.solletra.core.ViewModel;
import com.solletra.explore.ExploreService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.maps.android.clustering.ClusterManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Map tab of explore: the videos of the map list as clustered markers. Tapping a video's marker
 * opens the player. A MapView is used rather than SupportMapFragment, whose Fragment type is not
 * the support library's, so the fragment forwards its lifecycle to the view.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback, ClusterManager.OnClusterItemClickListener<VideoItem> {

    private MapView mapView;
    private ClusterManager<VideoItem> clusterManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mapView = new MapView(getContext());
        mapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("map") : null);
        mapView.getMapAsync(this);
        return mapView;
    }

    /**
     * The videos are loaded once the map can show them.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        clusterManager = new ClusterManager<>(getContext(), map);
        clusterManager.setOnClusterItemClickListener(this);
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        load();
    }

    private void load() {
        ServiceBuilder.build(ExploreService.class)
                .list()
                .compose(provider.<VideoItem[]>bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoItem[]>() {
                    @Override
                    public void accept(VideoItem[] videos) {
                        clusterManager.clearItems();
                        clusterManager.addItems(Arrays.asList(videos));
                        clusterManager.cluster();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The map keeps the markers it has.
                        Timber.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public boolean onClusterItemClick(VideoItem video) {
        PlayerManager.open(this, video.getIdMedia());
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        mapView = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map keeps its own state (camera) in a bundle of its own. A page whose view is gone
        // saves none.
        if (mapView != null) {
            Bundle mapState = new Bundle();
            mapView.onSaveInstanceState(mapState);
            outState.putBundle("map", mapState);
        }
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        // The markers are the only content, so there is no view model.
        return null;
    }
}
