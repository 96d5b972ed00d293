/*
 * Works the first field of a new game: a digit key picks a tool or bag and FIRE uses it on the
 * cell under GameState.cursor, and the tests read cell values from v.gs.cells[0]. Each test sets
 * the field v from FarmBoot.newGame before the cellOf and enterField helpers use it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FieldTest {
    private GameView v;

    /**
     * Returns the first cell of field 0 that holds the value. If no cell holds it, cell 47 is
     * given that value, so a target always exists.
     */
    private int cellOf(int value) {
        for (int i = 0; i < 48; i++) {
            if (v.gs.cells[0][i][0] == value) return i;
        }
        v.gs.cells[0][47][0] = (byte) value;
        return 47;
    }

    private void enterField() throws Exception {
        // Key 1 twice from screen 40 enters field screen 60, and settle waits out any moving
        // screen before keys are sent.
        FarmBoot.press(FarmBoot.digit(1), FarmBoot.digit(1));
        assertEquals(60, GameState.screen);
        FarmBoot.settle();
    }

    @Test
    public void plowSowWaterAndGrowOverNight() throws Exception {
        v = FarmBoot.newGame();
        enterField();
        assertEquals(75, GameState.timeLeft);
        assertEquals(95, GameState.energy);
        int cell = cellOf(0);
        FarmBoot.moveTo(cell);
        // Tool 1 turns value 0 into 4. Bag 6 turns 4 into 42 and takes slots[0] to 32. Tool 4
        // turns 42 into 82. These three uses take energy from 95 to 89, and a night turns 82 into
        // 52.
        FarmBoot.press(FarmBoot.digit(1), FarmBoot.FIRE);
        assertEquals(4, v.gs.cells[0][cell][0]);
        FarmBoot.press(FarmBoot.digit(6), FarmBoot.FIRE);
        assertEquals(42, v.gs.cells[0][cell][0]);
        assertEquals(32, v.gs.slots[0]);
        FarmBoot.press(FarmBoot.digit(4), FarmBoot.FIRE);
        assertEquals(82, v.gs.cells[0][cell][0]);
        assertEquals(89, GameState.energy);
        // POUND opens field menu 67, and FIRE there leaves for 40.
        FarmBoot.press(FarmBoot.POUND);
        assertEquals(67, GameState.screen);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(40, GameState.screen);
        FarmBoot.press(FarmBoot.digit(5));
        assertTrue(FarmBoot.waitFor(40, 5000));
        assertEquals(52, v.gs.cells[0][cell][0]);
    }

    @Test
    public void ripeCropGoesToTheBoardAndAFullBoardRefuses() throws Exception {
        v = FarmBoot.newGame();
        enterField();
        // Tool 5 on value 72 puts 52 in board[0] and sets the cell back to 4. With all 12 board
        // entries full, the same use gives screen 63 and the cell keeps 72; FIRE then returns to
        // 60.
        int cell = cellOf(72);
        FarmBoot.moveTo(cell);
        FarmBoot.press(FarmBoot.digit(5), FarmBoot.FIRE);
        assertEquals(52, v.gs.board[0]);
        assertEquals(4, v.gs.cells[0][cell][0]);
        for (int i = 0; i < 12; i++) v.gs.board[i] = 50;
        v.gs.cells[0][cell][0] = 72;
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(63, GameState.screen);
        assertEquals(72, v.gs.cells[0][cell][0]);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(60, GameState.screen);
    }

    @Test
    public void outOfTimeAndOutOfEnergyEndTheFieldVisit() throws Exception {
        v = FarmBoot.newGame();
        enterField();
        // timeLeft 1 runs out while frames are drawn, so screen 61 comes without any key. timeLeft
        // is set back to 80 so the field can be entered again, and with energy 2 the next FIRE use
        // gives screen 62.
        GameState.timeLeft = 1;
        assertTrue(FarmBoot.waitFor(61, 3000));
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(40, GameState.screen);
        GameState.timeLeft = 80;
        enterField();
        GameState.energy = 2;
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(62, GameState.screen);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(40, GameState.screen);
    }

    @Test
    public void fieldMenuArrowsMoveLikeEveryMenuAndSwitchField() throws Exception {
        v = FarmBoot.newGame();
        GameState.fieldCount = 3;
        enterField();
        FarmBoot.press(FarmBoot.POUND);
        assertEquals(67, GameState.screen);
        // With three fields the menu wraps: DOWN goes from 0 to 1, and UP twice goes 1, 0, 3. FIRE
        // on 3 returns to 60 still on field 0, and key 2 in the menu switches to field 2.
        FarmBoot.press(FarmBoot.DOWN);
        assertEquals(1, GameState.choice);
        FarmBoot.press(FarmBoot.UP, FarmBoot.UP);
        assertEquals(3, GameState.choice);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(60, GameState.screen);
        assertEquals(0, GameState.currentField);
        FarmBoot.press(FarmBoot.POUND, FarmBoot.digit(2));
        assertEquals(60, GameState.screen);
        assertEquals(2, GameState.currentField);
    }

    @Test
    public void harvestSellsUnderCursorAndAll() throws Exception {
        v = FarmBoot.newGame();
        // Two board entries make readyCount 2. DOWN and FIRE sell one, adding to the 1200 money
        // the price of the unit whose column 0 is 2 and making totalScore 102. Key 0 sells the
        // rest, and key 1 opens screen 54.
        v.gs.board[1] = 52;
        v.gs.board[4] = 51;
        FarmBoot.press(FarmBoot.digit(3));
        assertEquals(50, GameState.screen);
        assertEquals(2, GameState.readyCount);
        int price = 0;
        for (int r = 0; r < 4; r++) if (v.gs.units[r][0] == 2) price = v.gs.units[r][1];
        FarmBoot.press(FarmBoot.DOWN, FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(1200 + price, GameState.money);
        assertEquals(0, v.gs.board[1]);
        assertEquals(1, GameState.readyCount);
        assertEquals(102, GameState.totalScore);
        FarmBoot.press(FarmBoot.digit(0));
        FarmBoot.settle();
        assertEquals(0, v.gs.board[4]);
        assertEquals(0, GameState.readyCount);
        FarmBoot.press(FarmBoot.digit(1));
        assertEquals(54, GameState.screen);
        FarmBoot.press(FarmBoot.FIRE);
        assertEquals(50, GameState.screen);
        FarmBoot.press(FarmBoot.POUND);
        assertEquals(40, GameState.screen);
    }
}
