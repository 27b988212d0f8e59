/*
 * Starts screens against a local UtmanServer and fake installed packages, then checks the game
 * list held by MainActivity's adapter. setUp sends RxJava's io work to one shared thread, starts
 * the server, calls RouteHost.install and adds two packages to the package manager. tearDown stops
 * every started screen, then the server, and resets the scheduler override. Tests wait only
 * through await, which idles the main looper in 100 ms steps and polls a value until a predicate
 * holds, for up to 30 seconds. The last test swaps the server for one whose data has no white list
 * file.
 */
package com.melvivan.utman.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvivan.server.UtmanServer;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.MainActivityGameAdapter;
import com.melvivan.utman.beans.MainMultiDataWrapper;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.AppInfo;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app from its launcher to the main screen, and the main screen's game list: the installed
 * games of the server's white list are shown, a game added from the add dialog joins the list,
 * and a hidden game leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    // On the server stand-in's white list; the other app is not.
    private static final String GAME = "com.tencent.tmgp.sgame";
    private static final String OTHER_APP = "com.example.notes";

    private Application app;
    private UtmanServer server;
    /**
     * Holds the controllers of the activities started through start, so tearDown can stop and
     * destroy them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The main screen's two list streams each end in the shown list, so the last one decides
        // it: they run one after the other, the local list first and the white-listed one after
        // its network call, as they come on a phone.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.single());
        server = UtmanServer.start();
        RouteHost.install(app);
        install(GAME, "Honor of Kings");
        install(OTHER_APP, "Notes");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : started) {
            // Each screen is paused, stopped and destroyed in that order. The idle after the loop
            // runs whatever the destroys posted before the server stops.
            screen.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // The reset removes the single-thread io handler so it does not carry over into other test
        // classes.
        RxJavaPlugins.reset();
    }

    /**
     * Builds and fully starts an activity from the given intent, and records its controller.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @Test
    public void launcherLeadsToMainScreenWithInstalledWhiteListedGames() throws Exception {
        // ControllerHost.connect also drains the activities the connection started, so the next
        // started activity is the launcher's.
        ControllerHost.connect(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        start(launcher, launch);
        // Two seconds of fake time give the launcher time to start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);

        // await returns the last polled list even if it never passed, so a timeout shows up as a
        // failing assertEquals on the exact list.
        assertEquals(listOf(GAME), await(() -> games(main), list -> list.contains(GAME)));
    }

    @Test
    public void addedGameJoinsTheList() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        await(() -> games(main), list -> list.contains(GAME));

        // The last adapter entry is the add slot, and tapping it opens the add dialog.
        tap(main, adapter(main).getData().size() - 1);
        DialogFragment dialog = await(() -> (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("MainAddGameDialog"), d -> d != null);
        RecyclerView apps = dialog.getView().findViewById(R.id.main_rcv_add_game_content);
        // Only the apps the list does not show can be added.
        assertEquals(listOf(OTHER_APP), await(() -> addable(apps), list -> list.contains(OTHER_APP)));
        click(apps, addable(apps).indexOf(OTHER_APP));

        assertEquals(listOf(GAME, OTHER_APP), await(() -> games(main), list -> list.contains(OTHER_APP)));
        // The added app must also be stored as not deleted, not only shown.
        assertTrue(notDeletedInDb().contains(OTHER_APP));
    }

    @Test
    public void hiddenGameLeavesTheList() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        await(() -> games(main), list -> list.contains(GAME));

        // A long press on the game's row opens the delete dialog.
        holder(main.findViewById(R.id.main_rcv_games), games(main).indexOf(GAME)).itemView.performLongClick();
        DialogFragment dialog = await(() -> (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("MainDeleteGameDialog"), d -> d != null && d.getDialog() != null);
        dialog.getDialog().findViewById(R.id.delete_ensure).performClick();

        assertEquals(listOf(), await(() -> games(main), games -> !games.contains(GAME)));
        // Hiding the game marks it deleted in the database, not only on the screen.
        assertFalse(notDeletedInDb().contains(GAME));
    }

    @Test
    public void failedWhiteListKeepsTheShownGames() throws Exception {
        // GAME is stored as a kept local app first, so the local stream has something to show even
        // without a white list.
        AppInfo kept = new AppInfo();
        kept.setPkgName(GAME);
        kept.setAppLabel("Honor of Kings");
        kept.setDelete(false);
        HjDbManager.get().db().appInfoDao().addApp(kept);
        // a server whose data has no white list, so its white-list call fails
        File data = temp.newFolder("data");
        for (File file : new File(UtmanServer.defaultHome(), "data").listFiles()) {
            if (!file.getName().equals("game-white-list.json")) {
                Files.copy(file.toPath(), new File(data, file.getName()).toPath());
            }
        }
        // The first server is stopped, then a new one starts with the temporary home and a fresh
        // store folder.
        server.stop();
        server = UtmanServer.start(0, temp.getRoot(), temp.newFolder("store"));

        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        await(() -> games(main), list -> list.contains(GAME));
        // the white-list stream runs after the local one on the same io thread
        Observable.just(0).subscribeOn(Schedulers.io()).blockingFirst();
        // Idling delivers any main-thread result of that work before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The failed call leaves the list exactly as the local stream set it.
        assertEquals(listOf(GAME), games(main));
    }

    /**
     * Registers a minimal PackageInfo with the shadow package manager. The label is set as
     * nonLocalizedLabel, so no string resource is needed.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static MainActivityGameAdapter adapter(MainActivity main) {
        return (MainActivityGameAdapter) ((RecyclerView) main.findViewById(R.id.main_rcv_games)).getAdapter();
    }

    /** The packages of the game entries shown, in order (the add slot left out). */
    private static List<String> games(MainActivity main) {
        List<String> pkgs = new ArrayList<>();
        for (MainMultiDataWrapper item : adapter(main).getData()) {
            // Only TYPE_GAME entries are kept, so the add slot and any other item types are
            // skipped.
            if (item.getItemType() == MainMultiDataWrapper.TYPE_GAME) {
                pkgs.add(item.getAppInfo().getPkgName());
            }
        }
        return pkgs;
    }

    /**
     * The unchecked cast expects the dialog's adapter to be a BaseQuickAdapter of AppInfo.
     * Packages come back in adapter order.
     */
    @SuppressWarnings("unchecked")
    private static List<String> addable(RecyclerView apps) {
        List<String> pkgs = new ArrayList<>();
        for (AppInfo info : ((com.chad.library.adapter.base.BaseQuickAdapter<AppInfo, ?>) apps.getAdapter()).getData()) {
            pkgs.add(info.getPkgName());
        }
        return pkgs;
    }

    /**
     * Reads the database directly, so the result reflects what was stored, whatever the screen
     * shows.
     */
    private static List<String> notDeletedInDb() {
        List<String> pkgs = new ArrayList<>();
        for (AppInfo info : HjDbManager.get().db().appInfoDao().getNotDeleteAppInfo()) {
            pkgs.add(info.getPkgName());
        }
        return pkgs;
    }

    private static void tap(MainActivity main, int position) throws Exception {
        click(main.findViewById(R.id.main_rcv_games), position);
    }

    private static void click(RecyclerView list, int position) throws Exception {
        holder(list, position).itemView.performClick();
    }

    /** The laid-out row at position, once the list's animations are over. */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) throws Exception {
        return await(() -> {
            // Measures and lays out the list at 1080 wide and at most 1920 high on each poll,
            // because without a layout pass there is no view holder for the position.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.findViewHolderForAdapterPosition(position);
        }, h -> h != null && (list.getItemAnimator() == null || !list.getItemAnimator().isRunning()));
    }

    private static List<String> listOf(String... pkgs) {
        return java.util.Arrays.asList(pkgs);
    }

    /** Runs the main looper (and lets the background work finish) until the value passes. */
    private static <T> T await(Callable<T> value, java.util.function.Predicate<T> done) throws Exception {
        T result = null;
        long end = System.currentTimeMillis() + 30000;
        // The 30 seconds are wall-clock time. Each round advances the looper by 100 ms of fake
        // time and sleeps 25 ms of real time, so background threads can progress.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            result = value.call();
            if (done.test(result)) {
                return result;
            }
            Thread.sleep(25);
        }
        // On timeout it returns the last value without failing, leaving the caller's assertion to
        // report the problem.
        return result;
    }
}
