/*
 * Checks main menu screen 20 across starts of the MIDlet. FarmBoot.restart keeps the record stores
 * and FarmBoot.fresh deletes the saved game. A save is made by ending a day with key 5, and the
 * tests check which rows and screens the menu offers with and without one.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {
    @Test
    public void newGameOverSaveAsksTwiceThenStartsPlainGame() throws Exception {
        FarmBoot.newGame();
        FarmBoot.press(FarmBoot.digit(5));
        assertTrue(FarmBoot.waitFor(40, 5000));
        FarmBoot.restart();
        // With a save, new game asks on 27, where POUND goes back to 20. Keys 1 and 1 ask again on
        // 26, and key 2 starts a plain game without tutorial at year 0, season 0, day 0 and 1200
        // money.
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.FIRE);
        assertEquals(27, GameState.screen);
        FarmBoot.press(FarmBoot.POUND);
        assertEquals(20, GameState.screen);
        FarmBoot.press(FarmBoot.digit(1), FarmBoot.digit(1));
        assertEquals(26, GameState.screen);
        FarmBoot.press(FarmBoot.digit(2));
        assertTrue(FarmBoot.waitFor(40, 3000));
        assertEquals(-1, GameState.tutorialStep);
        assertEquals(0, GameState.year);
        assertEquals(0, GameState.season);
        assertEquals(0, GameState.day);
        assertEquals(1200, GameState.money);
    }

    @Test
    public void continueLoadsTheGameSavedAtEndOfDay() throws Exception {
        GameView v = FarmBoot.newGame();
        FarmBoot.press(FarmBoot.digit(5));
        assertTrue(FarmBoot.waitFor(40, 5000));
        byte[] cells = new byte[48];
        for (int i = 0; i < 48; i++) cells[i] = v.gs.cells[0][i][0];
        int money = GameState.money;
        FarmBoot.restart();
        // Day, money and one cell are changed after restart, so continuing must load each of them
        // from the save. That save was made when day 0 ended, which is why day is 1.
        GameState.day = 7;
        GameState.money = 0;
        v.gs.cells[0][0][0] = 99;
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.DOWN);
        assertEquals(1, GameState.menuRow);
        FarmBoot.press(FarmBoot.FIRE);
        assertTrue(FarmBoot.waitFor(40, 2000));
        assertEquals(1, GameState.day);
        assertEquals(money, GameState.money);
        for (int i = 0; i < 48; i++) assertEquals(cells[i], v.gs.cells[0][i][0]);
    }

    @Test
    public void continueWithoutSaveIsSkippedAndExplained() throws Exception {
        FarmBoot.fresh();
        // Without a save, DOWN skips row 1 and UP from row 2 lands on 0. Key 2 still opens screen
        // 29, and key 9 closes it.
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.DOWN);
        assertEquals(2, GameState.menuRow);
        FarmBoot.press(FarmBoot.UP);
        assertEquals(0, GameState.menuRow);
        FarmBoot.press(FarmBoot.digit(2));
        assertEquals(29, GameState.screen);
        FarmBoot.press(FarmBoot.digit(9));
        assertEquals(20, GameState.screen);
    }

    @Test
    public void helpTurnsEightPagesAndAboutReturns() throws Exception {
        FarmBoot.fresh();
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.digit(3));
        assertEquals(31, GameState.screen);
        // Eight RIGHT presses stop at jumps 7, the last of the eight pages.
        for (int i = 0; i < 8; i++) FarmBoot.press(FarmBoot.RIGHT);
        assertEquals(7, GameState.jumps);
        FarmBoot.press(FarmBoot.LEFT, FarmBoot.LEFT, FarmBoot.POUND);
        assertEquals(6, GameState.jumps);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(20, GameState.screen);
        FarmBoot.press(FarmBoot.digit(5));
        assertEquals(32, GameState.screen);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(20, GameState.screen);
    }

    @Test
    public void soundChoiceIsKeptForTheNextStart() throws Exception {
        FarmBoot.fresh();
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.digit(4));
        assertEquals(23, GameState.screen);
        // The choice is written at once to byte 0 of record 1 in store s1. soundSetting is set
        // back before restart, so the restored value shows that the next start reads it from the
        // store.
        int before = GameState.soundSetting;
        FarmBoot.press(FarmBoot.RIGHT);
        assertEquals(1 - before, GameState.soundSetting);
        RecordStore rs = RecordStore.openRecordStore("s1", false);
        assertEquals(1 - before, rs.getRecord(1)[0]);
        rs.closeRecordStore();
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(20, GameState.screen);
        GameState.soundSetting = before;
        FarmBoot.restart();
        assertEquals(1 - before, GameState.soundSetting);
    }

    @Test
    public void pauseOnHideShowsBandAndAnyKeyResumesField() throws Exception {
        GameView v = FarmBoot.newGame();
        FarmBoot.press(FarmBoot.digit(1), FarmBoot.digit(1));
        assertEquals(60, GameState.screen);
        // Hiding and then showing the canvas during field play switches to screen 200, and any
        // key, here 9, returns to 60.
        v.hideNotify();
        v.showNotify();
        FarmBoot.frames(2);
        assertEquals(200, GameState.screen);
        FarmBoot.press(FarmBoot.digit(9));
        assertEquals(60, GameState.screen);
    }
}
