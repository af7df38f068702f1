/*
 * Static helpers shared across the app. They adapt Guava functions into executor-backed
 * asynchronous functions and provide small `Optional` and `Map` helpers. They also tint and shape
 * Android views, convert between dp and pixels, read streams, pull identifiers out of URLs, and
 * dispatch work to the main thread. Several helpers read shared singletons: the application object
 * for resources and the main-thread executor, and `PropertyManager` and `StringRef` for configured
 * colors and strings.
 */
package com.solvalor.barcelona.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.BuildConfig;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.persistence.model.Category;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.MediaContentElement;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.PropertyManager;
import com.solvalor.barcelona.propertyManager.StringRef;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;

public class Util {
    /**
     * Each `apply` submits `function.apply(input)` to the executor and returns its future at once.
     * The future completes with the value or fails with whatever the function threw. `AsyncChain`
     * and `transformFutureAsync` build on this.
     */
    public static <InputType, ReturnType> AsyncFunction<InputType, ReturnType> makeFunctionAsync(final Function<InputType, ReturnType> function, final ListeningExecutorService onExecutorService)
    {
        return new AsyncFunction<InputType, ReturnType>() {
            @Override
            public ListenableFuture<ReturnType> apply(final InputType input) throws Exception {
                return onExecutorService.submit(new Callable<ReturnType>() {
                    @Override
                    public ReturnType call() throws Exception {
                        return function.apply(input);
                    }
                });
            }
        };
    }

    // Applies transformation on the executor service
    public static <InputType, ReturnType> ListenableFuture<ReturnType> transformFutureAsync(ListenableFuture<InputType> input, Function<InputType, ReturnType> transform, ListeningExecutorService executor)
    {
        return Futures.transformAsync(input, makeFunctionAsync(transform, executor));
    }

    /**
     * Meant to be paired with `unwrapOptionalFunction` in a filter-then-transform pipeline, so
     * that `get()` only ever sees present values.
     */
    public static <InputType> Predicate<Optional<InputType>> skipMissingFilter()
    {
        return new Predicate<Optional<InputType>>() {
            @Override
            public boolean apply(@Nullable Optional<InputType> input) {
                return input.isPresent();
            }
        };
    }

    public static <InputType> Function<Optional<InputType>, InputType> unwrapOptionalFunction()
    {
        return new Function<Optional<InputType>, InputType>() {
            @Nullable
            @Override
            public InputType apply(Optional<InputType> input) {
                // Calling `get()` on an absent `Optional` throws `IllegalStateException`, so
                // absent values must be filtered out first.
                return input.get();
            }
        };
    }

    public static int dpFromPixels(int pixels) {
        float scale = BarcelonaApplication.getApplication().getResources().getDisplayMetrics().density;
        // The cast truncates. For example, 25 px at density 2.0 gives 12.5, which becomes 12.
        return (int) (pixels / scale);
    }

    public static int pixelsFromDp(int dp)
    {
        // `applyDimension` multiplies by the density, and the cast truncates. For example, 10 dp
        // at density 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BarcelonaApplication.getApplication().getResources().getDisplayMetrics());
    }

    public static void setMenuItemTint(@NonNull MenuItem menuItem, @ColorInt int tintColor) {
        Drawable icon = menuItem.getIcon();
        // Items without an icon are left untouched.
        if (icon != null) {
            // `mutate()` gives this icon its own state, so the filter does not spread to other
            // users of the same resource. `SRC_IN` keeps the icon's shape and replaces its color.
            icon.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            menuItem.setIcon(icon);
        }
    }

    public static Drawable setDrawableTint(@NonNull Drawable drawable, @ColorInt int tintColor) {
        drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static void tintMenuIcons(@NonNull final Menu menu) {
        // The color is looked up once and applied to every item in menu order.
        @ColorInt int tintColor = PropertyManager.sharedInstance().lookUpKey(ColorRef.NAVIGATION_BAR_TINT);
        for (int index = 0; index < menu.size(); index++) {
            setMenuItemTint(menu.getItem(index), tintColor);
        }
    }

    public static void makeButtonRound(@NonNull Button button, int cornerRadius, @ColorInt int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The radius is in pixels, so callers holding dp should convert with `pixelsFromDp` first.
        shape.setCornerRadius(cornerRadius);
        shape.setColor(color);
        button.setBackground(shape);
    }

    public static void tintToolbarBackButton(ActionBar actionBar, Context context)
    {
        Drawable upArrow;

        // Picks a different back-arrow resource on releases before Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            upArrow = ContextCompat.getDrawable(context, R.drawable.abc_ic_ab_back_material);
        } else {
            upArrow = ContextCompat.getDrawable(context, R.drawable.ic_menu_back);
        }

        // When the drawable cannot be loaded, the current up indicator stays as it is.
        if(upArrow != null) {
            // Wrapping lets `DrawableCompat.setTint` work on older API levels, and `mutate()`
            // keeps the tint off the shared resource.
            upArrow = DrawableCompat.wrap(upArrow);
            DrawableCompat.setTint(upArrow.mutate(), PropertyManager.sharedInstance().lookUpKey(ColorRef.NAVIGATION_BAR_TINT));
            actionBar.setHomeAsUpIndicator(upArrow);
        }
    }

