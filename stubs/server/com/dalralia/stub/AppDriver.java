/*
 * The host's part of running the app under Robolectric, for the start (AppStart) and the tests:
 * it launches the app from its launcher, lets the main looper and the app's background work run,
 * opens each activity the app starts (as the system would), and reads and works the screen in
 * front as a user would (texts, typing, taps, the back key, the options menu, the search
 * dialog and the links of a web page).
 */
package com.dalralia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

public class AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final java.util.Map<Activity, Integer> requestCodes = new java.util.HashMap<>();

    /** Intents the app sent to other apps (mail, viewers, the store), in order. */
    public final List<Intent> external = new ArrayList<>();

    /** The platform's download service, which runs the downloads the app enqueues. */
    public final PlatformDownloads downloads = new PlatformDownloads(app);

    /** Starts the app as the launcher does, and lets it run until it rests. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, "com.dalralia.android.common.adl.ui.init.InitActivity");
        open(intent);
        return settle();
    }

    /** What Home asks when its poll finds news that it has not asked about yet. */
    public static final String NEWS_QUESTION = "You have new Notifications.  Do you want to view now?";

    /**
     * Starts the app as a new user of the sample account (account acme, app Field, mobile
     * 15551234567, password secret), signs in, begins behind the licence check and returns Home,
     * where it answers "No" to the news question.
     */
    public Activity signIn() {
        launch();
        type("Account", "acme");
        tap("Continue");
        tap("Field");
        type("Mobile Number", "15551234567");
        type("Password", "secret");
        tap("Sign In");
        beginBehindLicence();
        return declineNews();
    }

    /** Answers "No" to Home's news question, if it is asked, as a user who reads the news later. */
    public Activity declineNews() {
        return texts().contains(NEWS_QUESTION) ? tap("No") : current();
    }

    /**
     * The licence stand-in refuses every licence, so a run that is to go past the licence check
     * begins behind it: from the licence screen, this marks the app licensed (the call that a
     * granted licence makes) and goes on with the initialization as the licence screen then does.
     * The app's own start never does this.
     */
    public Activity beginBehindLicence() {
        com.dalralia.android.common.adl.ui.AdlApplication.getInstance().setLicensed(true);
        current().finish();
        open(new Intent().setClassName(app, "com.dalralia.android.common.adl.ui.init.InitActivity").putExtra("op", 2010));
        return settle();
    }

    /** Starts an activity of the app as another activity or the system would. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                stack.peek().pause().stop();
            }
            stack.push(Robolectric.buildActivity(cls, intent).setup());
            return current();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Runs the app until it rests: no activity starting, no task of the screen in front running,
     * no download running, and the initialization (InitActivity) done. Returns the activity in
     * front.
     */
    public Activity settle() {
        long deadline = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (System.currentTimeMillis() < deadline && quiet < 5) {
            boolean downloading = downloads.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // the same start as recorded with its request code (-1 when no result is asked)
                int requestCode = current() == null ? -1 : shadowOf(current()).getNextStartedActivityForResult().requestCode;
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(next);
                    requestCodes.put(current(), requestCode);
                } else {
                    external.add(next);
                }
                quiet = 0;
                continue;
            }
            while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                stack.peek().restart().start();
                Integer requestCode = requestCodes.remove(done);
                if (requestCode != null && requestCode >= 0) {
                    // as the system does, the caller gets the result before it resumes
                    shadowOf(stack.peek().get()).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                stack.peek().resume();
            }
            if (downloading || busy(current())) {
                quiet = 0;
                sleep(20);
            } else {
                quiet++;
            }
        }
        return current();
    }

    /**
     * Runs the services the app started, as the system does (an IntentService until it stops
     * itself), then lets the app run.
     */
    @SuppressWarnings("unchecked")
    public Activity runServices() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                Service service = Robolectric.buildService(cls, next).create().startCommand(0, 1).get();
                long deadline = System.currentTimeMillis() + 60000;
                while (service instanceof IntentService && !shadowOf(service).isStoppedBySelf()
                        && System.currentTimeMillis() < deadline) {
                    // the platform's downloads go on meanwhile (a service may wait for them)
                    downloads.run();
                    sleep(20);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return settle();
    }

    /** Lets the app run until the activity in front is of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> cls) {
        Activity activity = settle();
        if (!cls.isInstance(activity)) {
            throw new AssertionError("Expected " + cls.getSimpleName() + " but the screen is " + describe());
        }
        return (T) activity;
    }

    private boolean busy(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity.getClass().getSimpleName().equals("InitActivity") && !activity.isFinishing()) {
            return true;
        }
        if (activity.getClass().getSimpleName().equals("HomeActivity")) {
            // Home's poll for news and updates, in a cycle (between cycles it sleeps)
            try {
                Object manager = activity.getClass().getMethod("getDialogManager").invoke(activity);
                Field field = manager.getClass().getDeclaredField("updateThread");
                field.setAccessible(true);
                Thread poll = (Thread) field.get(manager);
                if (poll != null && poll.isAlive() && poll.getState() != Thread.State.TIMED_WAITING) {
                    return true;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (activity.getClass().getSimpleName().equals("AppIntentActivity")) {
            // a deep link's own task, polled until it is done
            try {
                Field session = activity.getClass().getDeclaredField("session");
                session.setAccessible(true);
                return session.get(activity) != null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("activityDelegate");
                field.setAccessible(true);
                Object delegate = field.get(activity);
                return delegate != null && ((Boolean) delegate.getClass().getMethod("isTaskRunning").invoke(delegate)
                        || loadingImages(delegate.getClass().getMethod("getImageLoader").invoke(delegate)));
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Whether the screen's image loader still has images to load or deliver. */
    private static boolean loadingImages(Object imageLoader) throws ReflectiveOperationException {
        Field field = imageLoader.getClass().getDeclaredField("requests");
        field.setAccessible(true);
        List<?> requests = (List<?>) field.get(imageLoader);
        synchronized (requests) {
            for (Object request : requests) {
                String status = String.valueOf(request.getClass().getMethod("getStatus").invoke(request));
                if (status.equals("PENDING") || status.equals("LOADING")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The root view of what the user sees: the dialog on top, if one shows over the screen in
     * front, else the screen. (A dialog of an activity that has gone, or of an earlier run whose
     * background threads still post to it, does not show.)
     */
    public View window() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == current())) {
                return dialog.getWindow().getDecorView();
            }
        }
        return current().getWindow().getDecorView();
    }

    /** The texts shown, in order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(window(), texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof WebView && Shadow.extract(view) instanceof WebEngine) {
            texts.addAll(((WebEngine) Shadow.extract(view)).texts());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Taps the link with that text in the web page shown (see WebEngine), then lets the app run. */
    public Activity tapLink(String text) {
        if (!tapLink(window(), text)) {
            throw new AssertionError("No link \"" + text + "\" on " + describe());
        }
        return settle();
    }

    private boolean tapLink(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof WebView && Shadow.extract(view) instanceof WebEngine) {
            return ((WebEngine) Shadow.extract(view)).tapLink(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapLink(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the screen in front for its search (the search key) and submits the query in the
     * search dialog (see SearchUi), then lets the app run.
     */
    public Activity search(String query) {
        current().onSearchRequested();
        Intent intent = SearchUi.submit(query);
        if (intent == null) {
            throw new AssertionError("No search started on " + describe());
        }
        open(intent);
        return settle();
    }

    /** Picks the item with that title from the options menu of the screen in front, then lets the app run. */
    public Activity menu(String title) {
        Activity activity = current();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle()) && item.isVisible()) {
                activity.onOptionsItemSelected(item);
                return settle();
            }
        }
        throw new AssertionError("No menu item \"" + title + "\" on " + describe());
    }

    /** The screen's title and class, then the texts it shows. */
    public String describe() {
        Activity activity = current();
        return "[" + activity.getTitle() + "] (" + activity.getClass().getSimpleName() + ") " + texts();
    }

    /** Taps the shown view whose text is the given one, then lets the app run. */
    public Activity tap(String text) {
        View view = find(window(), text, null);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on " + describe());
        }
        View item = view;
        while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        if (item.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) item.getParent();
            int position = list.getPositionForView(item);
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else {
            // as a touch does, the tap goes to the nearest clickable view holding the text
            View clicked = view;
            while (!clicked.isClickable() && clicked != item && clicked.getParent() instanceof View) {
                clicked = (View) clicked.getParent();
            }
            (clicked.isClickable() ? clicked : view).performClick();
        }
        return settle();
    }

    /** Presses and holds the shown view with that text (a list row opens its context menu). */
    public Activity longTap(String text) {
        View view = find(window(), text, null);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on " + describe());
        }
        while (!(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        return settle();
    }

    /** Types into the text field that follows the given label (or has it as hint). */
    public void type(String label, String text) {
        View[] after = new View[1];
        EditText field = (EditText) find(window(), label, after);
        if (field == null) {
            throw new AssertionError("No field \"" + label + "\" on " + describe());
        }
        field.setText(text);
    }

    /**
     * With labelFound null: the visible view showing the text. Otherwise: the first EditText
     * whose hint is the text, or that follows a view showing it.
     */
    private View find(View view, String text, View[] labelFound) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // a required field's label carries a trailing "*"
            boolean shows = text.contentEquals(tv.getText())
                    || (labelFound != null && tv.getText().toString().replaceFirst("\\s*\\*$", "").equals(text));
            if (labelFound == null && shows) {
                return view;
            }
            if (labelFound != null && view instanceof EditText
                    && (labelFound[0] != null || (tv.getHint() != null && text.contentEquals(tv.getHint())))) {
                return view;
            }
            if (labelFound != null && shows) {
                labelFound[0] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, labelFound);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of that class in the view's tree, itself included. */
    public static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every view of that class in the view's tree, itself included, in layout order. */
    public static <T extends View> List<T> findAll(View view, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(view)) {
            found.add(cls.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(findAll(((ViewGroup) view).getChildAt(i), cls));
        }
        return found;
    }

    /** Presses the back key on the screen in front (the dialog on top, if one shows), then lets the app run. */
    public Activity back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        return settle();
    }
}
