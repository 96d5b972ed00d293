/*
 * Plays the tutorial that the first new game starts, from step 0 on screen 49. FIRE presses turn
 * its pages, and work does each task it sets on field 0. A finished task leaves tutorialStep one
 * below the task's step, and the next pages raise it again, as the asserts after each work call
 * show.
 */
import static org.junit.Assert.*;

import java.util.function.IntPredicate;

import org.junit.Test;

public class TutorialTest {
    private GameView v;

    static void fire(int times) {
        for (int i = 0; i < times; i++) {
            FarmBoot.press(FarmBoot.FIRE);
        }
    }

    /** Picks the tool or bag of the key, then uses it on cells of field 0 that match, as the task asks. */
    private void work(int key, IntPredicate target, int cells, int hitsEach) {
        FarmBoot.press(FarmBoot.digit(key));
        for (int cell = 0; cell < 48 && cells > 0; cell++) {
            // Each cell's value is tested when the scan reaches it, so a cell changed by an
            // earlier task is seen with its new value. cells counts the matches still to be done.
            if (target.test(v.gs.cells[0][cell][0])) {
                FarmBoot.moveTo(cell);
                for (int i = 0; i < hitsEach; i++) {
                    FarmBoot.press(FarmBoot.FIRE);
                }
                cells--;
            }
        }
        // Lets a last animation end before the caller checks anything.
        FarmBoot.settle();
    }

    private void startTutorial() throws Exception {
        v = FarmBoot.fresh();
        FarmBoot.press(FarmBoot.FIRE, FarmBoot.FIRE);
        assertTrue(FarmBoot.waitFor(49, 2000));
        assertEquals(0, GameState.tutorialStep);
    }

    @Test
    public void wholeTutorialEndsOnFirstDay() throws Exception {
        startTutorial();
        // Three FIRE presses go to field screen 60 at step 1, and four more reach step 2. The step
        // 2 task uses tools 2 and 3 on cells whose value divided by 10 is 3 and 2.
        fire(3);
        assertEquals(60, GameState.screen);
        assertEquals(1, GameState.tutorialStep);
        fire(4);
        assertEquals(2, GameState.tutorialStep);
        work(2, c -> c / 10 == 3, 1, 4);
        work(3, c -> c / 10 == 2, 1, 4);
        assertEquals(1, GameState.tutorialStep);
        assertEquals(12, GameState.itemCount);
        fire(5);
        assertEquals(4, GameState.tutorialStep);
        work(1, c -> c == 0, 8, 1);
        assertEquals(3, GameState.tutorialStep);
        fire(5);
        assertEquals(6, GameState.tutorialStep);
        work(6, c -> c == 4, 4, 1);
        work(7, c -> c == 4, 4, 1);
        assertEquals(5, GameState.tutorialStep);
        assertEquals(12, GameState.itemCount);
        fire(4);
        assertEquals(8, GameState.tutorialStep);
        work(4, c -> c / 10 == 4, 8, 1);
        assertEquals(7, GameState.tutorialStep);
        fire(5);
        assertEquals(10, GameState.tutorialStep);
        work(4, c -> c / 10 == 5, 8, 1);
        assertEquals(9, GameState.tutorialStep);
        fire(4);
        assertEquals(12, GameState.tutorialStep);
        work(4, c -> c / 10 == 6, 8, 1);
        assertEquals(11, GameState.tutorialStep);
        fire(4);
        assertEquals(14, GameState.tutorialStep);
        work(5, c -> c / 10 == 7, 5, 1);
        assertEquals(13, GameState.tutorialStep);
        // Eleven pages lead to screen 50 at step 15, and eight more reach step 16, where key 0
        // finishes the task. The last pages on screen 49 set step -1, and the first day begins at
        // 40 with 1200 money.
        fire(11);
        assertEquals(50, GameState.screen);
        assertEquals(15, GameState.tutorialStep);
        fire(8);
        assertEquals(16, GameState.tutorialStep);
        FarmBoot.press(FarmBoot.digit(0));
        FarmBoot.frames(10);
        assertEquals(15, GameState.tutorialStep);
        fire(3);
        assertEquals(49, GameState.screen);
        assertEquals(17, GameState.tutorialStep);
        fire(9);
        assertEquals(-1, GameState.tutorialStep);
        assertTrue(FarmBoot.waitFor(40, 3000));
        assertEquals(0, GameState.day);
        assertEquals(1200, GameState.money);
    }

    @Test
    public void skipEndsTutorialOnFirstDay() throws Exception {
        startTutorial();
        // Seven FIRE presses reach step 2 on the field, and one use of tool 2 costs 2 energy. STAR
        // skips to screen 47 with step -1, and the game returns to day 0 with energy back at 100.
        fire(7);
        FarmBoot.press(FarmBoot.digit(2), FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(98, GameState.energy);
        FarmBoot.press(FarmBoot.STAR);
        assertEquals(-1, GameState.tutorialStep);
        assertEquals(47, GameState.screen);
        assertTrue(FarmBoot.waitFor(40, 3000));
        assertEquals(0, GameState.day);
        assertEquals(100, GameState.energy);
    }
}
