/*
 * Stand-in for the parts of the Android host that Robolectric leaves to its caller: it runs the
 * services the app starts (each intent through the service's onHandleIntent, as an
 * IntentService's worker would), lets the main thread and background loaders finish, opens the
 * activities the app starts as they are started (keeping the intents meant for other apps), and
 * reads what a screen shows.
 */
package androidhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public final class Host {

    private static final long QUIET_MILLIS = 300;
    private static final long STEP_MILLIS = 10;

    private static final List<Activity> SCREENS = new ArrayList<Activity>();
    private static final List<Intent> OUTSIDE = new ArrayList<Intent>();
    private static Application current;

    private Host() {
    }

    /**
     * Runs the main thread and started services until nothing has happened for a while.
     */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MILLIS) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else {
                pause();
            }
        }
    }

    /**
     * Runs the main thread and started services until the condition holds; false after the time.
     */
    public static boolean until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (!step()) {
                pause();
            }
        }
        settle();
        return true;
    }

    private static boolean step() {
        forThisApplication();
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || loadersRunning();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(application()).getNextStartedService();
        if (service != null) {
            runService(service);
            busy = true;
        }
        return openStartedActivities() || busy;
    }

    /**
     * Whether the support library's loaders have work on their background threads.
     */
    private static boolean loadersRunning() {
        try {
            Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
            return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the activity's options menu and selects the item, as a tap on it does.
     */
    public static void selectMenuItem(Activity activity, int itemId) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            throw new IllegalStateException("No menu item " + activity.getResources().getResourceEntryName(itemId));
        }
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        settle();
    }

    /**
     * Taps the shown view whose text, or description where it shows an icon, is this; within a
     * list row that does not take the tap itself, the tap picks the row.
     */
    public static void tap(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalStateException("Nothing shows " + text + " on " + activity.getClass().getName());
        }
        for (View row = view; !view.hasOnClickListeners() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        view.performClick();
        settle();
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())
                || view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pause() {
        try {
            Thread.sleep(STEP_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().get();
            // An activity a service starts comes up while the service works on, as on a device.
            Field base = ContextWrapper.class.getDeclaredField("mBase");
            base.setAccessible(true);
            base.set(service, new ContextWrapper((Context) base.get(service)) {
                @Override
                public void startActivity(Intent activity) {
                    super.startActivity(activity);
                    openStartedActivities();
                }
            });
            if (service instanceof IntentService) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            service.onDestroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot run " + intent, e);
        }
    }

    /**
     * Opens each activity the app has started that is its own; keeps the others' intents.
     */
    @SuppressWarnings("unchecked")
    private static boolean openStartedActivities() {
        boolean opened = false;
        for (Intent intent = shadowOf(application()).getNextStartedActivity(); intent != null; intent = shadowOf(application()).getNextStartedActivity()) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                component = intent.resolveActivity(application().getPackageManager());
            }
            if (component == null || !component.getPackageName().equals(application().getPackageName())) {
                OUTSIDE.add(intent);
                continue;
            }
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
                SCREENS.add(Robolectric.buildActivity(type, intent).setup().get());
                opened = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return opened;
    }

    /**
     * Starts the launcher activity and returns the screen in front once all has settled.
     */
    public static Activity launch() {
        application().startActivity(application().getPackageManager().getLaunchIntentForPackage(application().getPackageName()));
        settle();
        return front();
    }

    /**
     * The newest screen that has not finished, or null when all have.
     */
    public static Activity front() {
        forThisApplication();
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            if (!SCREENS.get(i).isFinishing()) {
                return SCREENS.get(i);
            }
        }
        return null;
    }

    /**
     * The intents of activities the app started in other apps, oldest first.
     */
    public static List<Intent> outsideIntents() {
        forThisApplication();
        return OUTSIDE;
    }

    private static void forThisApplication() {
        if (current != application()) {
            current = application();
            SCREENS.clear();
            OUTSIDE.clear();
        }
    }

    /**
     * The activity's class, then each text on the screen that is shown, by the id of its view.
     */
    public static String screen(Activity activity) {
        StringBuilder screen = new StringBuilder("== ").append(activity.getClass().getName());
        if (activity.isFinishing()) {
            screen.append(" (finished)");
        }
        screen.append('\n');
        appendTexts(activity.getWindow().getDecorView(), screen);
        return screen.toString();
    }

    private static void appendTexts(View view, StringBuilder screen) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            screen.append("  web page: ").append(((WebView) view).getUrl()).append('\n');
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (text.getTransformationMethod() instanceof PasswordTransformationMethod) {
                shown = shown.replaceAll(".", "•");
            }
            if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
                shown = "(" + text.getHint() + ")";
            }
            if (!shown.isEmpty()) {
                screen.append("  ").append(idName(view)).append(": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), screen);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "-";
        }
    }
}
