/*
 * Checks that every data file and image the view loads is present. Each string file must load with
 * no null line, and each file whose name starts with s must have a line count divisible by 3. The
 * labels of the two commands are checked as well.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ResourcesTest {
    @Test
    public void everyDataFileLoadsWithTheCountItDeclares() throws Exception {
        GameView v = FarmBoot.boot();
        String[] names = {"m", "t1", "t2", "t3", "e0", "e1", "e2", "s0", "s1", "s2", "s3", "s4", "s5", "s6", "s9", "s10", "s100"};
        for (String n : names) assertLoaded(v, n);
        for (int i = 0; i <= 8; i++) assertLoaded(v, "i" + i);
        for (int i = 50; i <= 59; i++) assertLoaded(v, "s" + i);
        for (int i = 90; i <= 97; i++) assertLoaded(v, "s" + i);
        assertEquals("Back", v.firstCommandText);
        assertEquals("Menu", v.secondCommandText);
    }

    private static void assertLoaded(GameView v, String name) {
        String[] lines = v.utility.loadStrings(name);
        assertNotNull(name, lines);
        for (String line : lines) assertNotNull(name, line);
        if (name.startsWith("s")) assertEquals(name, 0, lines.length % 3);
    }

    @Test
    public void everyImageLoads() throws Exception {
        GameView v = FarmBoot.boot();
        assertNotNull(v.textRenderer.fontImage);
        // Every entry of the view's icons and of each gs image array must be non-null.
        Object[][] sets = {v.icons, v.gs.frameImages, v.gs.cursorImages, v.gs.buttonImages, v.gs.rowImages, v.gs.tabImages};
        for (Object[] set : sets) {
            for (Object image : set) assertNotNull(image);
        }
    }
}
