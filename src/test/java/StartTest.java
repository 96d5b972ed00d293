/*
 * A fresh start shows screen 11, and FIRE moves on to main menu 20.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleThenMainMenu() throws Exception {
        FarmBoot.fresh();
        assertEquals(11, GameState.screen);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(20, GameState.screen);
    }
}
