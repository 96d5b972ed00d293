import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Boots MicroEmulator headless once per JVM, as org.microemu.app.Headless does, and starts the
 * real Farm MIDlet in it. The game's own frame thread is stopped after start, so each test
 * drives the frames itself, the same way GameView.run does (40 ms sleep, repaint, paint).
 */
public class FarmBoot {
    // Canvas key codes, as keyPressed reads them.
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42, POUND = 35;

    public static Farm farm;
    public static GameView view;

    /**
     * Boots only once per JVM. All tests share this farm, its view and the static GameState, so
     * each test first resets through fresh, restart or newGame.
     */
    public static synchronized GameView boot() throws Exception {
        if (farm == null) {
            EmulatorContext context = new EmulatorContext() {
                DisplayComponent display = new NoUiDisplayComponent();
                InputMethod input = new J2SEInputMethod();
                DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                FontManager fonts = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return display; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) { return FarmBoot.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            Common common = new Common(context);
            List<String> args = new ArrayList<String>();
            // Record stores kept in memory live only as long as the JVM. deleteStore clears them
            // between tests.
            args.add("--rms");
            args.add("memory");
            args.add("--device");
            args.add(DeviceImpl.DEFAULT_LOCATION);
            common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            // The MIDlet context is set on this thread only while the MIDlet is built and started,
            // then cleared.
            MIDletBridge.setThreadMIDletContext(new MIDletContext());
            MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
            farm = new Farm();
            MIDletBridge.getMIDletAccess(farm).startApp();
            common.getLauncher().setCurrentMIDlet(farm);
            MIDletBridge.setThreadMIDletContext(null);
            view = farm.canvas;
            // Stops the game's own frame thread and waits for it to end. Otherwise two threads
            // would draw frames and tests could not count them.
            view.running = false;
            farm.gameThread.join();
        }
        return view;
    }

    /** Back to the loading step with no saved game and no story step, the state of a first start. */
    public static GameView fresh() throws Exception {
        boot();
        // A missing store is fine: deleteStore ignores every error.
        deleteStore("s");
        return restart();
    }

    /** Back to the loading step keeping the saved game, as a new start of the MIDlet reads it. */
    public static GameView restart() throws Exception {
        boot();
        // The story step is reset before initLevel, and hasSavedGame is read again, as a new start
        // would.
        GameState.tutorialStep = -1;
        view.initLevel(false);
        view.hasSavedGame = view.utility.hasSave();
        frames(3);
        return view;
    }

    /** A plain game on the first day: new game, then Skip at the tutorial's first page. */
    public static GameView newGame() throws Exception {
        fresh();
        // Two FIREs from the title start a new game on the tutorial's first page (49). STAR skips
        // it.
        press(FIRE, FIRE);
        waitFor(49, 2000);
        press(STAR);
        waitFor(40, 3000);
        frames(2);
        return view;
    }

    public static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /** One frame as GameView.run draws it; the emulator's display calls paint. */
    public static void frame() {
        // 40 ms per frame, as GameView.run sleeps.
        farm.sleepMillis(40);
        view.repaint();
        view.serviceRepaints();
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /**
     * Presses each key and draws two frames after it, as a player pressing keys one by one. Like a
     * player, it first waits out an animation, while input is dropped or the screen is moving.
     */
    public static void press(int... keys) {
        for (int k : keys) {
            settle();
            view.keyPressed(k);
            frames(2);
        }
    }

    public static void settle() {
        // Capped at 100 frames (about 4 s) so a stuck animation fails the next assert instead of
        // hanging. Screens 51 to 53 and 64 to 66 count as moving, as does view.idle.
        for (int i = 0; i < 100 && (view.idle || (GameState.screen >= 51 && GameState.screen <= 53)
                || (GameState.screen >= 64 && GameState.screen <= 66)); i++) {
            frame();
        }
    }

    /**
     * Presses a key that ends the MIDlet and draws the one frame that quits: after it the MIDlet
     * is gone, and so is its display, so no further frame can be drawn.
     */
    public static void pressToQuit(int key) {
        settle();
        view.keyPressed(key);
        frame();
    }

    /** Moves the field cursor (GameState.cursor) to the cell with the arrows. */
    public static void moveTo(int cell) {
        while (GameState.cursor / 8 > cell / 8) press(UP);
        while (GameState.cursor / 8 < cell / 8) press(DOWN);
        while (GameState.cursor % 8 > cell % 8) press(LEFT);
        while (GameState.cursor % 8 < cell % 8) press(RIGHT);
    }

    /** Draws frames until the screen state is the one given, for at most the given milliseconds. */
    public static boolean waitFor(int screen, long ms) {
        // A wall-clock deadline. On timeout it returns false and the caller's assert fails.
        long end = System.currentTimeMillis() + ms;
        while (GameState.screen != screen && System.currentTimeMillis() < end) {
            frame();
        }
        return GameState.screen == screen;
    }

    public static int digit(int d) {
        // Key codes of the digit keys, e.g. digit(5) is 53.
        return 48 + d;
    }
}
