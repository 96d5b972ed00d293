/*
 * Drives whole days of a new game through FarmBoot's key presses and frames, then checks the
 * static GameState fields and the gs arrays of the view. Most tests call FarmBoot.newGame, set
 * GameState fields directly to reach a rare case such as the last day of winter or a tax day, and
 * then end the day with endDay. Screens that change by themselves are reached with waitFor and a
 * timeout, not a fixed number of frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DayTest {
    /**
     * Ends the day with key 5 from screen 40. The screen must be 46 right after the key and must
     * reach 47 within 3 seconds of frames; each caller then waits for whatever screen comes next.
     */
    private static void endDay() {
        FarmBoot.press(FarmBoot.digit(5));
        assertEquals(46, GameState.screen);
        assertTrue(FarmBoot.waitFor(47, 3000));
    }

    @Test
    public void farmMenuOpensEveryEntry() throws Exception {
        FarmBoot.newGame();
        // DOWN twice moves choice to 2 and UP twice brings it back to 0, so each arrow moves one
        // row.
        FarmBoot.press(FarmBoot.DOWN, FarmBoot.DOWN);
        assertEquals(2, GameState.choice);
        FarmBoot.press(FarmBoot.UP, FarmBoot.UP);
        assertEquals(0, GameState.choice);
        // Each pair is a digit key and the screen it opens, and POUND must bring every one back to
        // 40. Key 2 is tested after the loop because it also costs time and energy.
        int[][] entries = {{1, 41}, {3, 50}, {4, 44}, {6, 48}};
        for (int[] e : entries) {
            FarmBoot.press(FarmBoot.digit(e[0]));
            assertEquals(e[1], GameState.screen);
            FarmBoot.press(FarmBoot.POUND);
            assertEquals(40, GameState.screen);
        }
        FarmBoot.press(FarmBoot.digit(2));
        assertEquals(70, GameState.screen);
        // The trip to town costs 15 time and 5 energy. TownTest sees the trip back cost the same,
        // 65 to 50 and 95 to 90.
        assertEquals(65, GameState.timeLeft);
        assertEquals(95, GameState.energy);
    }

    @Test
    public void townIsRefusedWhenTiredOrLate() throws Exception {
        FarmBoot.newGame();
        // Energy 9 gets refusal screen 42 and timeLeft 29 gets screen 43. FIRE dismisses each one,
        // and nothing is charged, since timeLeft stays 29.
        GameState.energy = 9;
        FarmBoot.press(FarmBoot.digit(2));
        assertEquals(42, GameState.screen);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(40, GameState.screen);
        GameState.energy = 100;
        GameState.timeLeft = 29;
        FarmBoot.press(FarmBoot.digit(2));
        assertEquals(43, GameState.screen);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(40, GameState.screen);
        assertEquals(29, GameState.timeLeft);
    }

    @Test
    public void endOfDayMovesOnByItselfRefillsSavesAndStepsPrices() throws Exception {
        GameView v = FarmBoot.newGame();
        GameState.timeLeft = 3;
        GameState.energy = 40;
        // Board entry 52 is placed so the night can be seen turning it into 42.
        v.gs.board[0] = 52;
        short[] prices = new short[4];
        // Prices are read from column 1 before the day ends. Afterwards column 4 of each unit
        // whose column 0 is below 9 must hold them, so the old price moves to column 4 overnight.
        for (int r = 0; r < 4; r++) prices[r] = v.gs.units[r][1];
        endDay();
        assertTrue(FarmBoot.waitFor(40, 3000));
        // The 3 time and 40 energy left over are refilled to 80 and 100, day 0 becomes 1, and a
        // save now exists.
        assertEquals(80, GameState.timeLeft);
        assertEquals(100, GameState.energy);
        assertEquals(1, GameState.day);
        assertEquals(42, v.gs.board[0]);
        assertTrue(v.utility.hasSave());
        for (int r = 0; r < 4; r++) {
            if (v.gs.units[r][0] < 9) {
                assertEquals(prices[r], v.gs.units[r][4]);
            }
        }
    }

    @Test
    public void lastDayOfWinterStartsTheNextYear() throws Exception {
        FarmBoot.newGame();
        // Ending day 29 of season 3 wraps day and season to 0 and adds one to year.
        GameState.day = 29;
        GameState.season = 3;
        endDay();
        assertTrue(FarmBoot.waitFor(40, 3000));
        assertEquals(0, GameState.day);
        assertEquals(0, GameState.season);
        assertEquals(1, GameState.year);
    }

    @Test
    public void questionEventIsAnsweredOnItsLastPage() throws Exception {
        FarmBoot.newGame();
        // Two fields, 60000 money and day 1 together bring event 2 on screen 49 when the day ends.
        GameState.fieldCount = 2;
        GameState.money = 60000;
        GameState.day = 1;
        endDay();
        assertTrue(FarmBoot.waitFor(49, 3000));
        assertEquals(2, GameState.eventStep);
        // Key 1 leaves screen 49 unchanged before the last page. Three FIRE presses reach the last
        // page, where cursor is itemCount minus 3, and key 1 there closes the event and gives 170
        // experience.
        FarmBoot.press(FarmBoot.digit(1));
        assertEquals(49, GameState.screen);
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.FIRE, FarmBoot.FIRE);
        assertEquals(GameState.itemCount - 3, GameState.cursor);
        FarmBoot.press(FarmBoot.digit(1));
        assertEquals(40, GameState.screen);
        assertEquals(170, GameState.experience);
        // Ending day 6 brings no event, so eventStep is back at -1.
        GameState.day = 6;
        endDay();
        assertTrue(FarmBoot.waitFor(40, 3000));
        assertEquals(-1, GameState.eventStep);
    }

    @Test
    public void marketDayEventIsReadOnTheTownMap() throws Exception {
        FarmBoot.newGame();
        // Day 12 brings event 5 but the screen stays 40. The event is read only on town screen 70,
        // where four FIRE presses reach cursor 12 and a fifth closes it with 40 experience.
        GameState.day = 12;
        endDay();
        assertTrue(FarmBoot.waitFor(40, 3000));
        assertEquals(5, GameState.eventStep);
        FarmBoot.press(FarmBoot.digit(2));
        assertEquals(70, GameState.screen);
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.FIRE, FarmBoot.FIRE, FarmBoot.FIRE);
        assertEquals(12, GameState.cursor);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(-1, GameState.eventStep);
        assertEquals(40, GameState.experience);
    }

    @Test
    public void taxDayChargesEachField() throws Exception {
        FarmBoot.newGame();
        GameState.day = 28;
        GameState.money = 7000;
        // With eventFlags[10] at 2, money goes from 7000 to 1000 by the time cursor reaches 6, a
        // charge of 6000. One more FIRE returns to 40.
        FarmBoot.view.gs.eventFlags[10] = 2;
        endDay();
        assertTrue(FarmBoot.waitFor(49, 3000));
        assertEquals(12, GameState.eventStep);
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.FIRE);
        assertEquals(6, GameState.cursor);
        assertEquals(1000, GameState.money);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(40, GameState.screen);
    }

    @Test
    public void unpaidTaxEndsTheGame() throws Exception {
        FarmBoot.newGame();
        GameState.day = 28;
        // With eventFlags[10] at 1, 2999 money is not enough. The tax pages end at cursor 9, and
        // FIRE leads to screen 120 with cursor 2.
        GameState.money = 2999;
        FarmBoot.view.gs.eventFlags[10] = 1;
        endDay();
        assertTrue(FarmBoot.waitFor(49, 3000));
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.FIRE);
        assertEquals(9, GameState.cursor);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(120, GameState.screen);
        assertEquals(2, GameState.cursor);
    }

    @Test
    public void lastDayOfYearFiveShowsTheEndingThenANewGame() throws Exception {
        GameView v = FarmBoot.newGame();
        // At the last tax day of year 4 with 5000 money and eventFlags[10] at 1, the tax is paid
        // and screen 120 opens with cursor 1 instead of 2. Frames alone then reach 122, which can
        // take up to 20 seconds.
        GameState.year = 4;
        GameState.season = 3;
        GameState.day = 28;
        GameState.money = 5000;
        v.gs.eventFlags[10] = 1;
        endDay();
        assertTrue(FarmBoot.waitFor(49, 3000));
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.FIRE, FarmBoot.FIRE);
        assertEquals(120, GameState.screen);
        assertEquals(1, GameState.cursor);
        assertTrue(FarmBoot.waitFor(122, 20000));
        // FIRE goes to screen 11, the screen a fresh start shows. FIRE and DOWN put menuRow on 1,
        // and choosing it reaches 40 with year 0 and 1200 money.
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(11, GameState.screen);
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.DOWN);
        assertEquals(1, GameState.menuRow);
        FarmBoot.press(FarmBoot.FIRE);
        assertTrue(FarmBoot.waitFor(40, 2000));
        assertEquals(0, GameState.year);
        assertEquals(1200, GameState.money);
    }
}
