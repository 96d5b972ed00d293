/*
 * Checks that exit from the main menu asks first: key 2 and POUND both go back to screen 20, and
 * only FIRE on the question stops the view's loop and removes the MIDlet's context.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        GameView v = FarmBoot.fresh();
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.digit(6));
        assertEquals(28, GameState.screen);
        FarmBoot.press(FarmBoot.digit(2));
        assertEquals(20, GameState.screen);
        FarmBoot.press(FarmBoot.digit(6), FarmBoot.POUND);
        assertEquals(20, GameState.screen);
        FarmBoot.press(FarmBoot.digit(6));
        FarmBoot.pressToQuit(FarmBoot.FIRE);
        assertFalse(v.running);
        assertNull(org.microemu.MIDletBridge.getMIDletContext(FarmBoot.farm));
    }
}
