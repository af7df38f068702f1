/*
 * Start program of the older app (com.bradania): starts its feed server stand-in, launches
 * BradaNia under Robolectric, runs it until the splash is gone and the main story list has
 * loaded, prints the screen's visible text and writes target/bradania.png.
 * Run: mvn -q -B test -Dtest=host.StartBradaNia -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bradania.BradaNia;
import com.bradania.controller.NPApplicationController;
import com.bradania.view.NpViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBradaNia {

    @Test
    public void start() throws Throwable {
        BradaniaServer server = BradaniaServer.start();
        try {
            ActivityController<BradaNia> controller = Robolectric.buildActivity(BradaNia.class).setup();
            BradaNia act = controller.get();
            NpViewManager viewMan = NpViewManager.getInstance();
            // The sponsor splash stays up for its time on the app's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            BradaniaHost.idleUntil(() -> !NPApplicationController.getInstance().isCurrentlyLoadingFeed()
                    && viewMan.getMainListView().getCount() > 0);
            // The rows on screen fetch their thumbnails, then redraw.
            BradaniaHost.layout(act);
            BradaniaHost.idleUntil(() -> NPApplicationController.getThumbnailCache().size() >= 4);
            BradaniaHost.layout(act);
            System.out.println(BradaniaHost.visibleText(act.getWindow().getDecorView()));
            BradaniaHost.screenshot(act, new File("target/bradania.png"));
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
