/*
 * Robolectric tests that drive the Main activity as a user would, launching it from the launcher
 * intent and then acting through its privacy dialog, the can image, accelerometer readings, the
 * options menu and the Options screen. A @Before method gives every test a fake accelerometer and
 * short media, and records each MediaPlayer created so that sounds can be checked. Helper methods
 * launch Main, click dialog buttons, read back the stored policy, name the can drawable shown,
 * touch the can and send sensor readings. Each helper idles the main looper where posted work must
 * run before the assertions that follow.
 */
package com.jalvolin.spraycan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The same application context serves as the launch source, the shared preferences and the
     * database, so every launch within a test sees what earlier launches stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /** The players that each launch of Main makes, spray first, then shake. */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Sensor accelerometer;

    /** What a device supplies: the media of the two sounds and an accelerometer. */
    @Before
    public void device() {
        // Every media source reports a 600 ms duration and no preparation delay, so a sound stops
        // on its own once the looper passes 600 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(accelerometer);
    }

    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    /** Starts Main as the launcher does. */
    private ActivityController<Main> launch() {
        // The package's launcher intent, so Main starts exactly as it would from the home screen.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start and resume, and idling then runs posted work such as showing
        // the policy dialog.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Idles after the click, because the dialog's handlers may post their effects.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String storedPolicy() {
        // Opens the same database name at version 1 and reads row 1, where DBApp's onCreate first
        // wrote "false".
        Cursor c = new DBApp(context, "sprycan", null, 1).getReadableDatabase()
                .rawQuery("SELECT policy FROM config WHERE idconfig = ?", new String[] {"1"});
        c.moveToFirst();
        return c.getString(0);
    }

    private int shownImage(Main main) {
        ImageView image = main.findViewById(R.id.imgSpray);
        // Compares drawable resource ids rather than pixels, because the theme only changes which
        // resource is set.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Touches the can at a point of the 300x500 reference image. */
    private void touch(Main main, int action, int x, int y) {
        ImageView image = main.findViewById(R.id.imgSpray);
        // Scales reference coordinates to the laid-out view, so a 600-pixel-wide view receives
        // x=150 as 300.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                image.getWidth() * x / 300f, image.getHeight() * y / 500f, 0));
    }

    private void reading(float x, float y, float z) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
    }

    @Test
    public void startShowsTheCanFullScreenInTheStoredTheme() {
        Main main = launch().get();
        assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // simple_off is the can shown when no theme has been stored.
        assertEquals(R.drawable.simple_off, shownImage(main));

        // commit() writes synchronously, so the next launch reads the new theme.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("opt_theme", "black").commit();
        assertEquals(R.drawable.black_off, shownImage(launch().get()));
        // A theme that Main doesn't know shows the simple can.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("opt_theme", "chrome").commit();
        assertEquals(R.drawable.simple_off, shownImage(launch().get()));
    }

    @Test
    public void acceptingThePolicyIsStoredAndLoadsTheBanner() {
        Main main = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy Policy", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        Spanned text = (Spanned) ((TextView) shadowOf(dialog).getView()).getText();
        // The policy text must carry two clickable links.
        assertEquals(2, text.getSpans(0, text.length(), URLSpan.class).length);
        TextView banner = main.findViewById(R.id.adView);
        // Before acceptance the banner has no text; AdView.loadAd sets it to "Ad".
        assertEquals("", banner.getText().toString());

        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals("Shake it before use!", ShadowToast.getTextOfLatestToast());
        assertEquals("Ad", banner.getText().toString());
        assertEquals("true", storedPolicy());

        ShadowToast.reset();
        Main again = launch().get();
        // Once the policy is stored as accepted, a second launch shows no new dialog, so the
        // latest dialog is still the first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Shake it before use!", ShadowToast.getTextOfLatestToast());
        assertEquals("Ad", ((TextView) again.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void cancellingThePolicyClosesMainAndAsksAgain() {
        Main main = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertEquals("false", storedPolicy());
        assertNull(ShadowToast.getTextOfLatestToast());

        launch();
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        // The stored value stays "false" after cancelling, so the next launch shows a fresh policy
        // dialog.
        assertTrue(next != dialog && next.isShowing());
    }

    @Test
    public void aShakeAllowsSprayingOnTheNozzle() {
        ActivityController<Main> controller = launch();
        Main main = controller.get();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Created in launch order, so they can only be taken after launch.
        MediaPlayer spray = players.get(0);
        MediaPlayer shake = players.get(1);

        ShadowToast.reset();
        touch(main, MotionEvent.ACTION_DOWN, 150, 112);
        assertEquals("Shake it before use!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.simple_off, shownImage(main));
        assertFalse(spray.isPlaying());

        // A phone at rest reads only gravity.
        reading(0, 0, 9.81f);
        assertFalse(shake.isPlaying());
        ShadowToast.reset();
        touch(main, MotionEvent.ACTION_DOWN, 150, 112);
        assertEquals("Shake it before use!", ShadowToast.getTextOfLatestToast());

        // sqrt(625 + 324 + 96.24) ≈ 32.33, and divided by 9.80665 that is about 3.3 g, above 2.5,
        // so it counts as a shake.
        reading(25, 18, 9.81f);
        assertTrue(shake.isPlaying());
        // One second exceeds the 600 ms media duration, so the shake sound has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shake.isPlaying());

        ShadowToast.reset();
        touch(main, MotionEvent.ACTION_DOWN, 150, 112);
        // After a shake, a press on the nozzle no longer shows the warning toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.simple_on, shownImage(main));
        assertTrue(spray.isPlaying());
        assertTrue(spray.isLooping());
        // No shake sound over the spray.
        reading(25, 18, 9.81f);
        assertFalse(shake.isPlaying());
        touch(main, MotionEvent.ACTION_UP, 150, 112);
        assertEquals(R.drawable.simple_off, shownImage(main));
        assertFalse(spray.isPlaying());
        // A press that slides off the nozzle stops when the finger lifts.
        touch(main, MotionEvent.ACTION_DOWN, 150, 112);
        // Lets any posted work from the press run before the finger lifts far below the nozzle.
        shadowOf(Looper.getMainLooper()).idle();
        touch(main, MotionEvent.ACTION_UP, 150, 300);
        assertEquals(R.drawable.simple_off, shownImage(main));
        assertFalse(spray.isPlaying());

        // Outside the nozzle, just beyond its corners, nothing happens.
        touch(main, MotionEvent.ACTION_DOWN, 120, 112);
        touch(main, MotionEvent.ACTION_DOWN, 150, 140);
        assertEquals(R.drawable.simple_off, shownImage(main));
        assertFalse(spray.isPlaying());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Spraying again after a release; pausing stops it and the listening.
        touch(main, MotionEvent.ACTION_DOWN, 150, 112);
        assertTrue(spray.isPlaying());
        // Pausing must stop the looping spray and unregister every sensor listener; resuming
        // registers them again.
        controller.pause();
        assertFalse(spray.isPlaying());
        assertTrue(sensors().getListeners().isEmpty());
        controller.resume();
        assertFalse(sensors().getListeners().isEmpty());
    }

    @Test
    public void menuItemsAreTitledFromWords() {
        Main main = launch().get();
        // As the window asks for the options panel.
        Menu menu = new RoboMenu(main);
        // Returns true when the panel should be shown, and fills the given menu.
        assertTrue(main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        assertEquals(2, menu.size());
        assertEquals("Options", menu.findItem(R.id.iconoptions).getTitle());
        assertEquals("About", menu.findItem(R.id.iconinfo).getTitle());
    }

    @Test
    public void aboutShowsTheManifestVersion() {
        Main main = launch().get();
        shadowOf(main).clickMenuItem(R.id.iconinfo);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        // The whole message is compared, including its spaces and blank lines.
        assertEquals("Spray Can \n\nVersion: 1.1 \n\nDeveloped by Jordan M. T.", shadowOf(about).getMessage());
        assertEquals("Ok", about.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void optionsSetsTheThemeThatMainShowsOnReturn() {
        ActivityController<Main> controller = launch();
        Main main = controller.get();
        shadowOf(main).clickMenuItem(R.id.iconoptions);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Options.class.getName(), started.getComponent().getClassName());
        // Pauses Main as starting Options would, so the later resume re-reads the theme.
        controller.pause();

        Options options = Robolectric.buildActivity(Options.class, started).setup().get();
        ListPreference theme = (ListPreference) options.findPreference("opt_theme");
        assertEquals("Theme", theme.getTitle());
        assertEquals("Select a theme for your spray", theme.getSummary());
        assertEquals(4, theme.getEntries().length);
        // Setting up Options alone stores the default "simple" theme.
        assertEquals("simple", PreferenceManager.getDefaultSharedPreferences(context).getString("opt_theme", null));

        // setValue persists "gold", which Main shows as gold_off on resume.
        theme.setValue("gold");
        controller.resume();
        assertEquals(R.drawable.gold_off, shownImage(main));
    }
}
