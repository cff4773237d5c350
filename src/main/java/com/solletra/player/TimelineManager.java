/*
 * Draws a playback timeline into a given layout: current and total time, a rating chart of heart
 * points, and preview frames picked from a grid of bitmaps while the user drags. setHelper must be
 * called before render or setTime, because both read the playback position and render also reads
 * the duration. Points set before the duration is known are stored and completed on the next
 * render, while setPoints after render completes them and pushes them to the chart straight away.
 * During a drag setTime turns horizontal movement into a time, updates the chart and preview, and
 * on release passes that time to the listener.
 */
package com.solletra.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.chart.ChartView;
import com.facebook.R;

import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

import timber.log.Timber;

public class TimelineManager {

    @BindView(R.id.bg_image_view) ImageView bgImageView;
    @BindView(R.id.pic_image_view) ImageView previewImageView;
    @BindView(R.id.time) TextView currentTimeTextView;

    @BindView(R.id.duration) TextView durationTextView;
    @BindView(R.id.chart_view) ChartView chart;

    private MultiplePlayerHelper helper;
    private OnTimeChangeListener listener;
    /**
     * Rating points for the chart; after addMissingPoints the array holds a point at 0 and one at
     * the duration.
     */
    private HeartsPage[] points;
    private String storyboard;
    /**
     * Storyboard frames indexed by row and column, read by displayPicture together with rowNum and
     * colNum.
     */
    private Bitmap[][] bitmaps;
    private int rowNum;
    private int colNum;
    private RelativeLayout layout;
    private int duration;
    private Context context;
    /**
     * Seek target in seconds, computed while dragging and sent to the listener on release.
     */
    private float currentTime;
    private float startPosition;
    private int maxRating;

    /**
     * Rotation last applied to the preview; displayPicture sets -1 so the next check reapplies the
     * rotation to the new frame.
     */
    private int currentHostRotation;

    /**
     * Set when points arrive before the duration is known, so render fills them in.
     */
    private boolean needValidatePoints;
    private boolean hasLastPoint;
    private boolean hasStartPoint;
    /**
     * Records a storyboard that was set before render supplied a context, so render starts the
     * load.
     */
    private boolean isLoadRequested;
    private Bitmap currentBitmap;
    /**
     * Rotation found by the latest scan; if no earlier key matches, it keeps the value from the
     * previous call.
     */
    private int lastRotate;

    public TimelineManager(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    public void setHelper(MultiplePlayerHelper helper) {
        this.helper = helper;
    }

    public void render(RelativeLayout layout, Context context) {
        this.context = context;
        this.layout = layout;
        // Helper times are in milliseconds and integer division gives whole seconds, e.g. 125400
        // ms becomes 125.
        this.duration = helper.getHostDuration() / 1000;
        int time = helper.getCurrentTime() / 1000;

        // Points that came in before the duration was known get their start and end points now.
        if (needValidatePoints) addMissingPoints();
        // With attachToRoot true, inflate adds the content to layout and returns layout itself, so
        // the binding and the touch listener below apply to layout; the resource id is used as it
        // stands.
        View view = LayoutInflater.from(context).inflate(2130968749, layout, true);
        ButterKnife.bind(this, view);

        // Returning false leaves every touch unconsumed, so it goes on to the view's normal
        // handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Minutes and seconds only: time % 3600 drops whole hours, so 3725 s shows as 02:05.
        String currentTimeString =
                String.format(Locale.getDefault(),
                        "%02d:%02d", (time % 3600 / 60), (time % 60));
        currentTimeTextView.setText(currentTimeString);

        String durationString = String.format(Locale.getDefault(),
                "%02d:%02d", (duration % 3600 / 60), (duration % 60));
        durationTextView.setText(durationString);

        chart.setDuration(duration);
        chart.setPoints(points);
        chart.setMaxRating(maxRating);
        showChart();

        // Starts the storyboard load that setStoryboard deferred because there was no context
        // then.
        if (isLoadRequested && storyboard != null && !storyboard.isEmpty()) loadBitmap();
    }

    private void loadBitmap() {
    }

    /**
     * Returns true for every event, consuming it even when the chart is not yet bound.
     */
    boolean setTime(MotionEvent event) {
        if (chart != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // On press, remembers the finger's x and starts from the player's current second.
                startPosition = event.getX();
                currentTime = helper.getCurrentTime() / 1000;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The time comes from the drag distance as a fraction of the layout width, times
                // the duration: a 270 px move on a 1080 px layout over 200 s gives 0.25 × 200 = 50
                // s.
                float k = (event.getX() - startPosition) / layout.getWidth();
                currentTime = duration * k;

                // When chart.diff returns true, the drag origin moves to the finger's current
                // position.
                if (chart.diff(currentTime)) {
                    startPosition = event.getX();

                }

                // Preview frames are shown only once storyboard bitmaps exist.
                if (bitmaps != null) displayPicture(currentTime);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // This seeks to the last value computed on MOVE, so a tap without a move seeks to
                // the current time.
                listener.seekTo((int)  currentTime);
            }
        }
        return true;
    }