    public static Point getDisplaySize()
    {
        WindowManager wm = (WindowManager) BarcelonaApplication.getApplication().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Fills the point with the default display's width and height in pixels.
        display.getSize(size);
        return size;
    }

    public static String capFirstLetterOfEachWordInString(String inputString )
    {
        // Everything is lowercased first, so only word starts end up upper case. For example,
        // "hELLO wORLD" becomes "Hello World".
        char[] chars = inputString.toLowerCase().toCharArray();
        boolean found = false;
        for (int i=0; i<chars.length; i++) {
            // `found` stays true until whitespace, so punctuation does not start a new word. For
            // example, "x-ray" becomes "X-ray".
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) ) {
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    public static @ColorInt int getCategoryBackgroundColorForContent(Content content)
    {
        ImmutableList<ColorRef> categoryBackgroundColors = ColorRef.getCategoryBackgroundColors();
        // Asks for the main category's canonical background color name. Every branch below ends
        // with a color, falling back to `SECTION_BACKGROUND_DEFAULT`.
        Optional<String> backgroundColorName = Category.getCanonicalizedBackgroundColorName(content.getMainCategory(), 0);

        if (backgroundColorName.isPresent()) {

            // Find the matching category
            ColorRef matchingColor = null;

            for (ColorRef categoryRef : categoryBackgroundColors) {
                // The comparison ignores case, and the first matching color reference is used.
                if (categoryRef.getKey().equalsIgnoreCase(backgroundColorName.get())) {
                    matchingColor = categoryRef;
                    break;
                }
            }

            if (matchingColor != null) {
                try {
                    // `get()` can throw `IllegalArgumentException` when the matched key has no
                    // configured value. That case is logged and falls back to the default.
                    return matchingColor.get();
                } catch (IllegalArgumentException e) {
                    Log.exception(e, "Category: %s is missing from this target's CategoryLabelColors.plist for content: %s", backgroundColorName.get(), content);
                    return ColorRef.SECTION_BACKGROUND_DEFAULT.get();
                }
            } else {
                Log.exception(new IllegalArgumentException(), "No categories in the target's CategoryLabelColors.plist matched category: %s for content item: %s", backgroundColorName.get(), content);
                return ColorRef.SECTION_BACKGROUND_DEFAULT.get();
            }

        } else {
            Log.exception(new IllegalArgumentException(), "No category can be determined for following piece of content: %s", content);
            return ColorRef.SECTION_BACKGROUND_DEFAULT.get();
        }
    }

    public static String getDebugObjectId(Object object)
    {
        // Keeps the last four digits of the identity hash, as a short label for telling objects
        // apart in logs.
        String idString = Integer.toString(System.identityHashCode(object));
        return idString.substring(idString.length() - 4);
    }

    public static StateListDrawable getStateListDrawableForBackground(@ColorInt int pressedColor, @ColorInt int defaultColor)
    {
        StateListDrawable drawable = new StateListDrawable();
        // `StateListDrawable` uses the first state set that matches. The empty set matches every
        // state, so it must be added last, or it would hide the pressed color.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[] {}, new ColorDrawable(defaultColor));
        return drawable;
    }

    public static String getAppVersion()
    {
        // Produces the configured property name, a space, and the build's version name.
        return String.format(Locale.CANADA, "%s %s", StringRef.PROPERTY_NAME.get(), BuildConfig.VERSION_NAME);
    }

    public static String readAsset(final Context appContext, final String assetName, final String encoding) throws IOException
    {
        return readInputStream(appContext.getAssets().open(assetName), encoding);
    }

    public static String readRawResource(final Context appContext, int resourceId, final String encoding) throws IOException
    {
        return readInputStream(appContext.getResources().openRawResource(resourceId), encoding);
    }

    public static String readInputStream(InputStream inputStream, String encoding) throws IOException
    {
        // Closing the reader also closes the stream. A failure while closing is only logged, so
        // the read's result or exception is what reaches the caller.
        InputStreamReader reader = new InputStreamReader(inputStream, encoding);

        try {
            return CharStreams.toString(reader);
        } finally {
            try {
                reader.close();
            } catch(Throwable th) {
                Log.exception(th, "Ignored exception while closing input stream");
            }
        }
    }

    public static Optional<String> getWCMIdForUrl(HttpUrl storyURL)
    {
        List<String> pathComponents = storyURL.pathSegments();
        if (pathComponents.contains("wcm")) {
            try {
                // Returns the segment right after the first "wcm". For example, segments [news,
                // wcm, a1] give "a1". If "wcm" is the last segment, the lookup throws and the
                // method returns absent.
                return Optional.of(pathComponents.get(pathComponents.indexOf("wcm") + 1));
            } catch (IndexOutOfBoundsException e) {
                Log.exception(e, "A story url containing a WCM id was in an unexpected format: %s", storyURL.toString());
                return Optional.absent();
            }
        }
        return Optional.absent();

    }

    public static <T extends MediaContentElement> ImmutableList<T> getContentOfType(ImmutableList<MediaContentElement> allContent, Class<T> type)
    {
        // `filter(Class)` keeps instances of the type, including subclasses, in their original
        // order.
        return FluentIterable.from(allContent).filter(type).toList();
    }

    public static Optional<String> getDeeplinkStoryUrl(String url) {
        HttpUrl parsedURL = HttpUrl.parse(url);

        // `HttpUrl.parse` returns null for input it cannot parse.
        if(parsedURL == null)
            return Optional.absent();

        // Only URLs on this one host are examined. Every other host yields absent.
        if (parsedURL.host().equals("api.newsfeed.example")) {

            List<String> components = parsedURL.pathSegments();
            // Requires a "url" segment that is not the last one. Only its first occurrence is
            // used.
            if(components.indexOf("url") != -1 && components.indexOf("url") < components.size() - 1){
                int startingComponent = components.indexOf("url") + 1;
                String urlEquivalent = "";
                for (int index = startingComponent; index < components.size(); index++) {
                    urlEquivalent += components.get(index) + "/";
                }

                //Remove trailing /
                urlEquivalent = urlEquivalent.substring(0, urlEquivalent.length() - 1);
                return Optional.of(urlEquivalent);
            } else {
                return Optional.absent();
            }
        }

        return Optional.absent();
    }

    public static boolean paperIsTabloid()
    {
        return StringRef.PAPER_TYPE.get().equals(StringRef.PAPER_TYPE_TABLOID);
    }

    public static boolean paperIsPost()
    {
        return StringRef.PAPER_TYPE.get().equals(StringRef.PAPER_TYPE_POST);
    }

    public static boolean paperIsBroadsheet()
    {
        return StringRef.PAPER_TYPE.get().equals(StringRef.PAPER_TYPE_BROADSHEET);
    }

    public static <ReturnType> ListenableFuture<ReturnType> callOnMainThread(Callable<ReturnType> callable)
    {
        // If we're already on main thread just invoke the callable synchronously
        if (Looper.getMainLooper() == Looper.myLooper()) {

            try {
                return Futures.immediateFuture(callable.call());
            } catch (Throwable e) {
                // Exceptions from the inline call are delivered as a failed future, matching the
                // executor path.
                return Futures.immediateFailedFuture(e);
            }
        }

        // From any other thread the callable is queued, and the future completes once the main
        // thread runs it.
        return BarcelonaApplication.getApplication().getMainThreadExecutor().submit(callable);
    }

    public static <T> Function<Throwable, T> throwInputFunction()
    {
        return new Function<Throwable, T>() {
            @Nullable
            @Override
            public T apply(@Nullable Throwable input) {

                // This function never returns. Runtime exceptions are rethrown as they are, and
                // anything else is wrapped, so it can be used as a catching fallback that keeps a
                // failure from being swallowed.
                if (input instanceof RuntimeException) {
                    throw (RuntimeException) input;
                }

                throw new RuntimeException(input);
            }
        };
    }

    // Returns the value for the key, throwing if the map does not contain the key
    public static <K, V> V mapGetOrThrow(Map<K, V> map, K key)
    {
        // `containsKey` separates a missing key from a key mapped to null. A null value is
        // returned rather than thrown.
        if (!map.containsKey(key)) {
            throw new IllegalArgumentException("Requested a missing key from map: " + key);
        } else {
             return map.get(key);
        }
    }

    public static <T> Function<T, Optional<T>> fromNullableFunction() {
        return new Function<T, Optional<T>>() {
            @Nullable
            @Override
            public Optional<T> apply(@Nullable T input) {
                return Optional.fromNullable(input);
            }
        };
    }

    public static Function<String, String> stringAppendFunction(final String stringToAppend)
    {
        return new Function<String, String>() {
            @Nullable
            @Override
            public String apply(@Nullable String input) {
                // A null input becomes the text "null" followed by the suffix, through string
                // concatenation.
                return input + stringToAppend;
            }
        };
    }

    public static String getPackageName(Context context)
    {
        try {
            // `NameNotFoundException` is logged and rethrown as unchecked, so callers always get a
            // name or an exception.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.exception(e, "Couldn't get package name");
            throw new RuntimeException(e);
        }
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Returns true only when the lookup succeeds. A missing package shows up as the caught
            // exception.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Runnable chainRunnables(final List<Runnable> runnableChain)
    {
        return new Runnable() {
            @Override
            public void run() {
                // Runs the list in order on the calling thread each time it is invoked. An
                // exception stops the remaining runnables.
                for (Runnable runnable : runnableChain) {
                    runnable.run();
                }
            }
        };
    }


}
