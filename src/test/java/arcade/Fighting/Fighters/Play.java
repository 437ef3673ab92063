/*
 * Runs the app's activity under Robolectric from a list of steps and prints a text transcript of
 * what appears. play() builds the activity, then tries each step first as a method through call()
 * and then as a label through press(). report() runs after the launch and after every step. It
 * lets background work finish, then prints only what is new since its last run. The counters below
 * keep its place in Robolectric's growing lists of dialogs, toasts and log entries.
 */
package arcade.Fighting.Fighters;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the Unity engine's part, and no more. It creates the activity as Android does, then
 * takes the steps in -Dsteps (comma-separated). A step that names a public method of the activity calls
 * it, as Unity's AndroidJavaObject.Call does (0 for an int argument); any other step presses the button
 * or list item of that label on the dialog showing. After each step it prints what the player sees.
 * ./play starts the cross-promotion server stand-in and runs it; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    UnityPlayerActivity activity;
    /**
     * How many dialogs, toasts and Unity log entries have already been printed; report() starts
     * after them, so nothing prints twice.
     */
    int dialogs, toasts, sent;
    /**
     * Finishing state at the last report, so the finish prints only once.
     */
    boolean finishing;

    @Test
    public void play() throws Exception {
        System.out.println("> (launch)");
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        report();
        // Without -Dsteps the split gives one empty string, which is skipped, so only the launch
        // is reported.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isBlank()) continue;
            System.out.println("> " + step);
            // A step that matches a method is never tried as a label.
            if (!call(step) && !press(step)) System.out.println("  no entry point or button: " + step);
            report();
        }
    }

    boolean call(String step) throws Exception {
        // Only methods declared on the activity class itself are searched. setAccessible lets
        // non-public ones be called too, and the first same-named match found wins.
        for (Method method : UnityPlayerActivity.class.getDeclaredMethods()) {
            List<Class<?>> parameters = Arrays.asList(method.getParameterTypes());
            if (method.getName().equals(step) && (parameters.isEmpty() || parameters.equals(List.of(int.class)))) {
                method.setAccessible(true);
                method.invoke(activity, parameters.isEmpty() ? new Object[0] : new Object[] {0});
                return true;
            }
        }
        return false;
    }

    boolean press(String label) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Starts from the newest dialog; the return below means only the topmost dialog still
        // showing is ever tried.
        for (int d = shown.size() - 1; d >= 0; d--) {
            if (!shown.get(d).isShowing()) continue;
            if (shown.get(d) instanceof AlertDialog) {
                CharSequence[] items = items((AlertDialog) shown.get(d));
                for (int i = 0; items != null && i < items.length; i++) {
                    if (label.contentEquals(items[i])) {
                        shadowOf((AlertDialog) shown.get(d)).clickOnItem(i);
                        return true;
                    }
                }
            }
            // For something other than a list item, or a dialog that is not an AlertDialog such as
            // an ad, this looks for a clickable TextView with the label. That finds dialog buttons
            // and the ad's own text.
            View view = find(shown.get(d).getWindow().getDecorView(), label);
            return view != null && view.performClick();
        }
        return false;
    }

    static CharSequence[] items(AlertDialog dialog) {
        // A dialog built without items has no ListView, and null then means no items.
        return dialog.getListView() == null ? null : shadowOf(dialog).getItems();
    }

    static View find(View view, String label) {
        if (view instanceof TextView && view.isClickable() && label.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    void report() throws InterruptedException {
        // Sleeps about 500 ms in 20 ms steps so the XTAD worker and the server can answer, idling
        // the main looper each time to run what they posted.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (List<Dialog> shown = ShadowDialog.getShownDialogs(); dialogs < shown.size(); dialogs++) {
            // Interstitial ads show as plain Dialogs; only AlertDialogs are described.
            if (!(shown.get(dialogs) instanceof AlertDialog)) {
                System.out.println("  interstitial ad on screen (step Ad closes it)");
                continue;
            }
            AlertDialog dialog = (AlertDialog) shown.get(dialogs);
            List<CharSequence> buttons = new ArrayList<>();
            for (int which : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL}) {
                // Buttons that were never set have empty text and are left out.
                if (dialog.getButton(which).getText().length() > 0) buttons.add(dialog.getButton(which).getText());
            }
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("  dialog: title " + shadow.getTitle() + ", message " + shadow.getMessage()
                    + ", items " + Arrays.toString(items(dialog)) + ", buttons " + buttons);
        }
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // A chooser carries the shared intent in EXTRA_INTENT, and then its title, subject and
            // text are printed. For any other intent, the data URI, such as a store link, is
            // printed.
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  activity started: " + intent.getAction() + " " + (shared == null ? intent.getData()
                    : intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + ": subject " + shared.getStringExtra(Intent.EXTRA_SUBJECT)
                    + ", text " + shared.getStringExtra(Intent.EXTRA_TEXT)));
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            // Each new toast prints the latest toast's text, so two toasts in one step print the
            // second text twice.
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("Unity"); sent < log.size(); sent++) {
            // UnitySendMessage is logged under tag Unity, so these are the messages the activity
            // sent to the game.
            System.out.println("  sent to Unity: " + log.get(sent).msg);
        }
        if (activity.isFinishing() && !finishing) System.out.println("  the activity finishes");
        finishing = activity.isFinishing();
    }
}