    private void displayPicture(float time) {
        // A zero duration would give an infinite or NaN fraction below, so it returns early like a
        // missing grid.
        if (bitmaps == null || duration <= 0) return;
        float k = time / duration;
        // With 4 columns, 5 rows and k = 0.5: num = 10, i = 2, j = 2.
        int num = (int) (colNum * rowNum * k);
        // Frames are counted row by row: i is the row and j the column.
        int i = num / colNum;
        int j = num % colNum;

        // At time equal to the duration k = 1, so num = colNum × rowNum lands one row past the
        // grid; this and negative times return without changing the preview.
        if(bitmaps.length <= i || i < 0) return;
        if(bitmaps[i].length <= j || j < 0) return;

        currentBitmap = bitmaps[i][j];

        // The background gets a blurred copy of the frame and the foreground the frame itself,
        // fitted inside the view.
        Blurry.with(context).from(currentBitmap).into(bgImageView);
        currentHostRotation = -1;
        previewImageView.setImageBitmap(currentBitmap);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        previewImageView.setAdjustViewBounds(true);
        // The time is cut to whole seconds before the rotation lookup.
        checkForRotation((int) time);
    }

    private void checkForRotation(float time) {
        int rotateTime = 0;
        SparseIntArray rotations = helper.getHostRotations();
        // pick the latest host rotation that happened before the given time
        for (int i = 0; i < rotations.size(); i++) {
            int key = rotations.keyAt(i);
            // The scan keeps the largest key below the time: with keys 0, 30 and 90 and time 50,
            // it ends with rotateTime 30.
            if (key < time && key >= rotateTime) {
                rotateTime = key;
                lastRotate = rotations.get(rotateTime);
            }
        }

        // Nothing is redrawn when the rotation is unchanged or negative.
        if (currentHostRotation == lastRotate || lastRotate < 0) return;
        currentHostRotation = lastRotate;
        // The rotated bitmap is only shown; currentBitmap keeps the unrotated frame for later
        // checks.
        previewImageView.setImageBitmap(rotateImage(currentBitmap, currentHostRotation));

        // Quarter turns crop to fill the view; other angles keep the CENTER_INSIDE set by
        // displayPicture.
        if (currentHostRotation == 90 || currentHostRotation == 270) {
            previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    private static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // With the matrix applied, the new bitmap's size fits the rotated image, so width and
        // height swap at 90 degrees.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    private void showChart() {
    }

    void clear() {
        // Removes every child of layout; render must have run first, since only render sets
        // layout.
        layout.removeAllViews();
    }

    public void setPoints(HeartsPage[] points) {
        this.points = points;
        // Before render the duration is 0, so completion waits for render through
        // needValidatePoints.
        if (duration > 0) {
            addMissingPoints();
            // The chart may not be bound yet, in which case the points are only stored.
            if (chart != null) {
                chart.setPoints(this.points);
                chart.setMaxRating(maxRating);
            }
        } else needValidatePoints = true;
    }

    private void addMissingPoints() {
        // Starts over on each call, so a second pass adds nothing: the points it added before
        // already sit at 0 and at the duration.
        maxRating = 0;
        hasLastPoint = false;
        hasStartPoint = false;

        for (HeartsPage point : points) {
            if (point.getTime() == duration) hasLastPoint = true;
            if (point.getTime() == 0) hasStartPoint = true;
        }

        // Appends a point at the duration holding one default Heart.
        if (!hasLastPoint) {
            HeartsPage lastPoint = new HeartsPage();
            lastPoint.setTime(duration);
            lastPoint.setData(new HeartsPage.Heart[]{new HeartsPage.Heart()});

            HeartsPage[] tmp = new HeartsPage[]{lastPoint};
            HeartsPage[] p = new HeartsPage[points.length + 1];
            System.arraycopy(points, 0, p, 0, points.length);
            System.arraycopy(tmp, 0, p, points.length, tmp.length);

            points = p;
        }

        // Prepends rather than appends, so the start point comes first and the other points keep
        // their order.
        if (!hasStartPoint) {
            HeartsPage startPoint = new HeartsPage();
            startPoint.setTime(0);
            startPoint.setData(new HeartsPage.Heart[]{new HeartsPage.Heart()});

            HeartsPage[] tmp = new HeartsPage[]{startPoint};
            HeartsPage[] p = new HeartsPage[points.length + 1];
            System.arraycopy(tmp, 0, p, 0, tmp.length);
            System.arraycopy(points, 0, p, tmp.length, points.length);

            points = p;
        }

        // Only the first heart of each point counts: first-heart counts of 3, 7 and 5 give
        // maxRating 7, and the added points contribute their default Heart's count.
        for (HeartsPage point : points) {
            int rating = point.getData()[0].getNum();
            if (rating > maxRating) maxRating = rating;
        }
        Timber.d("finished");
    }

    void setStoryboard(String storyboard) {
        this.storyboard = storyboard;
        // Loads at once when render has already supplied a context, otherwise leaves the load to
        // render.
        if (context == null) isLoadRequested = true;
        else loadBitmap();
    }


    /**
     * Receives the seek target in whole seconds when a drag ends.
     */
    interface OnTimeChangeListener {
        void seekTo(int time);
    }
}
