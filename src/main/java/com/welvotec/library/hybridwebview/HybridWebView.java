package com.welvotec.library.hybridwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welvotec.library.logging.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * A web view whose page carries native views: each {@link NativeView} is laid over the page
 * element named by its holder name and scrolls with the page. A small script is added to each
 * page; once the DOM has loaded it sizes the holders to their native views and reports where
 * they are.
 */
public class HybridWebView extends WebView {

    public interface DomDidLoadListener {
        void domDidLoadForHybridWebView(HybridWebView view);
    }

    private static final String BRIDGE_NAME = "HybridWebViewBridge";

    // Heights are CSS pixels; -1 leaves the holder as the page sized it. Frames come back as
    // [left, top, width] in page coordinates.
    private static final String BRIDGE_SCRIPT = "<script>"
            + "document.addEventListener('DOMContentLoaded', function() { " + BRIDGE_NAME + ".domDidLoad(); });"
            + "function hybridWebViewLayout(heights) { var frames = {};"
            + " for (var name in heights) {"
            + "  var holder = document.querySelector('[data-msd-native-view-holder-name=\"' + name + '\"]');"
            + "  if (!holder) { continue; }"
            + "  if (heights[name] >= 0) { holder.style.height = heights[name] + 'px'; }"
            + "  var r = holder.getBoundingClientRect();"
            + "  frames[name] = [r.left + window.scrollX, r.top + window.scrollY, r.width]; }"
            + " return JSON.stringify(frames); }"
            + "</script>";

    private final List<NativeView> nativeViews = new ArrayList<>();
    private DomDidLoadListener domDidLoadListener;
    private boolean domLoaded;

    public HybridWebView(Context context) {
        this(context, null);
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void setDomDidLoadListener(DomDidLoadListener domDidLoadListener) {
        this.domDidLoadListener = domDidLoadListener;
    }

    /**
     * Native views without a view are left out. Views added after the DOM has loaded are placed
     * at once.
     */
    public void addNativeViews(List<NativeView> views) {
        for (NativeView nativeView : views) {
            if (nativeView.getView() == null) {
                continue;
            }
            nativeViews.add(nativeView);
            addView(nativeView.getView(), new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
        }
        if (domLoaded) {
            layoutNativeViews();
        }
    }

    /**
     * A new page drops the native views of the previous one.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        domLoaded = false;
        for (NativeView nativeView : nativeViews) {
            removeView(nativeView.getView());
        }
        nativeViews.clear();
        super.loadDataWithBaseURL(baseUrl, data + BRIDGE_SCRIPT, mimeType, encoding, historyUrl);
    }

    private void layoutNativeViews() {
        final float density = getResources().getDisplayMetrics().density;
        JSONObject heights = new JSONObject();
        try {
            for (NativeView nativeView : nativeViews) {
                int height = -1;
                if (nativeView.getLayoutOptions() == NativeView.NativeViewLayoutOptions.UseNativeViewSize) {
                    nativeView.getView().measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.round(nativeView.getView().getMeasuredHeight() / density);
                }
                heights.put(nativeView.getHolderName(), height);
            }
        } catch (JSONException e) {
            Log.exception(e, "Unable to pass the native view sizes to the page");
            return;
        }

        evaluateJavascript("hybridWebViewLayout(" + heights + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                placeNativeViews(value, density);
            }
        });
    }

    private void placeNativeViews(String scriptResult, float density) {
        try {
            // The script returns a JSON string, which the web view encodes once more.
            JSONObject frames = new JSONObject((String) new JSONTokener(scriptResult).nextValue());
            for (NativeView nativeView : nativeViews) {
                JSONArray frame = frames.optJSONArray(nativeView.getHolderName());
                if (frame == null) {
                    Log.d("No holder element in the page for native view %s", nativeView.getHolderName());
                    continue;
                }
                nativeView.getView().setLayoutParams(new AbsoluteLayout.LayoutParams(
                        Math.round((float) frame.getDouble(2) * density),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Math.round((float) frame.getDouble(0) * density),
                        Math.round((float) frame.getDouble(1) * density)));
            }
        } catch (JSONException | ClassCastException e) {
            Log.exception(e, "Unable to read the holder positions from the page: %s", scriptResult);
        }
    }

    private class Bridge {
        @JavascriptInterface
        public void domDidLoad() {
            // Called on the web view's JavaScript thread.
            post(new Runnable() {
                @Override
                public void run() {
                    domLoaded = true;
                    layoutNativeViews();
                    if (domDidLoadListener != null) {
                        domDidLoadListener.domDidLoadForHybridWebView(HybridWebView.this);
                    }
                }
            });
        }
    }
}
