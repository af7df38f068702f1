package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.MainActivity;
import com.solvalor.barcelona.propertyManager.StringRef;
import com.solvalor.barcelona.requests.APIManager;
import com.solvalor.barcelona.requests.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the current app in its host: the stand-in API server, then MainActivity under
 * BarcelonaApplication; once the news feed has loaded it prints the screen's visible text and
 * writes target/barcelona.png.
 * Run: mvn -q -B test -Dtest=host.StartBarcelona -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartBarcelona {

    @Test
    public void start() throws Exception {
        String apiKey = StringRef.API_PRODUCTION_KEY.get();
        ApiServer server = new ApiServer(apiKey).start();
        try {
            APIManager.INSTANCE.setHost(new Host(server.getBaseUrl(), apiKey));

            final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MainLooper.idleUntil(() -> {
                RecyclerView stories = activity.findViewById(R.id.storyListView);
                return stories != null && stories.getChildCount() > 0;
            });
            // Let the images arrive and the list lay out.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            appendVisibleText(root, text);
            System.out.print(text);

            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/barcelona.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void appendVisibleText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendVisibleText(group.getChildAt(i), text);
            }
        }
    }
}
