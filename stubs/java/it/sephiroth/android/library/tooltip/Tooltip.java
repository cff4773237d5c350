// Stand-in for it.sephiroth.android.library.tooltip.Tooltip (not served): a plain popup with the text
// beside its anchor, shown after the show delay, closed by a touch (per the close policy, once the
// activate delay has passed) or after the close policy's time. Arrow, overlay and floating animation
// are accepted and not drawn.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    private Tooltip() {
    }

    /**
     * The library's Gravity also has CENTER, which this stub lacks.
     */
    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM
    }

    public interface TooltipView {
        void show();

        void hide();

        void remove();
    }

    public static TooltipView make(Context context, Builder builder) {
        return new Popup(context, builder);
    }

    public static final class ClosePolicy {
        private boolean closeInside;
        private boolean consumeInside;
        private boolean closeOutside;
        private boolean consumeOutside;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            closeInside = close;
            consumeInside = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            closeOutside = close;
            consumeOutside = consume;
            return this;
        }
    }

    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static final class Builder {
        private View anchor;
        private Gravity gravity = Gravity.TOP;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long closeAfter;
        private long activateDelay;
        private long showDelay;
        private int styleId;
        private CharSequence text;
        private int maxWidth;

        /** The id tells tooltips apart in the library; the callers here close their own. */
        public Builder(int id) {
        }

        public Builder anchor(View anchor, Gravity gravity) {
            this.anchor = anchor;
            this.gravity = gravity;
            return this;
        }

        /** closeAfter: milliseconds after which it closes by itself, 0 for never. */
        public Builder closePolicy(ClosePolicy policy, long closeAfter) {
            this.closePolicy = policy;
            this.closeAfter = closeAfter;
            return this;
        }

        public Builder activateDelay(long millis) {
            activateDelay = millis;
            return this;
        }

        public Builder showDelay(long millis) {
            showDelay = millis;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    private static final class Popup implements TooltipView, View.OnTouchListener {
        private final Builder builder;
        private final TextView content;
        private final PopupWindow window;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long shownAt;

        private final Runnable showNow = new Runnable() {
            @Override
            public void run() {
                showAtAnchor();
            }
        };
        private final Runnable hideNow = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        Popup(Context context, Builder builder) {
            this.builder = builder;
            content = new TextView(context, null, 0, builder.styleId);
            content.setText(builder.text);
            if (builder.maxWidth > 0) {
                content.setMaxWidth(builder.maxWidth);
            }
            window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOutsideTouchable(true);
            window.setTouchInterceptor(this);
        }

        @Override
        public void show() {
            handler.postDelayed(showNow, builder.showDelay);
        }

        @Override
        public void hide() {
            handler.removeCallbacks(showNow);
            handler.removeCallbacks(hideNow);
            window.dismiss();
        }

        @Override
        public void remove() {
            hide();
        }

        private void showAtAnchor() {
            View anchor = builder.anchor;
            if (anchor == null || anchor.getWindowToken() == null) {
                return;
            }
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            content.measure(unspecified, unspecified);
            int width = content.getMeasuredWidth();
            int height = content.getMeasuredHeight();
            int[] at = new int[2];
            anchor.getLocationOnScreen(at);
            int x = at[0] + (anchor.getWidth() - width) / 2;
            int y = at[1] + (anchor.getHeight() - height) / 2;
            switch (builder.gravity) {
                case LEFT:
                    x = at[0] - width;
                    break;
                case RIGHT:
                    x = at[0] + anchor.getWidth();
                    break;
                case TOP:
                    y = at[1] - height;
                    break;
                case BOTTOM:
                    y = at[1] + anchor.getHeight();
                    break;
            }
            // Only the left and top screen edges are clamped, and the chosen side is kept even
            // when the popup does not fit; the library tries other sides then.
            window.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
            shownAt = SystemClock.uptimeMillis();
            if (builder.closeAfter > 0) {
                handler.postDelayed(hideNow, builder.closeAfter);
            }
        }

        /** A touch on the popup or outside it, closing it as the close policy says. */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE;
            if (!outside && event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            ClosePolicy policy = builder.closePolicy;
            boolean active = SystemClock.uptimeMillis() - shownAt >= builder.activateDelay;
            if (active && (outside ? policy.closeOutside : policy.closeInside)) {
                hide();
            }
            return outside ? policy.consumeOutside : policy.consumeInside;
        }
    }
}
