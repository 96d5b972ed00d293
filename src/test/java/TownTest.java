/*
 * Visits the town from a new game. enterTown takes key 2 to screen 70 and, when choice is above 0,
 * opens that place with its digit. The tests then buy and sell and check money, slots, levels and
 * the count of fields.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TownTest {
    private GameView v;

    private void enterTown(int choice) throws Exception {
        v = FarmBoot.newGame();
        FarmBoot.press(FarmBoot.digit(2));
        assertEquals(70, GameState.screen);
        if (choice > 0) {
            FarmBoot.press(FarmBoot.digit(choice));
        }
        FarmBoot.settle();
    }

    @Test
    public void backFromTownCostsTimeAndEnergy() throws Exception {
        enterTown(0);
        // Two DOWN and FIRE go home at the same cost as the trip out, 65 and 95 becoming 50 and
        // 90. Key 2 then POUND is a full round trip, costing 30 time and 10 energy.
        FarmBoot.press(FarmBoot.DOWN, FarmBoot.DOWN, FarmBoot.FIRE);
        assertEquals(40, GameState.screen);
        assertEquals(50, GameState.timeLeft);
        assertEquals(90, GameState.energy);
        FarmBoot.press(FarmBoot.digit(2), FarmBoot.POUND);
        assertEquals(40, GameState.screen);
        assertEquals(20, GameState.timeLeft);
        assertEquals(80, GameState.energy);
    }

    @Test
    public void marketSellsSeedsAndUpgradesBuysBagsBackAndLeaves() throws Exception {
        enterTown(1);
        assertEquals(81, GameState.screen);
        // FIRE on item 90 takes 300 of the 1200 money and sets slots[2] to 40.
        FarmBoot.press(FarmBoot.DOWN, FarmBoot.RIGHT, FarmBoot.RIGHT, FarmBoot.RIGHT);
        assertEquals(90, v.gs.menuItems[GameState.cursor]);
        FarmBoot.press(FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(900, GameState.money);
        assertEquals(40, v.gs.slots[2]);
        // Three LEFT presses reach an upgrade that 900 cannot pay, so money and levels[1] stay the
        // same. With 20000 it costs 10000, raises levels[1] to 1 and changes menuItems[0] to 12.
        FarmBoot.press(FarmBoot.LEFT, FarmBoot.LEFT, FarmBoot.LEFT, FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(900, GameState.money);
        assertEquals(0, v.gs.levels[1]);
        GameState.money = 20000;
        FarmBoot.press(FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(10000, GameState.money);
        assertEquals(1, v.gs.levels[1]);
        assertEquals(12, v.gs.menuItems[0]);
        // Key 2, DOWN, key 8 and FIRE sell the contents of slots[2] back for 270, which empties
        // the slot.
        FarmBoot.press(FarmBoot.UP, FarmBoot.digit(2), FarmBoot.DOWN, FarmBoot.digit(8), FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(10270, GameState.money);
        assertEquals(0, v.gs.slots[2]);
        FarmBoot.press(FarmBoot.POUND);
        assertEquals(70, GameState.screen);
    }

    @Test
    public void shopSellsFieldsRoomAndFameWhenPaid() throws Exception {
        enterTown(2);
        assertEquals(91, GameState.screen);
        // A field costs 50000: FIRE with 1200 does nothing, and with 60000 it makes fieldCount 2
        // and leaves 10000. Key 2 sells a field back for 45000, and a second sale is refused at
        // one field.
        FarmBoot.press(FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(1, GameState.fieldCount);
        GameState.money = 60000;
        FarmBoot.press(FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(2, GameState.fieldCount);
        assertEquals(10000, GameState.money);
        FarmBoot.press(FarmBoot.digit(2), FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(1, GameState.fieldCount);
        assertEquals(55000, GameState.money);
        FarmBoot.press(FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(1, GameState.fieldCount);
        assertEquals(55000, GameState.money);
        // Key 3 raises storeLevel for 40000. DOWN, RIGHT and FIRE change nothing with the 15000
        // left, key 4 brings totalScore to 200 for 4000, and key 5 returns to 70.
        FarmBoot.press(FarmBoot.digit(3), FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(1, GameState.storeLevel);
        assertEquals(15000, GameState.money);
        FarmBoot.press(FarmBoot.DOWN, FarmBoot.RIGHT, FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(0, GameState.preparedFields);
        assertEquals(15000, GameState.money);
        FarmBoot.press(FarmBoot.UP, FarmBoot.digit(4), FarmBoot.FIRE);
        FarmBoot.settle();
        assertEquals(200, GameState.totalScore);
        assertEquals(11000, GameState.money);
        FarmBoot.press(FarmBoot.digit(5), FarmBoot.FIRE);
        assertEquals(70, GameState.screen);
    }
}
