/*
 * Start of the app on the Android host stand-in (Robolectric): the Application from the manifest,
 * then the launcher activity, and the screens it goes on to open. It prints each screen, then
 * carries out the steps given in -Dsteps, separated by ';', printing the screen after each:
 *   type <view id> <text>    click <view id>    menu <menu item id>    back
 * With -Daccounts=<file> it first starts the TfL site stand-in on those accounts.
 */
package androidhost;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tfl.OysterSite;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private final List<Activity> screens = new ArrayList<Activity>();

    @Test
    public void run() throws Exception {
        String accounts = System.getProperty("accounts");
        OysterSite site = accounts == null ? null : OysterSite.start(new File(accounts), 443);
        try {
            show(Host.launch());
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    System.out.println("> " + step.trim());
                    show(carryOut(step.trim().split("\\s+", 3)));
                }
            }
        } finally {
            if (site != null) {
                site.stop();
            }
        }
    }

    private Activity carryOut(String[] step) {
        Activity screen = front();
        if (step[0].equals("type")) {
            ((TextView) view(screen, step[1])).setText(step.length > 2 ? step[2] : "");
        } else if (step[0].equals("click")) {
            view(screen, step[1]).performClick();
        } else if (step[0].equals("menu")) {
            Host.selectMenuItem(screen, id(screen, step[1]));
        } else if (step[0].equals("back")) {
            screen.onBackPressed();
        } else {
            throw new IllegalArgumentException("Unknown step " + step[0]);
        }
        Host.settle();
        return Host.follow(screen);
    }

    private void show(Activity activity) {
        if (!screens.contains(activity)) {
            screens.add(activity);
        }
        System.out.println(front() == null ? "== no screen: the app has closed\n" : Host.screen(front()));
    }

    private Activity front() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).isFinishing()) {
                screens.remove(i);
            }
        }
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    private static View view(Activity screen, String idName) {
        View view = screen.findViewById(id(screen, idName));
        if (view == null) {
            throw new IllegalArgumentException("No view " + idName + " on " + screen.getClass().getName());
        }
        return view;
    }

    private static int id(Activity screen, String idName) {
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        return id != 0 ? id : screen.getResources().getIdentifier(idName, "id", "android");
    }
}
