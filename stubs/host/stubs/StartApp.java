/*
 * The start command's host (see README): Robolectric stands in for the device. Starts the stubs
 * of the server and of YouTube, puts one Google account on the device (-Daccount=..., a new user by
 * default), launches the manifest's launcher activity, lets it settle and prints the texts the
 * screen shows.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(8089, Paths.get("stubs/server-data.json"));
        StubYouTube youTube = new StubYouTube(8090, Paths.get("stubs/youtube-data.json"));
        Application app = RuntimeEnvironment.getApplication();
        // What the device does at the app's start: its manifest's content providers are installed.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        // The account is added before the launcher activity is built, so it is already on the
        // device when the app first runs.
        shadowOf(AccountManager.get(app)).addAccount(new Account(System.getProperty("account", "new.user@gmail.com"), "com.google"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity is built with the launch intent, so getIntent in it returns that intent.
        // setup takes the activity through create, start and resume until it is visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The device's clock moves on as the host waits, so delayed work (Picasso's batches) runs.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The sleep gives threads outside the main looper, such as the stub servers' handlers,
            // real time to answer before the next step of looper time.
            Thread.sleep(50);
        }
        // The short class name is relative to the package, so an activity in it prints as .Name.
        System.out.println("=== " + launch.getComponent().getShortClassName() + " shows:");
        print(activity.getWindow().getDecorView());
        // Only the latest toast is printed; any earlier one is not.
        if (ShadowToast.getLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        server.stop();
        youTube.stop();
    }

    /**
     * Walks the view tree depth first and prints each TextView that has text, Buttons and
     * EditTexts included. A view that is not VISIBLE is skipped with all its children, so hidden
     * screens print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
