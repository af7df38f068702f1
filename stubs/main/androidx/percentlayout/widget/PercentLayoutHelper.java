/*
 * Stand-in for androidx.percentlayout (not served here): sizes a layout's children by percent
 * of the parent's size, with an optional aspect ratio (width / height) for the unset side.
 * Only the members the app calls; written from those callers.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solvalor.barcelona.R;

/**
 * Rewrites each percent child's width and height from the parent's measure spec minus padding
 * before measuring, saving the old values in that child's info, and writes them back after layout;
 * unlike androidx, it handles no percent margins and has no measured-state-too-small check.
 */
public class PercentLayoutHelper {

    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /** Reads the layout_*Percent and layout_aspectRatio attributes; a missing one stays -1. */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        // Unlike androidx, which returns null when none of these attributes is set, this always
        // returns an info, with -1 for each missing value, so every child inflated from XML gets
        // one.
        final PercentLayoutInfo info = new PercentLayoutInfo();
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        info.widthPercent = array.getFraction(R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
        info.heightPercent = array.getFraction(R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
        info.aspectRatio = array.getFraction(R.styleable.PercentLayout_Layout_layout_aspectRatio, 1, 1, -1f);
        array.recycle();
        return info;
    }

    /** Called before the host measures: replaces each child's size by the percent values. */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        final int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        final boolean heightKnown = View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < host.getChildCount(); i++) {
            final ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                final PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.fillLayoutParams(params, widthHint, heightKnown ? heightHint : -1);
                }
            }
        }
    }

    /** Called after layout, so the next measure starts from the values the layout asked for. */
    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            final ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                final PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restoreLayoutParams(params);
                }
            }
        }
    }

    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float aspectRatio = -1f;

        private boolean saved;
        private int width, height;

        void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            restoreLayoutParams(params);
            saved = true;
            width = params.width;
            height = params.height;
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0 && heightHint >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
            if (aspectRatio > 0) {
                // A side left at 0 follows the other side through the ratio.
                final int knownWidth = params.width == ViewGroup.LayoutParams.MATCH_PARENT ? widthHint : params.width;
                final int knownHeight = params.height == ViewGroup.LayoutParams.MATCH_PARENT ? heightHint : params.height;
                if (params.height == 0 && knownWidth > 0) {
                    params.width = knownWidth;
                    params.height = Math.round(knownWidth / aspectRatio);
                } else if (params.width == 0 && knownHeight > 0) {
                    params.width = Math.round(knownHeight * aspectRatio);
                }
            }
        }

        void restoreLayoutParams(ViewGroup.LayoutParams params) {
            if (!saved) {
                return;
            }
            saved = false;
            params.width = width;
            params.height = height;
        }
    }
}
