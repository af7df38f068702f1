package com.welvotec.library.hybridwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A WebView that lays native views over holder elements of its page. Each holder is an element
 * with a data-msd-native-view-holder-name attribute; a script appended to the loaded page reports
 * the holders' boxes through a JavaScript bridge, the native views are placed on them, and with
 * {@link NativeView.NativeViewLayoutOptions#UseNativeViewSize} each holder is given its view's
 * height, so the text flows around the native views.
 */
public class HybridWebView extends WebView {

    /**
     * The holder script reaches the bridge as window.<this name>, so the script and the interface
     * always use the same name.
     */
    public static final String JAVASCRIPT_BRIDGE_NAME = "msdHybridWebView";

    /**
     * report() sends every holder's box with the scroll offset added, making it page coordinates.
     * msdSetHolderHeights sets the heights it is given and reports again. The first report runs on
     * DOMContentLoaded, or at once if parsing is already done, and further reports follow on load
     * and resize.
     */
    private static final String HOLDER_SCRIPT = "<script>(function(){"
            + "var bridge=window." + JAVASCRIPT_BRIDGE_NAME + ";"
            + "function report(){var out=[],hs=document.querySelectorAll('[data-msd-native-view-holder-name]');"
            + "for(var i=0;i<hs.length;i++){var r=hs[i].getBoundingClientRect();"
            + "out.push({name:hs[i].getAttribute('data-msd-native-view-holder-name'),left:r.left+window.scrollX,"
            + "top:r.top+window.scrollY,width:r.width,height:r.height});}"
            + "bridge.layoutHolders(JSON.stringify(out));}"
            + "window.msdSetHolderHeights=function(hs){for(var n in hs){"
            + "var e=document.querySelector('[data-msd-native-view-holder-name=\"'+n+'\"]');if(e){e.style.height=hs[n]+'px';}}report();};"
            + "function loaded(){report();bridge.domDidLoad();}"
            + "if(document.readyState==='loading'){document.addEventListener('DOMContentLoaded',loaded);}else{loaded();}"
            + "window.addEventListener('load',report);window.addEventListener('resize',report);"
            + "})();</script>";

    public interface DomDidLoadListener {
        void domDidLoadForHybridWebView(HybridWebView hybridWebView);
    }

    /**
     * Keyed by holder name. A view added under a name already present replaces that entry.
     */
    private final Map<String, NativeView> nativeViews = new LinkedHashMap<>();
    private DomDidLoadListener domDidLoadListener;

    public HybridWebView(Context context) {
        super(context);
        initialize();
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // The holder script, and with it all placement, needs JavaScript.
        getSettings().setJavaScriptEnabled(true);
        // Added before any page loads, so the first page's script already finds the bridge.
        addJavascriptInterface(new JavascriptBridge(), JAVASCRIPT_BRIDGE_NAME);
    }

    public void setDomDidLoadListener(DomDidLoadListener domDidLoadListener) {
        this.domDidLoadListener = domDidLoadListener;
    }

    /**
     * A new page drops the native views of the previous one; the holder script goes at the end of
     * the page, so it runs once the holders exist.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Views of the previous page are detached before the map is cleared, since afterwards
        // nothing refers to them.
        for (NativeView nativeView : nativeViews.values()) {
            if (nativeView.getView() != null) {
                removeView(nativeView.getView());
            }
        }
        nativeViews.clear();
        // Only pages loaded through this method get the holder script appended.
        super.loadDataWithBaseURL(baseUrl, data + HOLDER_SCRIPT, mimeType, encoding, historyUrl);
    }

    /**
     * Adds the views, hidden until the page reports where their holders are.
     */
    public void addNativeViews(List<NativeView> views) {
        for (NativeView nativeView : views) {
            nativeViews.put(nativeView.getHolderName(), nativeView);
            final ViewGroup view = nativeView.getView();
            // Skipping views that already have a parent avoids the exception addView throws for a
            // child that has one.
            if (view != null && view.getParent() == null) {
                // Kept invisible at 0,0 until the first report places it.
                view.setVisibility(View.INVISIBLE);
                addView(view, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
            }
        }
    }

    /**
     * Places each native view on its holder (CSS pixels to device pixels) and returns the holder
     * heights, in CSS pixels, that must change to fit the views.
     */
    private JSONObject placeNativeViews(JSONArray holders) throws JSONException {
        // CSS pixels times density gives device pixels. For example, a holder 320 wide at density
        // 2.0 gives a view 640 wide.
        final float density = getResources().getDisplayMetrics().density;
        final JSONObject heights = new JSONObject();
        for (int i = 0; i < holders.length(); i++) {
            final JSONObject holder = holders.getJSONObject(i);
            final NativeView nativeView = nativeViews.get(holder.getString("name"));
            // Holders without a registered view are skipped, so the page keeps their own heights.
            if (nativeView == null || nativeView.getView() == null) {
                continue;
            }
            final ViewGroup view = nativeView.getView();
            final int width = Math.round((float) holder.getDouble("width") * density);
            int height = Math.round((float) holder.getDouble("height") * density);
            if (nativeView.getLayoutOptions() == NativeView.NativeViewLayoutOptions.UseNativeViewSize) {
                // The width is fixed to the holder's and the height is left unbounded, so the view
                // measures its natural height at that width.
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // Within a pixel counts as fitting, so the page and this side settle.
                if (Math.abs(view.getMeasuredHeight() - height) > 1) {
                    // Converted back to CSS pixels. For example, a measured height of 300 at
                    // density 2.0 asks for 150.0. The page then reports again, and the tolerance
                    // above ends the exchange.
                    heights.put(nativeView.getHolderName(), view.getMeasuredHeight() / density);
                }
                // The view takes its own measured height even before the holder has been resized
                // to match.
                height = view.getMeasuredHeight();
            }
            // Left and top are page coordinates, because the script added the scroll offset.
            view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height,
                    Math.round((float) holder.getDouble("left") * density), Math.round((float) holder.getDouble("top") * density)));
            view.setVisibility(View.VISIBLE);
        }
        return heights;
    }

    /**
     * The page script's calls; they arrive off the main thread and are handed to it.
     */
    public class JavascriptBridge {

        @JavascriptInterface
        public void layoutHolders(final String holdersJson) {
            // The bridge is called off the main thread, and views may only be touched on the main
            // thread.
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject heights = placeNativeViews(new JSONArray(holdersJson));
                        if (heights.length() > 0) {
                            // The JSON object text becomes the script argument, for example
                            // msdSetHolderHeights({"ad1":150}). The page then reports again, which
                            // comes back through layoutHolders.
                            evaluateJavascript(String.format(Locale.US, "msdSetHolderHeights(%s);", heights), null);
                        }
                    } catch (JSONException e) {
                        // A report that cannot be parsed is thrown on the main thread, not
                        // ignored.
                        throw new IllegalArgumentException("Unreadable holder list: " + holdersJson, e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void domDidLoad() {
            post(new Runnable() {
                @Override
                public void run() {
                    // The script calls domDidLoad once per loaded page. Set the listener before
                    // loading to hear the first one.
                    if (domDidLoadListener != null) {
                        domDidLoadListener.domDidLoadForHybridWebView(HybridWebView.this);
                    }
                }
            });
        }
    }
}
