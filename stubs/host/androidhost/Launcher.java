/*
 * Start of the app on the Android host stand-in (Robolectric): the Application from the manifest,
 * then the launcher activity, and the screens it goes on to open. It prints each screen, then
 * carries out the steps given in -Dsteps, separated by ';', printing the screen after each:
 *   type <view id> <text>    click <view id>    tap <shown text>    menu <menu item id>    back
 * With -Daccounts=<file> it first starts the TfL site stand-in on those accounts.
 */
package androidhost;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tfl.OysterSite;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        String accounts = System.getProperty("accounts");
        OysterSite site = accounts == null ? null : OysterSite.start(new File(accounts), 443);
        try {
            Host.launch();
            show();
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    System.out.println("> " + step.trim());
                    carryOut(step.trim().split("\\s+", 3));
                    show();
                }
            }
        } finally {
            if (site != null) {
                site.stop();
            }
        }
    }

    private static void carryOut(String[] step) {
        Activity screen = Host.front();
        if (step[0].equals("type")) {
            ((TextView) view(screen, step[1])).setText(step.length > 2 ? step[2] : "");
        } else if (step[0].equals("click")) {
            view(screen, step[1]).performClick();
        } else if (step[0].equals("tap")) {
            Host.tap(screen, step.length > 2 ? step[1] + " " + step[2] : step[1]);
        } else if (step[0].equals("menu")) {
            Host.selectMenuItem(screen, id(screen, step[1]));
        } else if (step[0].equals("back")) {
            screen.onBackPressed();
        } else {
            throw new IllegalArgumentException("Unknown step " + step[0]);
        }
        Host.settle();
    }

    private static void show() {
        for (Intent intent : Host.outsideIntents()) {
            System.out.println("== another app opened: " + intent);
        }
        Host.outsideIntents().clear();
        System.out.println(Host.front() == null ? "== no screen: the app has closed\n" : Host.screen(Host.front()));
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
