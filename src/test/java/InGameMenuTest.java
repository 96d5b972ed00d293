/*
 * Runs the menu that STAR opens during play. Key 1 resumes, key 2 shows screen 30 until FIRE, key
 * 3 sets soundSetting to 1 minus its value, and key 4 asks on screen 38, where key 2 declines and
 * key 1 ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class InGameMenuTest {
    @Test
    public void menuResumesShowsHelpTogglesSoundAndQuits() throws Exception {
        GameView v = FarmBoot.newGame();
        FarmBoot.press(FarmBoot.STAR);
        assertTrue(GameState.paused);
        FarmBoot.press(FarmBoot.digit(1));
        assertFalse(GameState.paused);
        assertEquals(40, GameState.screen);
        FarmBoot.press(FarmBoot.STAR, FarmBoot.digit(2));
        assertEquals(30, GameState.screen);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(40, GameState.screen);
        int slot = GameState.soundSetting;
        FarmBoot.press(FarmBoot.STAR, FarmBoot.digit(3));
        assertEquals(1 - slot, GameState.soundSetting);
        FarmBoot.press(FarmBoot.digit(4));
        assertEquals(38, GameState.screen);
        FarmBoot.press(FarmBoot.digit(2));
        assertEquals(40, GameState.screen);
        FarmBoot.press(FarmBoot.STAR, FarmBoot.digit(4));
        assertEquals(38, GameState.screen);
        // pressToQuit draws only one frame, because after quitting no display is left to draw on.
        FarmBoot.pressToQuit(FarmBoot.digit(1));
        assertFalse(v.running);
        assertNull(org.microemu.MIDletBridge.getMIDletContext(FarmBoot.farm));
    }
}
