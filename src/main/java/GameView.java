/*
 * Runs the game's display and input on one Canvas. The constructor loads the sounds, the two
 * soft-key labels, the icons and the "m" string table, then initLevel puts the view at loading
 * step 0. Each paint draws into a back buffer that persists between frames and then copies it to
 * the screen, so most screens redraw only the rows or cells that changed, steered by GameState
 * flags such as dirty, locked, hasWon, hasLost and active. renderScreen dispatches on
 * GameState.screen either to the menu, info, confirm and scroller code here or to the GameScreen
 * painters, and the helpers below draw boards, bars, panels and dialogs from the icons and gs
 * image sheets. Shared state lives in static GameState fields; the public scratch fields
 * loopIndex, counter, tileValue and the temp values are overwritten by whichever method runs next,
 * and timed steps pair startTimer with isFrameDue.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Canvas that runs the whole game UI. run() repaints about every 40 ms. keyPressed and
 * commandAction only latch an input code into command; renderScreen acts on it once per frame and
 * resets it to -1. GameState.screen selects the screen by range: 0-9 loading step, 10-19 start
 * screen, 20-29 main menu and its dialogs, 30-37 info pages, 38-39 quit confirmation, 40-119 game
 * screens, 120-122 event scroller, and 200 the overlay entered from showNotify. GameState.fullRedraw
 * means the current screen is drawn in full on the next frame.
 */
public class GameView extends Canvas implements Runnable, CommandListener {

    /**
     * Field initializers run before the constructor body, so the label that loadStrings assigns
     * from the constructor is kept. If the file cannot be read, the label stays "".
     */
    public String firstCommandText = "";

    /**
     * Every screen draws through this Graphics into backBuffer. Because the buffer keeps its
     * pixels from frame to frame, a screen that redraws only a changed row still shows a complete
     * picture.
     */
    public Graphics offscreenGraphics = null;
    /**
     * Keeps run() looping; renderMenu and renderConfirm clear it before asking farm to quit.
     */
    public boolean running;
    /**
     * While true, keyPressed and commandAction drop input. initLevel sets it back to false.
     */
    public boolean idle;
    /**
     * When false, the up/down handling in renderMenu steps over row 1, so that row cannot be
     * selected.
     */
    public boolean hasSavedGame;
    /**
     * Latched input code, with -1 meaning nothing pending. keyPressed and commandAction write it,
     * and renderScreen and the screen handlers read it, then set it back to -1 once it has been
     * used.
     */
    public int command;
    public int keyState;
    /**
     * Holds getGameAction for the last key, kept apart from the numeric code in command.
     */
    public int action;
    public Farm farm;
    /**
     * Created with this view, so GameScreen and GameView call back and forth and share GameState.
     */
    public GameScreen gs;
    public Utility utility;
    public TextRenderer textRenderer;

    /**
     * Text lines for the current event scroller, info page or map message. Entries are nulled
     * before a new set is loaded.
     */
    public String[] menuTexts;
    /**
     * Loaded from "m" in the constructor. Indices 0-5 label the main menu rows, 6 and 7 the
     * two-choice dialog, 26-29 the sidebar rows, 41-44 the seasons, and 45-63 dialog texts.
     */
    public String[] strings;
    /**
     * icons[0] is the digit and mark sheet passed to drawNumber and drawSprite, icons[1] the
     * selected-button and frame sheet, and icons[2] the unselected button.
     */
    public Image[] icons;
    /**
     * Loaded on demand by loadBackgrounds and released by clearBackgrounds before a game starts.
     */
    public Image[] backgrounds;
    /**
     * sprites[0] holds whichever screen image is current (title, info arrows or event picture);
     * sprites[1] and sprites[2] hold the event end card.
     */
    public Image[] sprites;

    /**
     * Scratch values reused by many methods in turn. They carry no meaning between calls, and a
     * called method may overwrite the caller's value.
     */
    public int tempX;
    public int tempY;
    public int tileGroup;
    public int tempH;
    public int loopIndex;
    public int counter;
    public int tileValue;
    public int tempJ;
    public int tempM;
    public int tempN;
    /**
     * Counts painted frames and wraps at 1000. Since 1000 is a multiple of 8, the start screen's
     * blink based on frameCounter % 8 stays even across the wrap.
     */
    public int frameCounter;
    public int stage;
    /**
     * Sized to the full screen; paint copies it to the display in one drawImage.
     */
    private Image backBuffer;
    public Command blankCommand;
    public Command firstCommand;
    public Command secondCommand;
    public Command skipCommand;
    public Command nextCommand;
    /**
     * Ten Player slots indexed by sound number. Slots without a loaded file stay null.
     */
    private Player[] music = new Player[10];
    /**
     * A second switch, besides GameState.soundSetting, that playSound checks before starting a
     * player.
     */
    public boolean musicOn = true;

    public GameView(Farm farm) {
        loadSounds();
        // Must run before the Commands are built at 69 and 70, because a Command's label is fixed
        // when it is created.
        loadStrings();
        // The device decides which soft key each Command type lands on.
        this.blankCommand = new Command(" ", Command.SCREEN, 0);
        // firstCommand and nextCommand both end up as code 17, and secondCommand and skipCommand
        // as 16 (see commandAction).
        this.firstCommand = new Command(this.firstCommandText, Command.SCREEN, 1);
        this.secondCommand = new Command(this.secondCommandText, Command.OK, 1);
        this.skipCommand = new Command("Skip", Command.OK, 1);
        this.nextCommand = new Command("Next", Command.SCREEN, 1);
        // Registered once here; setSoftKeys and clearCommands only change which commands are
        // shown.
        setCommandListener(this);
        this.running = true;
        this.hasSavedGame = false;

        // GameState.screenWidth and screenHeight must be set before this view is built, since the
        // buffer size is taken from them once.
        this.backBuffer = Image.createImage(GameState.screenWidth, GameState.screenHeight);
        this.offscreenGraphics = this.backBuffer.getGraphics();
        this.farm = farm;
        this.utility = new Utility();
        this.textRenderer = new TextRenderer();
        this.gs = new GameScreen(this);
        this.icons = new Image[3];
        this.backgrounds = new Image[2];
        this.sprites = new Image[3];
        loadIcons();
        // Sets the view to loading step 0 with fullRedraw, loads the title image into sprites[0]
        // and starts sound 0.
        initLevel(true);
        this.farm.startGame(this);
        this.stage = 0;
        // Read after initLevel, so the main menu knows whether a save exists when it first
        // appears.
        this.hasSavedGame = this.utility.hasSave();

        // Without a stored flag, soundSetting defaults to 1, the only value for which playSound plays
        // anything. The flag is written back so later starts read it.
        if (!this.utility.loadFlag()) {
            GameState.soundSetting = 1;
            this.utility.saveFlag(GameState.soundSetting);
        }

        // The "m" table replaces any earlier strings array. renderScreen reads strings 57 and 58
        // on the start screen, so this must be loaded before that screen draws.
        this.strings = this.utility.loadStrings("m");

    }

    // Reads the two soft-key labels from /dat/com.dat, each enclosed in '|' markers.
    private void loadStrings() {

        // h records how far loading got before an exception: 0 while the file is read, 11 after it
        // is read, 22 while it is parsed. The catch prints it.
        int h = 0;
        try {
            // One read of at most 1000 bytes. Bytes not filled stay zero, and trim removes them
            // because they are below the space character.
            byte by[] = new byte[1000];
            InputStream fis = getClass().getResourceAsStream("/dat/com.dat");
            fis.read(by);
            String text = new String(by).trim();
            fis.close();
            h = 11;
            String[] ar = new String[2];

            // j is 1 while inside a '|' pair, and k counts closed pairs and indexes ar.
            int k = 0;
            int n = 0;
            int j = 0;
            h = 22;
            for (int i = 0; i < text.length(); i++) {
                String e = text.substring(i, i + 1);
                if (e.equals("|")) {
                    if (j == 0) {
                        j = 1;
                    } else {
                        j = 0;
                        n = 0;
                        k++;
                    }
                } else {
                    if (j == 1) {
                        // ar[k] starts null, so the first concatenation yields "null" followed by
                        // the character. substring(4) at 137 removes that prefix. For "|Menu|",
                        // ar[0] becomes "nullMenu" and then "Menu".
                        ar[k] = ar[k] + e;
                    }
                }
            }
            // Only pairs closed by a second '|' count, so text after an unmatched '|' is ignored.
            // A third closed pair would index ar[2], which throws; the catch then leaves both
            // labels as they were.
            for (int i = 0; i < k; i++) {
                ar[i] = ar[i].substring(4, ar[i].length());
                if (i == 0) {
                    this.firstCommandText = ar[i];
                } else if (i == 1) {
                    this.secondCommandText = ar[i];
                }

            }
        } catch (Exception ea) {
            // Failure only logs; the soft keys are then built with the empty labels.
            System.out.println("==txt file load err:" + ea + ",err cnt:" + h);
        }
    }
    /**
     * Declared here but initialized with the other fields before the constructor body runs, so
     * loadStrings' assignment survives.
     */
    public String secondCommandText = "";

    /**
     * n and p select the two commands shown: 0 blank, 1 firstCommand, 2 secondCommand, 3 Skip, 4
     * Next, and other values add nothing. All five are removed first, so each call leaves at most
     * the chosen pair. In MIDP, adding a command that is already present has no effect, so n equal
     * to p shows one command.
     */
    public void setSoftKeys(int n, int p) {
        this.removeCommand(this.blankCommand);
        this.removeCommand(this.firstCommand);
        this.removeCommand(this.secondCommand);
        this.removeCommand(this.skipCommand);
        this.removeCommand(this.nextCommand);
        switch (n) {
            case 0:
                this.addCommand(this.blankCommand);
                break;
            case 1:
                this.addCommand(this.firstCommand);
                break;
            case 2:
                this.addCommand(this.secondCommand);
                break;
            case 3:
                this.addCommand(this.skipCommand);
                break;
            case 4:
                this.addCommand(this.nextCommand);
                break;
            default:
                break;
        }

        switch (p) {
            case 0:
                this.addCommand(this.blankCommand);
                break;
            case 1:
                this.addCommand(this.firstCommand);
                break;
            case 2:
                this.addCommand(this.secondCommand);
                break;
            case 3:
                this.addCommand(this.skipCommand);
                break;
            case 4:
                this.addCommand(this.nextCommand);
                break;
            default:
                break;
        }

    }

    /**
     * The three loads share one try, so a failure on S0 leaves S1 and S2 unloaded as well.
     */
    public void loadIcons() {
        try {
            this.icons[0] = Image.createImage("/img/S0.png");
            this.icons[1] = Image.createImage("/img/S1.png");
            this.icons[2] = Image.createImage("/img/S2.png");

        } catch (Exception local) {
        }
    }

    /**
     * Called when the start screen, menu or event card needs backgrounds[0]. A failure leaves the
     * entries as they were.
     */
    public void loadBackgrounds() {
        try {
            this.backgrounds[0] = Image.createImage("/img/back.png");
            this.backgrounds[1] = Image.createImage("/img/back01.png");
        } catch (Exception local) {
        }
    }

    /**
     * Nulls both backgrounds and requests a collection, so their memory can be reclaimed before
     * the game screens load their own images.
     */
    public void clearBackgrounds() {
        this.loopIndex = 0;
        while (this.loopIndex < this.backgrounds.length) {
            this.backgrounds[this.loopIndex] = null;
            this.loopIndex++;
        }
        System.gc();
    }

    /**
     * Same removal as setSoftKeys but adds nothing. renderScreen uses it when the in-game menu
     * opens, so no soft key is shown while that menu is up.
     */
    public void clearCommands() {
        removeCommand(this.blankCommand);
        removeCommand(this.firstCommand);
        removeCommand(this.secondCommand);
        removeCommand(this.skipCommand);
        removeCommand(this.nextCommand);
    }

    /**
     * Translates soft-key Commands into the codes keyPressed uses for the raw soft keys, so
     * renderScreen treats both paths alike. blankCommand matches nothing and leaves command at -1.
     */
    public void commandAction(Command c, Displayable s) {
        if (this.idle) {
            return;
        }

        this.command = -1;
        System.out.println("\n\nc ==" + this.tileGroup + "\nd == " + this.tempH + "\nk == " + this.tileValue);

        // Skip shares code 16 with secondCommand. During tutorialStep mode, 16 ends that mode in
        // renderScreen.
        if ((c == this.secondCommand) || (c == this.skipCommand)) {
            System.out.println("if(c == com2 || c == com3)==");
            this.command = 16;

        } else if (c == this.firstCommand) {
            this.command = 17;

        } else if (c == this.nextCommand) {
            this.command = 17;
        }
    }

    // Maps key codes to internal codes: 1-10 digits, 11 fire, 12-15 up/down/left/right, 16/17 soft keys, 18 for -8.
    public void keyPressed(int keyCode) {
        // The latched codes are only read on the next frame, so a second key before then replaces
        // the first.
        if (this.idle) {
            return;
        }

        // A key with no mapping leaves command at -1, so renderScreen ignores it.
        this.keyState = -1;
        this.command = -1;
        this.action = -1;
        // '0' maps to 10 so that codes 1-9 stay equal to their digit. KEY_STAR and KEY_POUND act
        // like the two soft keys.
        if (keyCode == Canvas.KEY_NUM1) {
            this.command = 1;
        } else if (keyCode == Canvas.KEY_NUM2) {
            this.command = 2;
        } else if (keyCode == Canvas.KEY_NUM3) {
            this.command = 3;
        } else if (keyCode == Canvas.KEY_NUM4) {
            this.command = 4;
        } else if (keyCode == Canvas.KEY_NUM5) {
            this.command = 5;
        } else if (keyCode == Canvas.KEY_NUM6) {
            this.command = 6;
        } else if (keyCode == Canvas.KEY_NUM7) {
            this.command = 7;
        } else if (keyCode == Canvas.KEY_NUM8) {
            this.command = 8;
        } else if (keyCode == Canvas.KEY_NUM9) {
            this.command = 9;
        } else if (keyCode == Canvas.KEY_NUM0) {
            this.command = 10;
        } else if (keyCode == Canvas.KEY_STAR) {
            this.command = 16;
        } else if (keyCode == Canvas.KEY_POUND) {
            this.command = 17;
        } else if (keyCode == -10
                || keyCode == -5) {
            // Negative codes are device-specific soft and navigation keys. Both -5 and -10 count
            // as fire here.
            this.command = 11;
        } else if (keyCode == -1) {
            this.command = 12;
        } else if (keyCode == -2) {
            this.command = 13;
        } else if (keyCode == -3) {
            this.command = 14;
        } else if (keyCode == -4) {
            this.command = 15;
        } else if (keyCode == -6) {
            this.command = 16;
        } else if (keyCode == -7) {
            this.command = 17;
        } else if (keyCode == -8) {
            this.command = 18;
        }

        this.action = getGameAction(keyCode);
    }

    /**
     * Builds a new game in gs and GameState. season is set to 0 before the unit loop, so only level
     * codes with bit 0 of their top digits take part.
     */
    public void resetGame(GameView view) {
        // Clears the five upgrade levels that renderBoard, renderMap and the market list read.
        loopIndex = 0;
        while (loopIndex < 5) {
            gs.levels[loopIndex] = 0;
            loopIndex++;
        }

        loopIndex = 0;
        while (loopIndex < 5) {
            gs.slots[loopIndex] = 0;
            loopIndex++;
        }

        // Slots 0 and 1 get fixed starting values, and slots 2-4 stay 0.
        gs.slots[0] = 0x2a;
        gs.slots[1] = 0x29;
        // Starting resources. renderScreen later clamps money to 9999999, experience to 1000 and
        // totalScore to 10000.
        GameState.energy = 100;
        GameState.money = 1200;
        GameState.experience = 10;
        GameState.totalScore = 100;
        GameState.year = 0;
        GameState.season = 0;
        GameState.day = 0;
        GameState.timeLeft = 80;
        loopIndex = 0;
        // Column 0 of each of the four unit rows starts at 9. The loop below overwrites it for
        // each row it fills, so rows beyond the matching codes keep 9.
        while (loopIndex < 4) {
            gs.units[loopIndex][0] = 9;
            loopIndex++;
        }

        loopIndex = 0;
        counter = 0;
        while (loopIndex < 9) {
            // The digits above the eighth form a bit mask tested against bit GameState.season, and
            // the low three digits give a base and a spread. For 100000123 the mask is 1, the base
            // is (123 / 10) * 10 = 120 and the spread is 3 * 10 = 30.
            if (((GameState.levelCodes[loopIndex] / 100000000) & (1 << GameState.season)) != 0) {
                // -x % 10 in Java keeps the sign of x, so -(code) % 10 * 10 equals -(spread), and
                // the random offset lies between -spread and +spread. tileValue becomes the start
                // value and tempJ, drawn independently, the end value.
                this.tileValue = ((GameState.levelCodes[loopIndex] % 1000) / 10) * 10 + (this.utility.randomInt(-GameState.levelCodes[loopIndex] % 10 * 10, (GameState.levelCodes[loopIndex] % 10) * 10));
                this.tempJ = ((GameState.levelCodes[loopIndex] % 1000) / 10) * 10 + (this.utility.randomInt(-GameState.levelCodes[loopIndex] % 10 * 10, (GameState.levelCodes[loopIndex] % 10) * 10));

                gs.units[counter][0] = (short) loopIndex;
                gs.units[counter][1] = (short) this.tileValue;
                // Column 2 is a random step count starting at 1.
                gs.units[counter][2] = (short) this.utility.randomInt(1, 7);
                // Column 3 is the change per step, using integer division that truncates toward
                // zero. For example, a start of 110, an end of 140 and 3 steps give 10.
                gs.units[counter][3] = (short) ((this.tempJ - this.tileValue) / gs.units[counter][2]);
                gs.units[counter][4] = 0;
                counter++;
            }
            loopIndex++;
        }

        // storeLevel is reset before the loop so that exactly (0 + 1) * 12 = 12 board entries are
        // cleared.
        GameState.storeLevel = 0;
        loopIndex = 0;
        while (loopIndex < (GameState.storeLevel + 1) * 12) {
            gs.board[loopIndex] = 0;
            loopIndex++;
        }

        // The new game has one field, which sets the time-bar scale in renderHud and how many of
        // the four speed squares in renderSidebar are red.
        GameState.fieldCount = 1;

        GameState.preparedFields = 0;
        counter = 0;
        while (this.counter < 4) {
            loopIndex = 0;
            // 48 cells per group match the 8 by 6 grid that renderBoard reads as row * 8 + col.
            // Four groups are filled, and renderBoard picks one by GameState.currentField.
            while (loopIndex < 48) {
                // A remainder of 4 puts 24 in the cell and 3 puts 34; other remainders leave it
                // empty (0). renderBoard draws 24 with base frame 2 and 34 with frame 3.
                this.tileValue = this.utility.randomInt(0, 100) % 5;
                if (this.tileValue == 4) {
                    this.gs.cells[this.counter][this.loopIndex][0] = 24;
                } else if (this.tileValue == 3) {
                    this.gs.cells[this.counter][this.loopIndex][0] = 34;
                } else {
                    this.gs.cells[this.counter][this.loopIndex][0] = 0;
                }
                this.loopIndex++;
            }
            this.counter++;
        }

        loopIndex = 0;
        // Clears the event flags. eventFlags[0] gates market entry 4 in renderMap, and
        // eventFlags[5] sets the cursor size in renderBoard.
        while (loopIndex < 11) {
            gs.eventFlags[loopIndex] = 0;
            loopIndex++;
        }
    }

    /**
     * Runs until running is cleared. serviceRepaints blocks until paint finishes, so frames do not
     * queue up behind the sleep.
     */
    public void run() {
        while (this.running) {
            this.farm.sleepMillis(40);
            repaint();
            serviceRepaints();
        }
    }

    /**
     * GameState.saved asks for one garbage collection on the next frame, and the flag is cleared
     * so it runs once.
     */
    public void paint(Graphics g) {
        if (GameState.saved) {
            GameState.saved = false;
            this.utility.runtime.gc();
        }

        // Renders into the back buffer first, then copies the whole buffer, so the display never
        // shows a half-drawn frame.
        renderScreen(this.offscreenGraphics);
        g.drawImage(this.backBuffer, 0, 0, 0);
        this.frameCounter++;
        if (this.frameCounter == 1000) {
            this.frameCounter = 0;
        }
    }

    public void renderScreen(Graphics g) {

        try {

            // State 200 is entered from showNotify while a game screen (60-69) was shown. It only
            // draws a band over the frozen back buffer, and any key resumes the state kept in
            // returnScreen. For info pages 30-33, prevReturnScreen holds the state to resume instead.
            if (GameState.screen == 200) {
                if (this.command > 0) {
                    if (GameState.returnScreen >= 30 && GameState.returnScreen <= 33) {
                        GameState.returnScreen = GameState.prevReturnScreen;
                    }
                    GameState.screen = GameState.returnScreen;
                    GameState.fullRedraw = true;
                } else {
                    g.setColor(0x00ff0000);
                    // A 24-pixel band centred vertically, drawn each frame over the frozen
                    // picture.
                    g.fillRect(0, (GameState.screenHeight - 24) / 2, GameState.screenWidth, 24);
                    g.setColor(0x00ffffff);
                    g.drawString("PAUSE", GameState.screenWidth / 2, (GameState.screenHeight - 24) / 2 + 8, Graphics.TOP | Graphics.HCENTER);
                }
                // Returning here skips the clamps and the command reset at the end, so the overlay
                // leaves no side effects.
                return;

            }
            // The in-game menu opened by soft key 16. Digits 1-4 pick a row and act like fire. Row
            // 0 resumes, row 1 opens info page 30, row 2 toggles GameState.soundSetting (which playSound
            // checks), and row 3 opens quit confirmation 38. The state to return to is stored in
            // returnScreen before leaving.
            if (GameState.paused && GameState.tutorialStep == -1) {
                // Digit n selects row n-1 and is then handled as fire (11), so one key both moves
                // and confirms.
                if (this.command >= 1 && this.command <= 4) {
                    GameState.gameMenuRow = this.command - 1;
                    this.command = 11;
                    if (GameState.gameMenuRow == 2) {
                        renderSoftMenu(g);
                    }
                }
                if (this.command == 11) {
                    if (GameState.gameMenuRow == 0) {
                        // Row 0 brings back soft keys 1 and 2, which were removed by clearCommands
                        // when the menu opened.
                        setSoftKeys(1, 2);
                        GameState.paused = false;
                        GameState.fullRedraw = true;
                    }

                    if (GameState.gameMenuRow == 1) {
                        GameState.paused = false;
                        // The game state is kept in returnScreen so renderInfo can return to it from page
                        // 30.
                        GameState.returnScreen = GameState.screen;
                        GameState.screen = 30;
                        GameState.fullRedraw = true;
                        try {
                            // H.png holds the page arrows that renderInfo cuts from sprites[0].
                            // jumps 0 below opens page 0.
                            this.sprites[0] = Image.createImage("/img/H.png");
                        } catch (Exception localException) {
                        }
                        GameState.jumps = 0;
                        this.command = -1;
                        GameState.gameMenuRow = 0;
                        return;
                    } else if (GameState.gameMenuRow == 2) {
                        // Adding 1 mod 2 flips 0 and 1. The click is played after the flip, so it
                        // sounds only when sound has just been turned on.
                        GameState.soundSetting = (GameState.soundSetting + 1) % 2;
                        playSound(3);
                        this.utility.saveFlag(GameState.soundSetting);
                        renderSoftMenu(g);
                    } else if (GameState.gameMenuRow == 4) {
                        GameState.paused = false;
                        GameState.fullRedraw = true;
                        GameState.returnScreen = GameState.screen;
                        GameState.screen = 21;
                        GameState.menuRow = 0;
                        GameState.jumps = 0;
                        this.utility.saveGame(this.gs);
                        if (!this.hasSavedGame) {
                            this.hasSavedGame = this.utility.hasSave();
                        }

                        loadBackgrounds();
                        this.command = -1;
                        GameState.gameMenuRow = 0;
                        return;
                    } else if (GameState.gameMenuRow == 3) {
                        GameState.paused = false;
                        // The game state is kept so that renderConfirm can return to it when the
                        // player declines.
                        GameState.returnScreen = GameState.screen;
                        GameState.screen = 38;
                        this.command = -1;
                        GameState.fullRedraw = true;
                        GameState.gameMenuRow = 0;
                        return;
                    }

                } else if (this.command == 12
                        || this.command == 13) {
                    if (this.command == 12) {
                        // Adding 3 mod 4 steps up with wrap-around: row 0 goes to row 3.
                        GameState.gameMenuRow = (GameState.gameMenuRow + 3) % 4;
                    } else {
                        if (this.command == 13) {
                            GameState.gameMenuRow = (GameState.gameMenuRow + 1) % 4;
                        }
                    }
                    renderSoftMenu(g);
                } else if (GameState.gameMenuRow == 2
                        && (this.command == 14 || this.command == 15)) {
                    if (this.command == 14) {
                        // Adding 3 or 1 mod 2 both flip the setting, so left and right each toggle
                        // it.
                        GameState.soundSetting = (GameState.soundSetting + 3) % 2;
                    } else {
                        if (this.command == 15) {
                            GameState.soundSetting = (GameState.soundSetting + 1) % 2;
                        }
                    }

                    playSound(3);
                    this.utility.saveFlag(GameState.soundSetting);
                    renderSoftMenu(g);
                }

                // Input is used up here, even when it matched no branch above.
                if (this.command > 0) {
                    this.command = -1;
                }

                // Without a full redraw the frame ends here, so the game screen is not repainted
                // over the menu. When resume sets fullRedraw, the frame goes on and repaints the
                // game.
                if (!GameState.fullRedraw) {
                    return;
                }
            }
            if (GameState.fullRedraw
                    && GameState.screen >= 40
                    && GameState.screen < 120) {
                // On a full redraw of a game screen, the action bar, status bar and time bar are
                // drawn before the screen's own painter.
                this.gs.drawActionBar(g, true, 0);
                this.gs.drawStatusBar(g, true, true);
                renderHud(g, true);
            }
            if (GameState.fullRedraw) {
                // A frame that begins a full redraw discards its latched input, so a key pressed
                // while a new screen is first drawn does not act on it.
                this.command = -1;
            }
            // Soft key 16 while tutorialStep is 0 or above ends that mode. Its buffers are
            // released, a fresh game is built, and the view moves to state 47 with a 1 s timer.
            if (GameState.tutorialStep >= 0 && this.command == 16) {
                setSoftKeys(0, 2);
                if (GameState.screen >= 60
                        && GameState.screen < 70) {
                    this.gs.onResume();
                } else {
                    if (GameState.screen >= 50
                            && GameState.screen < 60) {
                        this.gs.onExit();
                    }
                }
                this.gs.loadTexts();
                GameState.tutorialStep = -1;
                resetGame(this);
                GameState.screen = 47;
                startTimer(1000);
                GameState.fullRedraw = true;
                GameState.tool = 0;
                GameState.currentField = 0;
                GameState.prevCursor = 0;
                GameState.cursor = 0;
                this.gs.saveData = null;
                this.gs.backdrop = null;

                this.command = -1;
                setLayout(GameState.screen);
                return;
            }
            if (GameState.screen >= 0
                    && GameState.screen < 10) {
                // The loading step goes straight to start screen 11 after loading backgrounds,
                // with fullRedraw set.
                loadBackgrounds();
                GameState.screen = 11;
                GameState.fullRedraw = true;

            } else if (GameState.screen >= 10 && GameState.screen < 20) {
                // Any key at 11 releases the title sprites and opens main menu 20 at row 0.
                if (GameState.screen == 11 && this.command > 0) {
                    this.sprites[0] = null;
                    this.loopIndex = 0;
                    while (this.loopIndex < this.sprites.length) {
                        this.sprites[this.loopIndex] = null;
                        this.loopIndex++;
                    }
                    System.gc();
                    GameState.screen = 20;
                    GameState.fullRedraw = true;
                    GameState.menuRow = 0;
                    this.command = -1;

                    return;
                }
                if (GameState.fullRedraw) {
                    GameState.fullRedraw = false;
                }
                // The background is redrawn on every frame, which erases the blinking text on the
                // frames that skip it.
                g.drawImage(this.backgrounds[0], GameState.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(this.sprites[0], GameState.screenWidth / 2, GameState.screenHeight - 15, Graphics.TOP | Graphics.HCENTER);

                // The text shows on frames whose counter mod 8 is 5, 6 or 7, that is 3 of every 8
                // frames.
                if (this.frameCounter % 8 >= 5) {
                    g.setColor(0x000000ff);
                    this.textRenderer.drawText(g, this.strings[57], GameState.screenWidth / 2, GameState.screenHeight - 30 - 14, Graphics.TOP | Graphics.HCENTER);
                    this.textRenderer.drawText(g, this.strings[58], GameState.screenWidth / 2, GameState.screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
                }
            } else {
                if (GameState.screen >= 20
                        && GameState.screen < 30) {
                    renderMenu(g);
                } else if (GameState.screen >= 38
                        && GameState.screen < 40) {
                    renderConfirm(g);
                } else if (GameState.screen >= 30
                        && GameState.screen < 38) {
                    renderInfo(g);
                } else if (GameState.screen >= 120
                        && GameState.screen <= 122) {
                    // Fire on end card 122 ends the event: texts are released, a fresh game is
                    // built and saved so the menu offers it, and the view returns to start screen
                    // 11.
                    if (this.command == 11 && GameState.screen == 122) {
                        this.loopIndex = 0;
                        while (this.loopIndex < this.menuTexts.length) {
                            this.menuTexts[this.loopIndex] = null;
                            this.loopIndex++;
                        }
                        // initLevel sets screen 0 and reloads the title image into sprites[0];
                        // screen is then set to 11 below, skipping the loading step because the
                        // backgrounds are already loaded.
                        initLevel(false);
                        resetGame(this);
                        this.utility.saveGame(this.gs);
                        this.hasSavedGame = this.utility.hasSave();
                        GameState.screen = 11;
                        return;
                    }
                    // Each due interval moves the text up 4 px. Scrolling stops once 129 + itemCount *
                    // 13 - jumps * 4 reaches 51 or less. With itemCount 0 that happens at jumps 20,
                    // which is 20 steps of the 200 ms timer from showEvent, about 4 s.
                    if (GameState.screen == 120
                            && 129 + GameState.itemCount * 13 - GameState.jumps * 4 > 51
                            && isFrameDue()) {
                        GameState.jumps++;
                        GameState.dirty = true;
                        if (129 + GameState.itemCount * 13 - GameState.jumps * 4 <= 51) {
                            // Reaching the stop point switches to end card 122 and loads its two
                            // images. locked makes the card draw on the next frame.
                            GameState.screen = 122;
                            loadBackgrounds();
                            try {
                                this.sprites[1] = Image.createImage("/img/E3.png");
                                this.sprites[2] = Image.createImage("/img/Im2.png");
                            } catch (Exception localException1) {
                            }

                            GameState.locked = true;
                            return;
                        }
                    }
                    if (GameState.fullRedraw) {
                        GameState.fullRedraw = false;
                        GameState.dirty = false;
                        GameState.locked = false;
                        // On a full redraw, 120 clears the screen, draws the event picture near
                        // the top and sets dirty so the text band follows; 122 sets locked to draw
                        // the end card.
                        if (GameState.screen == 120) {
                            g.setColor(0);
                            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                            g.drawImage(this.sprites[0], GameState.screenWidth / 2, 7, Graphics.TOP | Graphics.HCENTER);
                            GameState.dirty = true;
                        } else if (GameState.screen == 122) {
                            GameState.locked = true;
                        }
                    }
                    if (GameState.dirty) {
                        GameState.dirty = false;
                        // Clips to a 128 by 72 band starting at y 57 and refills it, so earlier
                        // text positions are wiped before the lines are drawn again.
                        g.setClip(0, 57, 128, 72);
                        g.setColor(16772096);
                        g.fillRect(0, 57, 128, 72);

                        g.setColor(0x00ffffff);
                        this.counter = 0;
                        this.loopIndex = 0;
                        while (this.loopIndex < this.menuTexts.length) {
                            this.counter = 110 + this.loopIndex * 13 - GameState.jumps * 4;
                            if (this.counter > 51
                                    && this.counter < 110) {

                                this.textRenderer.drawText(g, this.menuTexts[this.loopIndex], 60, this.counter + 1, Graphics.TOP | Graphics.HCENTER);
                            }
                            this.loopIndex++;
                        }
                    }
                    // Draws the end card full screen: the background, sprites[1] centred and
                    // sprites[2] near the bottom edge.
                    if (GameState.locked) {
                        GameState.locked = false;
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        g.drawImage(this.backgrounds[0], GameState.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                        g.drawImage(this.sprites[1], GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(this.sprites[2], GameState.screenWidth / 2, GameState.screenHeight - 7, Graphics.HCENTER | Graphics.VCENTER);
                    }

                } else if (GameState.screen >= 40
                        && GameState.screen < 50) {
                    // Screens 40-119 are painted by GameScreen, except 70-79, which renderMap
                    // draws here.
                    this.gs.updateMenu(g);
                } else if (GameState.screen >= 50
                        && GameState.screen < 60) {
                    this.gs.paintHarvest(g);
                } else {
                    if (GameState.screen >= 60
                            && GameState.screen < 70) {
                        this.gs.paintField(g);
                    } else if (GameState.screen >= 70
                            && GameState.screen < 80) {
                        renderMap(g);
                    } else {
                        if (GameState.screen >= 80
                                && GameState.screen < 90) {
                            this.gs.paintMarket(g);
                        } else {
                            if (GameState.screen >= 90
                                    && GameState.screen < 120) {
                                this.gs.paintShop(g);
                            }
                        }
                    }
                }
            }
            // Soft key 16 on a game screen opens the in-game menu: the soft keys are removed and
            // paused is set. The next frames then go through the paused branch at the top.
            if (GameState.tutorialStep == -1
                    && this.command == 16
                    && !GameState.paused && GameState.screen >= 40
                    && GameState.screen < 120) {
                clearCommands();
                GameState.paused = true;
                renderSoftMenu(g);
            }

            // Clamps run every frame after the screen handlers, so values raised during a frame
            // are capped before the next one draws them.
            if (GameState.money > 9999999) {
                GameState.money = 9999999;
            }
            if (GameState.experience > 1000) {
                GameState.experience = 1000;
            }
            if (GameState.totalScore > 10000) {
                GameState.totalScore = 10000;
            }
            // Consumes input the screen handlers left set, so a key is handled at most once unless
            // an exception skips this line.
            if (this.command > 0) {
                this.command = -1;
            }
        } catch (Exception ex) {
            // An exception abandons the rest of the frame. command is not reset in that case, so the
            // same input is seen again on the next frame.
            System.out.println("===========paint err:" + ex);
        }
    }

    /**
     * Handles the main menu (20 and 21) and its dialogs 22-29. On the menu, GameState.menuRow
     * is the selected row (0-5) and prevMenuRow the row selected before it; after a move only those two
     * rows are redrawn. States 24 and 25 start a new or saved game and fall through to the setup
     * at the end.
     */
    public void renderMenu(Graphics g) {
        // Keeps the in-game menu starting at row 0 the next time it opens.
        GameState.gameMenuRow = 0;

        if (GameState.screen == 20
                || GameState.screen == 21) {
            if (this.command >= 1
                    && this.command <= 7) {
                // Digits 1-7 pick row digit-1 and then act as fire.
                GameState.menuRow = this.command - 1;
                this.command = 11;
            }
            if (this.command == 11) {
                // Row 5 leads to quit confirmation and plays no click.
                if (GameState.menuRow != 5) {
                    playSound(3);
                }
                if (GameState.menuRow == 0
                        || GameState.menuRow == 1) {
                    // With a save, row 0 first asks at dialog 27 before a new game replaces it.
                    if (this.utility.hasSave()) {
                        if (GameState.menuRow == 0) {
                            GameState.screen = 27;
                            this.command = -1;

                            GameState.locked = true;
                        } else if (GameState.menuRow == 1) {
                            // From 20, the saved game loads within this same call, because the end
                            // of this method treats 24 and 25 as setup states.
                            if (GameState.screen == 20) {
                                GameState.screen = 25;
                                GameState.fullRedraw = true;
                                GameState.jumps = 15;
                                startTimer(350);
                            } else {
                                // From 21, load opens two-choice dialog 22, with jumps as its
                                // selection and active to draw it.
                                GameState.screen = 22;
                                GameState.jumps = 0;
                                GameState.dirty = true;
                                GameState.active = true;
                            }
                        }
                    } else if (GameState.menuRow == 0) {
                        if (GameState.screen == 20) {
                            // With no save, row 0 from 20 starts a new game with tutorialStep 0,
                            // which later sets the Skip and Next soft keys and the face backdrop.
                            GameState.tutorialStep = 0;

                            GameState.screen = 24;
                            GameState.fullRedraw = true;
                            GameState.jumps = 15;
                            startTimer(350);
                        } else {
                            // Without a save, row 0 from 21 shows dialog 27 together with the
                            // title panel that hasWon draws.
                            this.loopIndex = GameState.screen;
                            GameState.screen = 27;
                            GameState.hasWon = true;
                        }
                    } else {
                        // Row 1 without a save shows notice 29.
                        GameState.screen = 29;
                        GameState.locked = true;
                        this.command = -1;
                    }
                } else {
                    if (GameState.menuRow == 3) {
                        // jumps keeps the menu state (20 or 21) so that dialog 23 can return to it
                        // at 895.
                        GameState.jumps = GameState.screen;
                        GameState.screen = 23;
                        GameState.dirty = true;
                        GameState.hasWon = true;
                        GameState.hasLost = true;
                    } else if (GameState.menuRow == 2
                            || GameState.menuRow == 4) {
                        // Adding 10 marks that the page was opened from 21; renderInfo sees
                        // menuRow above 10 and strips it with % 10. Row 2 at 21 becomes 12, which
                        // opens page 31 and later returns to 21 with row 2.
                        if (GameState.screen == 21) {
                            GameState.menuRow += 10;
                        }
                        if (GameState.menuRow % 10 == 2) {
                            GameState.screen = 31;
                        } else if (GameState.menuRow % 10 == 4) {
                            GameState.screen = 32;
                        }
                        try {
                            // The info pages draw their arrows from this image.
                            this.sprites[0] = Image.createImage("/img/H.png");
                        } catch (Exception localException3) {
                        }

                        GameState.fullRedraw = true;
                        GameState.jumps = 0;
                        this.command = -1;

                        return;
                    } else if (GameState.menuRow == 5) {
                        // Opens quit confirmation 28, and locked draws its text.
                        GameState.jumps = GameState.screen;
                        GameState.screen = 28;
                        GameState.locked = true;
                    }
                }
            } else if (this.command == 12) {
                playSound(3);
                // prevMenuRow keeps the row being left so that only the two affected rows are
                // redrawn. Adding 5 mod 6 steps up with wrap-around.
                GameState.prevMenuRow = GameState.menuRow;
                GameState.menuRow = (GameState.menuRow + 5) % 6;
                if (!this.hasSavedGame && GameState.menuRow == 1) {
                    GameState.menuRow -= 1;
                }
                GameState.dirty = true;
            } else if (this.command == 13) {
                playSound(3);
                GameState.prevMenuRow = GameState.menuRow;
                GameState.menuRow = (GameState.menuRow + 1) % 6;
                if (!this.hasSavedGame && GameState.menuRow == 1) {
                    GameState.menuRow += 1;
                }
                GameState.dirty = true;
            }
        } else if (GameState.screen == 22) {
            if (this.command >= 1 && this.command <= 2) {
                // Dialog 22 has two options, and jumps holds the selected one (0 or 1). Digits 1
                // and 2 select and confirm in one step.
                GameState.jumps = this.command - 1;
                this.command = 11;
            }
            if (this.command == 11) {
                // Option 0 loads the save, or starts a new game at 24 if the save is gone. Option
                // 1 returns to 21 with a full redraw.
                if (GameState.jumps == 0) {
                    GameState.screen = 25;
                    if (!this.utility.hasSave()) {
                        GameState.screen = 24;
                    }
                } else if (GameState.jumps == 1) {
                    GameState.screen = 21;
                    GameState.fullRedraw = true;
                }
            } else if (this.command == 12) {
                // With only two options, up and down both just flip the selection.
                GameState.jumps = (GameState.jumps + 1) % 2;
                GameState.active = true;
            } else if (this.command == 13) {
                GameState.jumps = (GameState.jumps + 1) % 2;
                GameState.active = true;
            }
        } else if (GameState.screen == 23) {
            if (this.command == 11) {
                playSound(3);
                // Returns to the menu state stored in jumps when dialog 23 was opened.
                GameState.screen = GameState.jumps;
                GameState.fullRedraw = true;
            } else if (this.command == 14 || this.command == 15) {
                if (this.command == 14) {
                    GameState.soundSetting = (GameState.soundSetting + 3) % 2;
                } else if (this.command == 15) {
                    GameState.soundSetting = (GameState.soundSetting + 1) % 2;
                }
                playSound(3);
                this.utility.saveFlag(GameState.soundSetting);
                // Redraws the sound dialog so the new setting is highlighted.
                GameState.hasLost = true;
            }
        } else if (GameState.screen == 27) {
            // At 27, fire or 1 moves on to confirmation 26, and 17 or 2 goes back to menu 20.
            if (this.command != 11 && this.command != 1) {
                if (this.command == 17 || this.command == 2) {
                    GameState.menuRow = 0;
                    GameState.screen = 20;
                    this.command = -1;
                    GameState.fullRedraw = true;
                }
            } else {
                // locked makes the 26 text draw in the same call.
                GameState.screen = 26;
                this.command = -1;
                GameState.locked = true;
            }
        } else if (GameState.screen == 26) {
            if (this.command != 11 && this.command != 1) {
                // Declining at 26 still starts a new game at 24, reached through the setup at the
                // end of this method.
                if (this.command == 17 || this.command == 2) {
                    GameState.menuRow = 0;
                    GameState.screen = 24;
                    this.command = -1;
                    GameState.fullRedraw = true;
                }
            } else {
                // Confirming at 26 starts a new game with tutorialStep 0. Declining also starts a
                // new game but leaves tutorialStep unchanged.
                GameState.tutorialStep = 0;
                GameState.jumps = 15;
                GameState.screen = 24;
            }
        } else if (GameState.screen == 28) {
            // At 28, fire or 1 quits; 17 or 2 returns to 20.
            if (this.command != 11 && this.command != 1) {
                if (this.command == 17 || this.command == 2) {
                    GameState.menuRow = 0;
                    GameState.screen = 20;
                    this.command = -1;
                    GameState.fullRedraw = true;
                }
            } else {
                // Stops the frame loop before handing control to farm.quit.
                this.running = false;
                this.farm.quit();
            }
        } else if (GameState.screen == 29 && this.command > 0) {
            // Notice 29 closes on any key and returns to menu 20 with a full redraw.
            GameState.menuRow = 0;
            GameState.screen = 20;
            this.command = -1;
            GameState.fullRedraw = true;
        }

        // States other than 24 and 25 only draw here; the setup after this block runs for those
        // two.
        if (GameState.screen != 24
                && GameState.screen != 25) {
            if (GameState.fullRedraw) {
                // A full redraw clears every partial-draw flag first, then sets back those that
                // state 20-23 needs, so each part of the screen is drawn once.
                GameState.active = false;
                GameState.locked = false;
                GameState.hasLost = false;
                GameState.hasWon = false;
                GameState.dirty = false;
                if (GameState.screen >= 20
                        && GameState.screen <= 23) {
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    g.drawImage(this.backgrounds[0], GameState.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                    GameState.dirty = true;
                    if (GameState.screen == 22) {
                        GameState.active = true;
                    } else if (GameState.screen == 23) {
                        GameState.hasWon = true;
                        GameState.hasLost = true;
                    }
                    GameState.locked = false;
                }
            }
            // In the menu, the shared flags mean: dirty for the menu rows, hasWon for the title
            // panel, hasLost for the sound dialog, locked for the message dialogs and active for
            // the two-choice dialog. Each is cleared as it is drawn.
            if (GameState.dirty) {
                GameState.dirty = false;
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                // Rows sit at y 5 + 18·row, and x (screenWidth - 98) / 2 centres a 98-pixel
                // button: row 3 is at y 59, and with a 128-pixel screen x is 15.
                this.loopIndex = 5;
                this.counter = 0;
                while (this.counter < 6) {
                    if ((GameState.fullRedraw)
                            || (this.counter == GameState.prevMenuRow)
                            || (this.counter == GameState.menuRow)) {

                        // Each redrawn row first gets the plain button with black text; the
                        // selected row is then drawn over it with icons[1] and color 255.
                        g.drawImage(this.icons[2], (GameState.screenWidth - 98) / 2, this.loopIndex + this.counter * 18, Graphics.LEFT | Graphics.TOP);
                        this.utility.drawNumber(g, this.icons[0], (GameState.screenWidth - 98) / 2 + 10, this.loopIndex + this.counter * 18 + 6, this.counter + 1, Graphics.LEFT | Graphics.TOP);

                        g.setColor(0);
                        this.textRenderer.drawText(g, this.strings[this.counter], (GameState.screenWidth - 98) / 2 + 13, this.loopIndex + this.counter * 18 + 4, Graphics.LEFT | Graphics.TOP);
                        if (this.counter == GameState.menuRow) {
                            g.drawImage(this.icons[1], (GameState.screenWidth - 98) / 2, this.loopIndex + this.counter * 18, Graphics.LEFT | Graphics.TOP);
                            this.utility.drawNumber(g, this.icons[0], (GameState.screenWidth - 98) / 2 + 10, this.loopIndex + this.counter * 18 + 6, this.counter + 1, Graphics.LEFT | Graphics.TOP);

                            g.setColor(255);
                            this.textRenderer.drawText(g, this.strings[this.counter], (GameState.screenWidth - 98) / 2 + 13, this.loopIndex + this.counter * 18 + 4, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    this.counter++;
                }
                // Syncs prevMenuRow so the next partial redraw repaints only the rows that change
                // after this.
                GameState.prevMenuRow = GameState.menuRow;
            }
            if (GameState.hasWon) {
                GameState.hasWon = false;
                // The title panel uses strings 45 in red inside a 110 by 45 dialog.
                drawDialog(g, 110, 45);
                g.setColor(0x00ff0000);
                this.textRenderer.drawText(g, this.strings[45], GameState.screenWidth / 2, GameState.screenHeight / 2 - 51, Graphics.TOP | Graphics.HCENTER);
            }
            if (GameState.hasLost) {
                GameState.hasLost = false;
                // The sound dialog shows the title, then strings 47 (setting 0) on the left and 46
                // (setting 1) on the right, first in black.
                drawDialog(g, 110, 45);
                this.textRenderer.drawText(g, this.strings[45], GameState.screenWidth / 2, GameState.screenHeight / 2 - 51, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0);
                this.textRenderer.drawText(g, this.strings[47], GameState.screenWidth / 2 - 34 + 3, GameState.screenHeight / 2 - 29, Graphics.LEFT | Graphics.TOP);
                this.textRenderer.drawText(g, this.strings[46], GameState.screenWidth / 2 + 28 - 2, GameState.screenHeight / 2 - 29, Graphics.RIGHT | Graphics.TOP);

                g.setColor(0x00ff0000);
                // The active setting's label is redrawn in red and framed by two marks from icons[0].
                if (GameState.soundSetting == 0) {
                    this.textRenderer.drawText(g, this.strings[47], GameState.screenWidth / 2 - 34 + 3, GameState.screenHeight / 2 - 29, Graphics.LEFT | Graphics.TOP);
                } else {
                    this.textRenderer.drawText(g, this.strings[46], GameState.screenWidth / 2 + 28 - 2, GameState.screenHeight / 2 - 29, Graphics.RIGHT | Graphics.TOP);
                }

                if (GameState.soundSetting == 0) {
                    // The two marks are 7-pixel squares cut from icons[0] at source x 65, placed
                    // on either side of the active label.
                    this.utility.drawSprite(g, this.icons[0], GameState.screenWidth / 2 - 34 - 2 - 8, GameState.screenHeight / 2 - 29 + 2, 65, 0, 7, 7, 0, 0);
                    this.utility.drawSprite(g, this.icons[0], GameState.screenWidth / 2 - 34 + 24, GameState.screenHeight / 2 - 29 + 2, 65, 0, 7, 7, 0, 0);
                } else {
                    this.utility.drawSprite(g, this.icons[0], GameState.screenWidth / 2 + 28 - 24, GameState.screenHeight / 2 - 29 + 2, 65, 0, 7, 7, 0, 0);
                    this.utility.drawSprite(g, this.icons[0], GameState.screenWidth / 2 + 28 + 2, GameState.screenHeight / 2 - 29 + 2, 65, 0, 7, 7, 0, 0);
                }
            }
            if (GameState.locked) {
                GameState.locked = false;
                drawDialog(g, 110, 45);
                g.setColor(0);
                // The message dialogs 26-29 each draw two or three lines from strings 51-63 at
                // fixed heights of the 110 by 45 dialog.
                if (GameState.screen == 26) {
                    this.textRenderer.drawText(g, this.strings[59], GameState.screenWidth / 2, GameState.screenHeight / 2 - 51, Graphics.TOP | Graphics.HCENTER);
                    this.textRenderer.drawText(g, this.strings[60], GameState.screenWidth / 2, GameState.screenHeight / 2 - 51 + 12, Graphics.TOP | Graphics.HCENTER);
                    this.textRenderer.drawText(g, this.strings[61], GameState.screenWidth / 2, GameState.screenHeight / 2 - 29, Graphics.TOP | Graphics.HCENTER);
                } else if (GameState.screen == 27) {
                    this.textRenderer.drawText(g, this.strings[51], GameState.screenWidth / 2, GameState.screenHeight / 2 - 51, Graphics.TOP | Graphics.HCENTER);
                    this.textRenderer.drawText(g, this.strings[52], GameState.screenWidth / 2, GameState.screenHeight / 2 - 29, Graphics.TOP | Graphics.HCENTER);
                } else if (GameState.screen == 28) {
                    this.textRenderer.drawText(g, this.strings[54], GameState.screenWidth / 2, GameState.screenHeight / 2 - 51, Graphics.TOP | Graphics.HCENTER);
                    this.textRenderer.drawText(g, this.strings[55], GameState.screenWidth / 2, GameState.screenHeight / 2 - 51 + 12, Graphics.TOP | Graphics.HCENTER);
                    this.textRenderer.drawText(g, this.strings[56], GameState.screenWidth / 2, GameState.screenHeight / 2 - 29, Graphics.TOP | Graphics.HCENTER);
                } else if (GameState.screen == 29) {
                    this.textRenderer.drawText(g, this.strings[62], GameState.screenWidth / 2, GameState.screenHeight / 2 - 51, Graphics.TOP | Graphics.HCENTER);
                    this.textRenderer.drawText(g, this.strings[63], GameState.screenWidth / 2, GameState.screenHeight / 2 - 51 + 12, Graphics.TOP | Graphics.HCENTER);
                }

            }

            if (GameState.active) {
                GameState.active = false;
                // Two numbered options, strings 6 and 7, 15 px apart from y 14.
                drawDialog(g, 110, 45);
                this.loopIndex = 0;
                while (this.loopIndex < 2) {
                    this.utility.drawNumber(g, this.icons[0], GameState.screenWidth - 115 + 10, 14 + this.loopIndex * 15 + 6, this.loopIndex + 1, Graphics.LEFT | Graphics.TOP);
                    g.setColor(0);
                    this.textRenderer.drawText(g, this.strings[this.loopIndex == 0 ? 6 : 7], GameState.screenWidth - 115 + 14, 14 + this.loopIndex * 15 + 5, Graphics.LEFT | Graphics.TOP);
                    this.loopIndex++;
                }

            }

            // Cleared here so the following frames take the partial-draw paths.
            GameState.fullRedraw = false;
            return;
        }

        // State 24 builds a fresh game and 25 reads the saved one. The game then starts at 47 or
        // 40 with fullRedraw set, so its first frame is drawn in full.
        if (GameState.screen == 24) {
            resetGame(this);
        } else if (GameState.screen == 25) {
            this.utility.loadGame(this.gs);
        }

        // The game's first frame must be drawn in full, since the menu picture is still in the
        // back buffer.
        GameState.fullRedraw = true;

        if (GameState.screen == 24
                || GameState.screen == 25) {
            // tool, currentField and cursor are reset whether the game is new or loaded.
            GameState.tool = 0;
            GameState.currentField = 0;
            GameState.cursor = 0;
            if (GameState.screen == 24) {
                GameState.screen = 47;
                // The start timer is 1 s normally and 100 ms when the game begins with
                // tutorialStep set.
                if (GameState.tutorialStep == -1) {
                    startTimer(1000);
                } else {
                    startTimer(100);
                }

            } else {
                GameState.screen = 40;
            }

        }

        // Menu images are released before GameScreen loads its own.
        clearBackgrounds();
        this.loopIndex = 0;
        while (this.loopIndex < this.sprites.length) {
            this.sprites[this.loopIndex] = null;
            this.loopIndex++;
        }
        System.gc();
        this.gs.onLoad();
        // Each game screen range gets its GameScreen preparation: 40-49 loads texts, 60-69 also
        // starts a 1 s timer, and 70-119 releases texts.
        if (GameState.screen >= 40
                && GameState.screen < 50) {
            this.gs.loadTexts();

        } else if (GameState.screen >= 50
                && GameState.screen < 60) {
            this.gs.onShow();
        } else if (GameState.screen >= 60
                && GameState.screen < 70) {
            this.gs.onStop();
            startTimer(1000);
        } else if (GameState.screen >= 70
                && GameState.screen < 120) {
            this.gs.releaseTexts();
        }

        // With tutorialStep set, a 50-byte buffer and the face image for drawTextBox are
        // prepared, and the soft keys become Skip and Next.
        if (GameState.tutorialStep != -1) {
            this.gs.saveData = new byte[50];

            setSoftKeys(3, 4);
            try {
                this.gs.backdrop = Image.createImage("/img/farmer_face.png");
            } catch (Exception localException6) {
            }
        }

        // Fills gs.tabLevels for the new screen and resets choice to 0.
        setLayout(GameState.screen);
        // Drops any key pressed during setup.
        this.command = -1;
    }

    /**
     * Quit confirmation (38) reached from the in-game menu: 1 or fire quits, and 2 returns to the
     * state kept in returnScreen.
     */
    public void renderConfirm(Graphics g) {
        // Confirming ends the loop and quits; 2 restores the game state with paused cleared and a
        // full redraw.
        if ((this.command == 1) || (this.command == 11)) {
            this.running = false;
            this.farm.quit();
        } else if (this.command == 2) {
            GameState.screen = GameState.returnScreen;
            GameState.paused = false;
            GameState.fullRedraw = true;
            this.command = -1;
            return;
        }
        // Drawn once on the frame that opened the dialog. Later frames leave the buffer alone, so
        // the frozen game shows around the dialog.
        if (GameState.fullRedraw) {
            GameState.fullRedraw = false;
            drawDialog(g, 110, 45);
            g.setColor(0);
            this.textRenderer.drawText(g, this.strings[54], GameState.screenWidth / 2, GameState.screenHeight / 2 - 51, Graphics.TOP | Graphics.HCENTER);
            this.textRenderer.drawText(g, this.strings[55], GameState.screenWidth / 2, GameState.screenHeight / 2 - 51 + 12, Graphics.TOP | Graphics.HCENTER);
            this.textRenderer.drawText(g, this.strings[56], GameState.screenWidth / 2, GameState.screenHeight / 2 - 29, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Info pages 30-33. Page 30 returns to the game state in returnScreen and restores its soft keys; 31
     * and 32 return to menu 20 or 21. On pages 30 and 31, left, right or 17 turns through pages 0
     * to 7.
     */
    public void renderInfo(Graphics g) {
        // Fire closes the page. Page 30 returns to the saved game state with its soft keys; 31 and
        // 32 return to the menu they came from.
        if (this.command == 11) {
            playSound(3);
            if (GameState.screen == 30) {
                setSoftKeys(1, 2);
                GameState.screen = GameState.returnScreen;
            } else {
                // A menuRow above 10 was set by renderMenu for pages opened from 21.
                if (GameState.menuRow > 10) {
                    GameState.screen = 21;
                } else {
                    GameState.screen = 20;
                }
                GameState.menuRow %= 10;
            }
            GameState.fullRedraw = true;
            this.command = -1;
            return;
        }

        if (((this.command == 14)
                || (this.command == 15) || (this.command == 17))
                && ((GameState.screen == 30) || (GameState.screen == 31))) {
            // loopIndex keeps the old page so that a key at either end, such as right on page 7,
            // plays no sound and redraws nothing.
            this.loopIndex = GameState.jumps;

            if ((this.command == 14)
                    && (GameState.jumps > 0)) {
                GameState.jumps--;
            } else if ((this.command == 15)
                    && (GameState.jumps < 7)) {
                GameState.jumps++;
            } else if ((this.command == 17)
                    && (GameState.jumps < 7)) {
                GameState.jumps++;
            }

            if (this.loopIndex != GameState.jumps) {
                playSound(3);
                GameState.hasWon = true;
                GameState.hasLost = true;
            }
        }

        // A full redraw requests the panel (dirty) and the text (hasLost), and clears hasWon so
        // the panel is not drawn twice.
        if (GameState.fullRedraw) {
            GameState.fullRedraw = false;
            GameState.dirty = true;
            GameState.hasWon = false;
            GameState.hasLost = true;
        }

        if (GameState.dirty) {
            GameState.dirty = false;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            drawDialog(g, 120, 115);
        }

        // A page change redraws the panel over the old text before the new text is drawn.
        if (GameState.hasWon) {
            GameState.hasWon = false;
            drawDialog(g, 120, 115);
        }

        if (GameState.hasLost) {
            GameState.hasLost = false;
            g.setColor(27904);
            if ((GameState.screen >= 30) && (GameState.screen <= 33)) {
                if (this.menuTexts != null) {
                    this.loopIndex = 0;
                    while (this.loopIndex < this.menuTexts.length) {
                        this.menuTexts[this.loopIndex] = null;
                        this.loopIndex++;
                    }
                }
                // Pages 30 and 31 read "i" plus the page number (page 3 reads "i3"); 32 and 33
                // both read "i8".
                this.menuTexts = this.utility.loadStrings(new StringBuffer().append("i").append(GameState.screen == 32 ? 8 : GameState.screen == 33 ? 8 : GameState.jumps).toString());
                // Page 33 centres its lines at x 64; other pages start them at x 10.
                this.tempJ = (GameState.screen == 33) ? 60 : 6;
                this.tempM = (GameState.screen == 33) ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT;
                this.counter = 0;
                this.loopIndex = 0;
                while (this.loopIndex < this.menuTexts.length) {
                    // Lines are 12 px apart from y 15.
                    this.textRenderer.drawText(g, this.menuTexts[this.loopIndex], this.tempJ + 4, 15 + this.counter++ * 12, this.tempM);
                    this.loopIndex++;
                }
                // On pages 30 and 31, the right arrow shows before page 7 and the left arrow after
                // page 0.
                if ((GameState.screen == 30) || (GameState.screen == 31)) {
                    if (GameState.jumps < 7) {
                        this.utility.drawSprite(g, this.sprites[0], GameState.screenWidth - 15, GameState.screenHeight - 15, 18, 0, 8, 7, 0, 0);
                    }
                    if (GameState.jumps > 0) {
                        this.utility.drawSprite(g, this.sprites[0], 9, GameState.screenHeight - 15, 0, 0, 8, 7, 0, 0);
                    }
                    if (GameState.jumps == 7) {
                        this.utility.drawSprite(g, this.sprites[0], GameState.screenWidth / 2 - 5, GameState.screenHeight - 15, 8, 0, 10, 7, 0, 0);
                    }
                }
            }
            // The centre mark, taken from columns 8-17 of sprites[0], is drawn on every page
            // except 33 and 34.
            if ((GameState.screen != 33) && (GameState.screen != 34)) {
                this.utility.drawSprite(g, this.sprites[0], GameState.screenWidth / 2 - 5, GameState.screenHeight - 15, 8, 0, 10, 7, 0, 0);
            }
        }
    }

    /**
     * Draws the 8 by 6 grid of 15-pixel cells from gs.cells[GameState.currentField], 4 px in from the
     * left, then the cursor and the side borders. With paintAll set, the given range is ignored.
     */
    public void renderBoard(Graphics g, boolean paintAll, int startCol, int startRow, int endCol, int endRow) {
        if (paintAll) {
            startCol = 0;
            endCol = 7;
            startRow = 0;
            endRow = 5;
        }
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                // Cells are stored row-major, 8 per row. Each cell is 15 px and its pixel origin
                // is (col·15, row·15) before the 4-pixel left margin.
                this.tileValue = this.gs.cells[GameState.currentField][row * 8 + col][0];
                this.tempX = col * 15;
                this.tempY = row * 15;
                this.tileGroup = (this.tileValue / 10);
                // Chooses the base frame: 0 and 1 map to themselves, 20-29 to 2, 30-39 to 3, 4 and
                // 40-79 to 4, and the rest to 5. So 24 gives 2, 55 gives 4 and 85 gives 5.
                if (this.tileValue == 0) {
                    this.tempJ = 0;
                } else if (this.tileValue == 1) {
                    this.tempJ = 1;
                } else if (this.tileGroup == 2) {
                    this.tempJ = 2;
                } else if (this.tileGroup == 3) {
                    this.tempJ = 3;
                } else if (this.tileValue == 4) {
                    this.tempJ = 4;
                } else if (this.tileValue == 5) {
                    this.tempJ = 5;
                } else if ((this.tileValue >= 40) && (this.tileValue < 80)) {
                    this.tempJ = 4;
                } else {
                    this.tempJ = 5;
                }
                this.tempM = -1;

                // Values from 40 up add an overlay: tens 4 or 8 use frame 6 of cursorImages[1], 5
                // or 9 frame 7, 6 or 10 cursorImages[0] at the units digit, and 7 or 11
                // frameImages[1] at the units digit. For 63 the overlay is frame 3 of
                // cursorImages[0]. Higher tens add none.
                if (this.tileValue >= 40) {
                    switch (this.tileGroup) {
                        case 4:
                        case 8:
                            this.tempM = 5;
                            this.tempN = 6;
                            break;
                        default:

                            switch (this.tileGroup) {
                                case 5:
                                case 9:
                                    this.tempM = 5;
                                    this.tempN = 7;
                                    break;
                                default:

                                    switch (this.tileGroup) {
                                        case 6:
                                        case 10:
                                            this.tempM = 4;
                                            this.tempN = (this.tileValue % 10);
                                            break;
                                        default:
                                            switch (this.tileGroup) {
                                                case 7:
                                                case 11:
                                                    this.tempM = 3;
                                                    this.tempN = (this.tileValue % 10);
                                            }
                                    }
                            }

                    }

                }
                // The clip limits drawing to one cell, and the strip is shifted left by frame·15
                // so only that frame shows. At column 2, row 1 with frame 3, the clip starts at x
                // 34 and the image at x -11.
                g.setClip(4 + this.tempX, this.tempY, 15, 15);
                g.drawImage(this.gs.cursorImages[1], 4 + this.tempX - this.tempJ
                        * 15, this.tempY, Graphics.TOP | Graphics.LEFT);

                if (this.tempM == 3) {
                    g.drawImage(this.gs.frameImages[1], 4 + this.tempX - this.tempN
                            * 15, this.tempY, Graphics.TOP | Graphics.LEFT);
                } else if (this.tempM == 4) {
                    g.drawImage(this.gs.cursorImages[0], 4 + this.tempX - this.tempN
                            * 15, this.tempY, Graphics.TOP | Graphics.LEFT);
                } else if (this.tempM == 5) {
                    g.drawImage(this.gs.cursorImages[1], 4 + this.tempX - this.tempN
                            * 15, this.tempY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Here cursor is the cell index, with column cursor % 8 and row cursor / 8; 19 is
        // column 3, row 2.
        this.tempX = (GameState.cursor % 8);
        this.tileGroup = (GameState.cursor / 8);

        // drawRect covers width + 1 pixels, so 14 outlines one cell and 29 outlines two. Tools 0-2
        // use one cell. Tool 3 grows with levels[3] (one cell, then 2 by 1, then 2 by 2), tool 4
        // becomes 2 by 2 once levels[4] is above 0, and other tools are 2 by 2 when eventFlags[5]
        // is 2.
        if ((GameState.tool == 0)
                || (GameState.tool == 1) || (GameState.tool == 2)) {
            this.tempY = 14;
            this.tempH = 14;
        } else if (GameState.tool == 3) {
            if (this.gs.levels[3] == 0) {
                this.tempY = 14;
                this.tempH = 14;
            } else if (this.gs.levels[3] == 1) {
                this.tempY = 29;
                this.tempH = 14;
            } else {
                this.tempY = 29;
                this.tempH = 29;
            }
        } else if (GameState.tool == 4) {
            if (this.gs.levels[4] == 0) {
                this.tempY = 14;
                this.tempH = 14;
            } else {
                this.tempY = 29;
                this.tempH = 29;
            }

        } else if (this.gs.eventFlags[5] == 2) {
            this.tempY = 29;
            this.tempH = 29;
        } else {
            this.tempY = 14;
            this.tempH = 14;
        }

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0x00FFFF);

        g.drawRect(4 + this.tempX * 15, this.tileGroup * 15, this.tempY, this.tempH);

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // Redraws the 4-pixel side borders over the left and right edges after the cells.
        this.utility.drawSprite(g, this.gs.cursorImages[3], 0, 0, 0, 0, 4, 90, 0, 0);
        this.utility.drawSprite(g, this.gs.cursorImages[3], GameState.screenWidth - 4, 0, 4, 0, 4, 90, 0, 0);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Shows up to six entries of gs.menuItems starting at GameState.scroll, 17 px apart from x 14;
     * itemCount is the number of entries and cursor marks the highlighted one. Without paintAll only
     * slot index is redrawn, in the plain color unless it is the highlight, which erases a
     * highlight that has moved away.
     */
    public void renderItemBar(Graphics g, boolean paintAll, int index) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // Two fill colors: tempX for the highlighted slot and tempY for a plain one.
        this.tempX = 11992832;
        this.tempY = 46592;
        // The plain color is used only for a partial redraw of a slot other than the cursor. With
        // paintAll, the slot at index gets the highlight color whatever cursor is.
        this.loopIndex = !paintAll && index != GameState.cursor ? this.tempY : this.tempX;
        g.setColor(this.loopIndex);
        // Slot n on screen sits at x 14 + 17n and is 15 by 16 from y 73.
        g.fillRect(14 + (index - GameState.scroll) * 17, 73, 15, 16);
        // A left arrow appears when entries lie before scroll, a right arrow when more than six
        // remain from it.
        if (paintAll && (GameState.scroll > 0 || GameState.scroll + 6 < GameState.itemCount)) {
            g.setColor(16715760);
            if (GameState.scroll > 0) {
                this.loopIndex = 0;
                while (this.loopIndex < 5) {
                    // Five vertical lines, growing from 1 to 9 px, form a triangle pointing left
                    // at x 5; the right arrow mirrors it.
                    g.drawLine(5 + this.loopIndex, 81 - this.loopIndex, 5 + this.loopIndex, 81 + this.loopIndex);
                    this.loopIndex++;
                }
            }
            if (GameState.scroll + 6 < GameState.itemCount) {
                this.loopIndex = 0;
                while (this.loopIndex < 5) {
                    g.drawLine(GameState.screenWidth - 5 - this.loopIndex, 81 - this.loopIndex, GameState.screenWidth - 5 - this.loopIndex, 81 + this.loopIndex);
                    this.loopIndex++;
                }
            }
        }
        this.loopIndex = GameState.scroll;
        // The loop ends at the smaller of scroll + 6 and itemCount.
        while (this.loopIndex < (GameState.scroll + 6 < GameState.itemCount ? GameState.scroll + 6 : GameState.itemCount)) {
            if (paintAll || this.loopIndex == index) {
                g.setClip(14 + (this.loopIndex - GameState.scroll) * 17, 73, 15, 15);
                // Entries below 90 use iconOffsets[tens][units] as the x offset into
                // frameImages[0]; entries from 90 use frame (units) of frameImages[1], so 94 is
                // shifted 60 px.
                if (this.gs.menuItems[this.loopIndex] < 90) {
                    g.drawImage(this.gs.frameImages[0], 14 + (this.loopIndex - GameState.scroll) * 17 - GameState.iconOffsets[this.gs.menuItems[this.loopIndex] / 10][this.gs.menuItems[this.loopIndex] % 10], 73, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.gs.frameImages[1], 14 + (this.loopIndex - GameState.scroll) * 17 - this.gs.menuItems[this.loopIndex] % 10 * 15, 73, Graphics.TOP | Graphics.LEFT);
                }
            }
            this.loopIndex++;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Mode 0 labels cursor 0 and 1 with texts 57 and 58; other modes label 0 to 2 with texts 45 to
     * 47. Any other cursor value draws no label.
     */
    public void renderStatusBar(Graphics g, boolean paintAll, int p1, int total, int visible,
            int mode) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0X00FFFF00);
        // Refills the 15-pixel strip at y 71 and redraws the arrows and label on top.
        g.fillRect(4, 71, GameState.screenWidth - 8, 15);
        // Arrows appear when cursor is above 0 or when cursor + visible is below total, using the
        // same triangle shape as renderItemBar at y 78.
        if ((paintAll) && ((GameState.cursor > 0) || (GameState.cursor + visible < total))) {
            g.setColor(16715760);
            if (GameState.cursor > 0) {
                this.loopIndex = 0;
                while (this.loopIndex < 5) {
                    g.drawLine(5 + this.loopIndex, 78 - this.loopIndex, 5 + this.loopIndex, 78 + this.loopIndex);

                    this.loopIndex += 1;
                }

            }

            if (GameState.cursor + visible < total) {
                this.loopIndex = 0;
                while (this.loopIndex < 5) {
                    g.drawLine(GameState.screenWidth - 5 - this.loopIndex, 78 - this.loopIndex, GameState.screenWidth - 5 - this.loopIndex, 78 + this.loopIndex);

                    this.loopIndex += 1;
                }
            }
        }
        g.setColor(0);
        // Labels come from gs.texts, so they follow whichever text table GameScreen has loaded.
        if (mode == 0) {
            if (GameState.cursor == 0) {
                this.textRenderer.drawText(g, this.gs.texts[57], GameState.screenWidth / 2, 72, Graphics.TOP | Graphics.HCENTER);
            } else if (GameState.cursor == 1) {
                this.textRenderer.drawText(g, this.gs.texts[58], GameState.screenWidth / 2, 72, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (GameState.cursor == 0) {
            this.textRenderer.drawText(g, this.gs.texts[45], GameState.screenWidth / 2, 72, Graphics.TOP | Graphics.HCENTER);
        } else if (GameState.cursor == 1) {
            this.textRenderer.drawText(g, this.gs.texts[46], GameState.screenWidth / 2, 72, Graphics.TOP | Graphics.HCENTER);
        } else if (GameState.cursor == 2) {
            this.textRenderer.drawText(g, this.gs.texts[47], GameState.screenWidth / 2, 72, Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * A grid of 6 columns by 3 rows of 18-pixel cells from (11, 2); cell k is column k / 3, row k
     * % 3. Columns at or beyond itemCount show the frame 17 px further into the image, and the cell
     * equal to cursor the frame 34 px further.
     */
    public void renderGrid(Graphics g, boolean paintAll, int k) {
        int xOrigin = 11;
        int yOrigin = 2;

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (paintAll) {
            g.setColor(7190016);
            this.counter = 0;
            while (this.counter < 6) {
                this.loopIndex = 0;
                while (this.loopIndex < 3) {
                    g.setClip(xOrigin + this.counter * 18, yOrigin + this.loopIndex * 18, 17, 17);

                    // Columns at or beyond itemCount draw the image shifted 17 px to show its
                    // second frame; the cursor cell adds the third frame, shifted 34 px.
                    if (this.counter > GameState.itemCount - 1) {
                        g.drawImage(this.gs.rowImages[1], xOrigin + this.counter * 18 - 17, yOrigin + this.loopIndex * 18, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(this.gs.rowImages[1], xOrigin + this.counter * 18, yOrigin + this.loopIndex * 18, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.counter * 3 + this.loopIndex == GameState.cursor) {
                        g.drawImage(this.gs.rowImages[1], xOrigin + this.counter * 18 - 34, yOrigin + this.loopIndex * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    this.loopIndex += 1;
                }
                this.counter += 1;
            }

            g.setColor(11992832);
            this.counter = 0;
            // Four columns of board content show when storeLevel is 0, six otherwise. scroll scrolls by
            // whole columns, since the board index is (column + scroll) * 3 + row.
            while (this.counter < (GameState.storeLevel == 0 ? 4 : 6)) {
                this.loopIndex = 0;
                while (this.loopIndex < 3) {
                    // A board value of 10 or more marks an occupied cell; its units digit picks a
                    // 15-pixel frame of frameImages[1], drawn 1 px inside the cell.
                    if (this.gs.board[(this.counter + GameState.scroll) * 3 + this.loopIndex] >= 10) {
                        g.setClip(xOrigin + 1 + this.counter * 18, yOrigin + 1 + this.loopIndex * 18, 15, 15);
                        g.drawImage(this.gs.frameImages[1], xOrigin + 1 + this.counter * 18 - this.gs.board[((this.counter + GameState.scroll) * 3 + this.loopIndex)]
                                % 10 * 15, yOrigin + 1 + this.loopIndex * 18, Graphics.TOP | Graphics.LEFT);
                    }

                    this.loopIndex += 1;
                }

                this.counter += 1;
            }

        } else {
            // Partial redraw of cell k only: row k % 3 and column k / 3. k 7 is column 2, row 1,
            // at (47, 20).
            this.tileValue = (k % 3);
            this.tempJ = (k / 3);

            g.setClip(xOrigin + this.tempJ * 18, yOrigin + this.tileValue * 18, 17, 17);

            if (this.tempJ > GameState.itemCount - 1) {
                g.drawImage(this.gs.rowImages[1], xOrigin + this.tempJ * 18 - 17, yOrigin + this.tileValue * 18, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.gs.rowImages[1], xOrigin + this.tempJ * 18, yOrigin + this.tileValue * 18, Graphics.TOP | Graphics.LEFT);
            }

            if (k == GameState.cursor) {
                g.drawImage(this.gs.rowImages[1], xOrigin + this.tempJ * 18 - 34, yOrigin + this.tileValue * 18, Graphics.TOP | Graphics.LEFT);
            }
            if (this.gs.board[(this.tempJ + GameState.scroll) * 3 + this.tileValue] >= 10) {
                int tileType = this.gs.board[(this.tempJ + GameState.scroll) * 3 + this.tileValue] % 10;
                g.setClip(xOrigin + 1 + this.tempJ * 18, yOrigin + 1 + this.tileValue * 18, 15, 15);
                g.drawImage(this.gs.frameImages[1], xOrigin + 1 + this.tempJ * 18 - tileType
                        * 15, yOrigin + 1 + this.tileValue * 18, Graphics.TOP | Graphics.LEFT);
            }

        }

        // Caps 10 by 15 pixels from rowImages[0] at both edges: the left one from source x 0, the
        // right one from source x 118.
        this.utility.drawSprite(g, this.gs.rowImages[0], 0, 2, 0, 0, 10, 15, 0, 0);
        this.utility.drawSprite(g, this.gs.rowImages[0], GameState.screenWidth - 10, 2, 118, 0, 10, 15, 0, 0);

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0x00FFFFFF);
        // The arrows compare the absolute column, (cursor + scroll * 3) / 3, with the last column,
        // itemCount - 1.
        if ((GameState.cursor + GameState.scroll * 3) / 3 > 0) {
            this.loopIndex = 0;
            while (this.loopIndex < 5) {
                g.drawLine(5 + this.loopIndex, 10 - this.loopIndex, 5 + this.loopIndex, 10 + this.loopIndex);

                this.loopIndex += 1;
            }
        }

        if ((GameState.cursor + GameState.scroll * 3) / 3 < GameState.itemCount - 1) {
            this.loopIndex = 0;
            while (this.loopIndex < 5) {
                g.drawLine(GameState.screenWidth - 5 - this.loopIndex, 10 - this.loopIndex, GameState.screenWidth - 5 - this.loopIndex, 10 + this.loopIndex);

                this.loopIndex += 1;
            }
        }

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0x00ffffff);
        // White boxes clear the three number fields before they are redrawn.
        g.fillRect(15, 58, 19, 9);
        g.fillRect(57, 58 + 10, 11, 9);
        g.fillRect(96, 58 - 1, 20, 9);

        this.utility.drawSprite(g, this.icons[0], 20, 59, 5 * 10, 0, 5, 7, 0, 0);

        // readyCount is shown beside itemCount·3, the number of cells in the first itemCount
        // columns.
        this.utility.drawNumber(g, this.icons[0], 20, 59, GameState.readyCount, Graphics.LEFT | Graphics.TOP);
        this.utility.drawNumber(g, this.icons[0], 20 + 12, 59, GameState.itemCount * 3, Graphics.LEFT | Graphics.TOP);

        // The selected board index is scroll·3 + cursor, the same index that paintAll computes as
        // (column + scroll)·3 + row.
        this.loopIndex = (GameState.scroll * 3 + GameState.cursor);
        if (this.gs.board[this.loopIndex] >= 10) {
            // Shows the tens digit of the selected cell.
            this.utility.drawNumber(g, this.icons[0], 66, 58 + 10, this.gs.board[this.loopIndex] / 10, Graphics.LEFT | Graphics.TOP);

            this.counter = 0;
            while (this.counter < 4) {
                // A unit row whose column 0 equals the cell's units digit shows units[1] plus a
                // bonus of units[1]·(totalScore/100/20)/10. For 120 and totalScore 4000, that is
                // 120 + 24 = 144. If several rows match, each draws at the same spot and the last
                // one stays visible.
                if (this.gs.units[this.counter][0] == this.gs.board[this.loopIndex] % 10) {
                    this.utility.drawNumber(g, this.icons[0], 112, 59, this.gs.units[this.counter][1] + this.gs.units[this.counter][1]
                            * (GameState.totalScore / 100 / 20) / 10, Graphics.LEFT | Graphics.TOP);
                }

                this.counter += 1;
            }

        } else {
            this.utility.drawNumber(g, this.icons[0], 66, 58 + 10, 0, Graphics.LEFT | Graphics.TOP);
            this.utility.drawNumber(g, this.icons[0], 112, 59, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * A 53 by 40 panel cut from icons[1]: a 5-pixel top at y, three 10-pixel middle slices, and a
     * 5-pixel bottom at y + 35. The counts year and day get an "s" when above 1. season values 0 to 2
     * choose strings 41 to 43; any other value chooses 44.
     */
    public void drawPanel(Graphics g, int x, int y, int year, int season, int day, int pw, int d) {
        // The body is drawn before the top and bottom caps, which then overlap its edges.
        this.utility.drawSprite(g, this.icons[1], x, y + 5, 0, 5, 53, 10, 0, 0);
        this.utility.drawSprite(g, this.icons[1], x, y + 5 + 10, 0, 5, 53, 10, 0, 0);
        this.utility.drawSprite(g, this.icons[1], x, y + 5 + 20, 0, 5, 53, 10, 0, 0);

        this.utility.drawSprite(g, this.icons[1], x, y, 0, 0, 53, 5, 0, 0);
        this.utility.drawSprite(g, this.icons[1], x, y + 40 - 5, 0, 14, 53, 5, 0, 0);

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0);
        // For 1 the label is the number plus strings[48]; for 2 an "s" is appended. The day line
        // at 1659 works the same way with strings[49].
        this.textRenderer.drawText(g, new StringBuffer().append(year).append(this.strings[48]).append(year > 1 ? "s" : "").toString(), x + 6, y + 0 + 3, Graphics.LEFT | Graphics.TOP);

        if (season == 0) {
            this.textRenderer.drawText(g, this.strings[41], x + 6, y + 12 + 3, Graphics.LEFT | Graphics.TOP);
        } else if (season == 1) {
            this.textRenderer.drawText(g, this.strings[42], x + 6, y + 12 + 3, Graphics.LEFT | Graphics.TOP);
        } else if (season == 2) {
            this.textRenderer.drawText(g, this.strings[43], x + 6, y + 12 + 3, Graphics.LEFT | Graphics.TOP);
        } else {
            this.textRenderer.drawText(g, this.strings[44], x + 6, y + 12 + 3, Graphics.LEFT | Graphics.TOP);
        }

        this.textRenderer.drawText(g, new StringBuffer().append(day).append(this.strings[49]).append(day > 1 ? "s" : "").toString(), x + 6, y + 24 + 3, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Four labeled rows 20 px apart showing energy, totalScore / 100, experience / 10 and fieldCount;
     * the first three are also drawn as 40-pixel bars.
     */
    public void renderSidebar(Graphics g) {
        this.loopIndex = 0;
        while (this.loopIndex < 4) {
            // Each row's frame is built from five pieces of icons[1] at the same position; the
            // label follows 2 px lower.
            this.utility.drawSprite(g, this.icons[1], GameState.screenWidth - 75, 2 + this.loopIndex * 20, 0, 0, 80, 4, 0, 0);
            this.utility.drawSprite(g, this.icons[1], GameState.screenWidth - 75, 2 + this.loopIndex * 20, 0, 3, 80, 7, 0, -4);
            this.utility.drawSprite(g, this.icons[1], GameState.screenWidth - 75, 2 + this.loopIndex * 20, 0, 3, 80, 7, 0, -8);
            this.utility.drawSprite(g, this.icons[1], GameState.screenWidth - 75, 2 + this.loopIndex * 20, 0, 8, 80, 5, 0, -14);
            this.utility.drawSprite(g, this.icons[1], GameState.screenWidth - 75, 2 + this.loopIndex * 20, 0, 16, 80, 3, 0, -17);

            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            this.textRenderer.drawText(g, this.strings[26 + this.loopIndex], GameState.screenWidth - 70, 2 + this.loopIndex * 20 + 2, Graphics.LEFT | Graphics.TOP);
            this.loopIndex++;
        }

        this.utility.drawNumber(g, this.icons[0], GameState.screenWidth - 8, 12, GameState.energy, Graphics.LEFT | Graphics.TOP);
        this.utility.drawNumber(g, this.icons[0], GameState.screenWidth - 8, 32, GameState.totalScore / 100, Graphics.LEFT | Graphics.TOP);
        this.utility.drawNumber(g, this.icons[0], GameState.screenWidth - 8, 52, GameState.experience / 10, Graphics.LEFT | Graphics.TOP);
        this.utility.drawNumber(g, this.icons[0], GameState.screenWidth - 8, 72, GameState.fieldCount, Graphics.LEFT | Graphics.TOP);

        // Scales each value to a 40-pixel bar. energy 100 gives 40; totalScore 100 becomes 1 after
        // / 100 and gives 0, as does experience 10.
        this.loopIndex = GameState.energy * 40 / 100;
        this.counter = (GameState.totalScore / 100) * 40 / 100;
        this.tileValue = (GameState.experience / 10) * 40 / 100;

        g.setColor(0x00ff0000);
        this.tempJ = 0;
        while (this.tempJ < 3) {
            if (this.tempJ == 0) {
                this.tempM = this.loopIndex;
            } else if (this.tempJ == 1) {
                this.tempM = this.counter;
            } else if (this.tempJ == 2) {
                this.tempM = this.tileValue;
            }

            // The red part is drawn only when its length is above 0.
            if (this.tempM > 0) {
                g.fillRect(GameState.screenWidth - 70, 2 + this.tempJ * 20 + 12 + 2, this.tempM, 3);
            }
            this.tempJ++;
        }

        g.setColor(0x00ffffff);
        this.tempJ = 0;
        while (this.tempJ < 3) {
            if (this.tempJ == 0) {
                this.tempM = this.loopIndex;
            } else if (this.tempJ == 1) {
                this.tempM = this.counter;
            } else if (this.tempJ == 2) {
                this.tempM = this.tileValue;
            }
            // White fills from the end of the red part up to 40 px.
            if (this.tempM < 35) {
                g.fillRect(GameState.screenWidth - 70 + this.tempM, 2 + this.tempJ * 20 + 12 + 2, 40 - this.tempM, 3);
            }
            this.tempJ++;
        }

        // Speed shows as a 2 by 2 block of 5-pixel squares. The first square is always red, and
        // one more turns red for each field up to 4.
        g.setColor(0X00009200);
        g.fillRect(GameState.screenWidth - 27, 65, 13, 13);
        g.fillRect(GameState.screenWidth - 27 + 1, 66, 5, 5);
        g.fillRect(GameState.screenWidth - 27 + 7, 66, 5, 5);
        g.fillRect(GameState.screenWidth - 27 + 1, 72, 5, 5);
        g.fillRect(GameState.screenWidth - 27 + 7, 72, 5, 5);

        g.setColor(0x00ff0000);
        g.fillRect(GameState.screenWidth - 27 + 1, 66, 5, 5);

        if (GameState.fieldCount >= 2) {
            g.fillRect(GameState.screenWidth - 27 + 7, 66, 5, 5);
        }
        if (GameState.fieldCount >= 3) {
            g.fillRect(GameState.screenWidth - 27 + 1, 72, 5, 5);
        }
        if (GameState.fieldCount >= 4) {
            g.fillRect(GameState.screenWidth - 27 + 7, 72, 5, 5);
        }
        g.setColor(0x00ffffff);

        if (GameState.fieldCount < 2) {
            g.fillRect(GameState.screenWidth - 27 + 7, 66, 5, 5);
        }
        if (GameState.fieldCount < 3) {
            g.fillRect(GameState.screenWidth - 27 + 1, 72, 5, 5);
        }
        if (GameState.fieldCount < 4) {
            g.fillRect(GameState.screenWidth - 27 + 7, 72, 5, 5);
        }
    }

    public void drawButton(Graphics g, int y, boolean selected, int textIndex, int numberTileIndex) {
        // The selected button uses icons[1] and text color 255; others use icons[2] and black.
        g.drawImage(this.icons[selected ? 1 : 2], GameState.screenWidth - 71, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(selected ? 255 : 0);
        this.textRenderer.drawText(g, this.strings[textIndex], GameState.screenWidth - 71 + 13, y + 4, Graphics.LEFT | Graphics.TOP);
        this.utility.drawNumber(g, this.icons[0], GameState.screenWidth - 71 + 10, y + 6, numberTileIndex, Graphics.LEFT | Graphics.TOP);
    }

    public void drawOptionRow(Graphics g, int x, int y, int type, int textIdx, int amount) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.drawImage(this.icons[1], x, y + 12, Graphics.TOP | Graphics.LEFT);
        // Draws amount boxes 14 px apart. The box at type gets a mark from icons[1], and each box
        // shows its 1-based number.
        for (int i = 0; i < amount; i++) {
            g.setColor(8729856);
            g.fillRect(x + 5 + 1 + i * 14, y, 13, 11);
            g.fillRect(x + 5 + i * 14, y + 1, 15, 11);

            g.setColor(10325378);
            g.fillRect(x + 5 + 1 + i * 14, y + 1, 13, 11);

            if (i == type) {
                this.utility.drawSprite(g, this.icons[1], x + 5 + 1 + i * 14, y, 9, 0, 13, 13, 0, 0);
            }

            this.utility.drawNumber(g, this.icons[0], x + 14 + i * 14, y + 3, i + 1, Graphics.TOP | Graphics.LEFT);
        }

        // Below the boxes, the chosen number (type + 1) appears beside the label strings[textIdx].
        this.utility.drawNumber(g, this.icons[0], x + 11, y + 18, type + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        this.textRenderer.drawText(g, this.strings[textIdx], x + 15, y + 16, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public void drawBox(Graphics g, int x, int y, int width, int height) {
        this.loopIndex = 5;
        // Body rows repeat every 10 px from y + 5 while they fit above the 5-pixel bottom cap.
        while (this.loopIndex <= height - 15) {
            this.utility.drawSprite(g, this.icons[1], x, y + this.loopIndex, 0, 5, 53, 10, 0, 0);
            // The right piece is width - 51 px wide, taken from source x 96 - (width - 53). For
            // width 110, it is 59 px from source x 39.
            this.utility.drawSprite(g, this.icons[1], x + 53, y + this.loopIndex, 93 - (width - 53 - 3), 3, 5 + (width - 53 - 3), 10, 0, 0);
            this.loopIndex += 10;
        }
        this.utility.drawSprite(g, this.icons[1], x, y, 0, 0, 53, 5, 0, 0);
        this.utility.drawSprite(g, this.icons[1], x, y + height - 5, 0, 14, 53, 5, 0, 0);
        this.utility.drawSprite(g, this.icons[1], x + 53, y, 93 - (width - 53 - 3), 0, 5 + (width - 53 - 3), 5, 0, 0);
        this.utility.drawSprite(g, this.icons[1], x + 53, y + height - 5, 93 - (width - 53 - 3), 14, 5 + (width - 53 - 3), 5, 0, 0);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public void drawDialog(Graphics g, int width, int height) {
        int top = 11;
        this.loopIndex = 0;
        // The body starts at y 11 in 12-pixel slices, centred horizontally.
        while (this.loopIndex < height - 6) {
            // The last slice is shortened to 12 - (height - loopIndex). With height 45, slices
            // start at 0, 12, 24 and 36, and the last is 3 px, ending at y 50, where the bottom
            // cap starts (8 + 45 - 3).
            if (this.loopIndex > height - 3 - 12) {
                this.utility.drawSprite(g, this.icons[1], (GameState.screenWidth - width) / 2, top + this.loopIndex, 0, 3, 53, 12 - (height - this.loopIndex), 0, 0);
                this.utility.drawSprite(g, this.icons[1], (GameState.screenWidth - width) / 2 + 53, top + this.loopIndex, 93 - (width - 53 - 3), 3, 5 + (width - 53 - 3), 12 - (height - this.loopIndex), 0, 0);
            } else {
                this.utility.drawSprite(g, this.icons[1], (GameState.screenWidth - width) / 2, top + this.loopIndex, 0, 3, 53, 12, 0, 0);
                this.utility.drawSprite(g, this.icons[1], (GameState.screenWidth - width) / 2 + 53, top + this.loopIndex, 93 - (width - 53 - 3), 3, 5 + (width - 53 - 3), 12, 0, 0);
            }
            this.loopIndex += 12;
        }
        // Top cap at y 8, 3 px high; the right halves use the same width rule as drawBox.
        this.utility.drawSprite(g, this.icons[1], (GameState.screenWidth - width) / 2, 8, 0, 0, 53, 3, 0, 0);
        this.utility.drawSprite(g, this.icons[1], (GameState.screenWidth - width) / 2, 8 + height - 3, 0, 16, 53, 3, 0, 0);
        this.utility.drawSprite(g, this.icons[1], (GameState.screenWidth - width) / 2 + 53, 8, 93 - (width - 53 - 3), 0, 5 + (width - 53 - 3), 3, 0, 0);
        this.utility.drawSprite(g, this.icons[1], (GameState.screenWidth - width) / 2 + 53, 8 + height - 3, 93 - (width - 53 - 3), 16, 5 + (width - 53 - 3), 3, 0, 0);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public void initLevel(boolean initial) {
        try {
            // The title image shown on start screen 11.
            this.sprites[0] = Image.createImage("/img/Im2.png");
        } catch (Exception localException) {
        }

        this.command = -1;
        this.idle = false;
        GameState.paused = false;
        this.utility.initFlag();
        GameState.saved = false;
        GameState.screen = 0;
        GameState.fullRedraw = true;
        GameState.prevMenuRow = 0;
        GameState.menuRow = 0;
        startTimer(1000);
        // Starts sound 0 if the sound setting is 1.
        playSound(0);
    }

    /**
     * elapsed holds the time not yet consumed by isFrameDue.
     */
    public void startTimer(long interval) {
        // Resetting lastTime makes the first isFrameDue count from this call.
        GameState.lastTime = System.currentTimeMillis();
        GameState.elapsed = 0L;
        GameState.interval = interval;
    }

    // Accumulates elapsed time; returns true once at least one interval has passed.
    public boolean isFrameDue() {
        boolean due = false;
        GameState.prevTime = GameState.lastTime;
        GameState.lastTime = System.currentTimeMillis();
        GameState.elapsed += GameState.lastTime - GameState.prevTime;
        // Several elapsed intervals still return a single true, so a long stall advances one step;
        // the remainder below one interval is kept. With a 200 ms interval and 450 ms passed, the
        // call returns true and keeps 50.
        while (GameState.elapsed >= GameState.interval) {
            GameState.elapsed -= GameState.interval;
            due = true;
        }
        return due;
    }

    /**
     * Four rows, 19 px apart, stacked at the bottom: row i starts at screenHeight - 19 * (4 - i),
     * so the last row begins 19 px above the bottom. Row numbers 1-4 match the digit keys
     * renderScreen accepts, and row 2 appends the label of the current sound setting.
     */
    public void renderSoftMenu(Graphics g) {
        final int item_count = 4;
        // Indices into strings for the menu rows; only the first four are read.
        int[] levelIdx = {6, 2, 8, 5, 23};
        this.loopIndex = 0;
        while (this.loopIndex < item_count) {
            // Row i sits at screenHeight - 19·(4 - i), so row 0 is 76 px above the bottom edge.
            g.drawImage(this.icons[GameState.gameMenuRow == this.loopIndex ? 1 : 2], 0, GameState.screenHeight
                    - 19
                    * (5 - this.loopIndex - 1), Graphics.LEFT | Graphics.TOP);

            this.utility.drawNumber(g, this.icons[0], 10, GameState.screenHeight - 19 * (5 - this.loopIndex - 1) + 6, this.loopIndex + 1, Graphics.LEFT | Graphics.TOP);

            g.setColor(GameState.gameMenuRow == this.loopIndex ? 255 : 0);
            // Row 2 shows strings[8] plus the current sound label: strings 47 for setting 0, 46
            // for setting 1.
            if (this.loopIndex == 2) {
                this.textRenderer.drawText(g, new StringBuffer().append(this.strings[levelIdx[this.loopIndex]]).append("  ").append(GameState.soundSetting == 0 ? this.strings[47] : this.strings[46]).toString(), 13, GameState.screenHeight - 19 * (5 - this.loopIndex - 1) + 4, Graphics.LEFT | Graphics.TOP);
            } else {
                this.textRenderer.drawText(g, this.strings[levelIdx[this.loopIndex]], 13, GameState.screenHeight - 19 * (5 - this.loopIndex - 1) + 4, Graphics.LEFT | Graphics.TOP);
            }
            this.loopIndex++;
        }
    }

    /**
     * Starts the event scroller (120). The code selects "/img/E<code>.png" and the text "e<code>"
     * and is kept in cursor; the 200 ms timer sets the scroll speed. If the image fails to load,
     * the previous sprite stays.
     */
    public void showEvent(int eventCode) {
        GameState.cursor = eventCode;
        GameState.screen = 120;
        GameState.fullRedraw = true;
        // Scrolling starts from jumps 0, with fullRedraw making renderScreen draw the picture
        // first.
        GameState.jumps = 0;
        playSound(12);
        startTimer(200);
        try {
            this.sprites[0] = Image.createImage(new StringBuffer().append("/img/E").append(GameState.cursor).append(".png").toString());
        } catch (Exception localException) {
        }
        this.menuTexts = this.utility.loadStrings(new StringBuffer().append("e").append(GameState.cursor).toString());
        this.command = -1;
    }

    /**
     * Canvas calls this when the view becomes visible. A game screen in 60-69 then switches to the
     * 200 overlay, keeping the interrupted state in returnScreen and the former returnScreen in prevReturnScreen.
     */
    public void showNotify() {
        if ((GameState.screen >= 60)
                && (GameState.screen < 70)
                && (GameState.screen != 200)) {
            GameState.prevReturnScreen = GameState.returnScreen;
            GameState.returnScreen = GameState.screen;
            GameState.screen = 200;
            // Clearing paused keeps the in-game menu closed when the overlay resumes the game.
            GameState.paused = false;
        }
    }

    public void hideNotify() {
    }

    public void setLayout(int screenType) {
        // choice and prevChoice restart at 0 on each layout, so the first button is selected.
        GameState.choice = 0;
        GameState.prevChoice = 0;

        if ((GameState.screen == 40)
                || ((GameState.screen >= 44) && (GameState.screen <= 48))) {
            // Each tabLevels row holds a y position and a strings index. Here all six rows share y
            // screenHeight - 83.
            this.gs.tabLevels[0][0] = (byte) (GameState.screenHeight - 83);
            this.gs.tabLevels[0][1] = 0x11;
            this.gs.tabLevels[1][0] = (byte) (GameState.screenHeight - 83);
            this.gs.tabLevels[1][1] = 0x10;
            this.gs.tabLevels[2][0] = (byte) (GameState.screenHeight - 83);
            this.gs.tabLevels[2][1] = 0xb;
            this.gs.tabLevels[3][0] = (byte) (GameState.screenHeight - 83);
            this.gs.tabLevels[3][1] = 0xc;
            this.gs.tabLevels[4][0] = (byte) (GameState.screenHeight - 83);
            this.gs.tabLevels[4][1] = 0xe;
            this.gs.tabLevels[5][0] = (byte) (GameState.screenHeight - 83);
            this.gs.tabLevels[5][1] = 0xf;
        } else if ((GameState.screen >= 41)
                && (GameState.screen <= 43)) {
            // One row per field at 13-pixel spacing, then one more, so tabLevels needs fieldCount
            // + 1 rows.
            for (this.loopIndex = 0; this.loopIndex < GameState.fieldCount; this.loopIndex += 1) {
                // Row i sits at y 6 + 13(i + 1). The extra row placed after the loop uses 6 +
                // 13·fieldCount.
                this.gs.tabLevels[this.loopIndex][0] = (byte) (6 + 13 * (this.loopIndex + 1));
                this.gs.tabLevels[this.loopIndex][1] = 0x1d;
            }
            this.gs.tabLevels[GameState.fieldCount][0] = (byte) (6 + 13 * GameState.fieldCount);
            this.gs.tabLevels[GameState.fieldCount][1] = 0x12;
        } else if ((GameState.screen >= 60) && (GameState.screen < 70)) {
            this.loopIndex = 0;
            this.counter = 0;
            // Lists every unit except the one in currentField at 19-pixel spacing, then two fixed rows.
            // fieldCount 3 with currentField 1 gives rows at y 6 and 25, then 44 and 63.
            while (this.loopIndex < GameState.fieldCount) {
                if (this.loopIndex != GameState.currentField) {
                    this.gs.tabLevels[this.counter][0] = (byte) (6 + 19 * this.counter);
                    this.gs.tabLevels[(this.counter++)][1] = 29;
                }

                this.loopIndex += 1;
            }
            this.gs.tabLevels[this.counter][0] = (byte) (6 + 19 * this.counter);
            this.gs.tabLevels[(this.counter++)][1] = 40;
            this.gs.tabLevels[this.counter][0] = (byte) (6 + 19 * this.counter);
            this.gs.tabLevels[this.counter][1] = 7;
        } else if ((GameState.screen >= 70) && (GameState.screen < 80)) {
            // The three map buttons that renderMap draws with drawButton: y 6, 25 and 44, labels
            // strings 30, 31 and 40.
            this.gs.tabLevels[0][0] = 6;
            this.gs.tabLevels[0][1] = 30;
            this.gs.tabLevels[1][0] = 25;
            this.gs.tabLevels[1][1] = 31;
            this.gs.tabLevels[2][0] = 44;
            this.gs.tabLevels[2][1] = 40;
        } else if ((GameState.screen >= 80) && (GameState.screen < 90)) {
            // The market and the shop use y 7 for every row and differ only in their label
            // indices.
            this.gs.tabLevels[0][0] = 7;
            this.gs.tabLevels[0][1] = 32;
            this.gs.tabLevels[1][0] = 7;
            this.gs.tabLevels[1][1] = 33;
            this.gs.tabLevels[2][0] = 7;
            this.gs.tabLevels[2][1] = 34;
        } else if ((GameState.screen >= 90) && (GameState.screen < 120)) {
            this.gs.tabLevels[0][0] = 7;
            this.gs.tabLevels[0][1] = 35;
            this.gs.tabLevels[1][0] = 7;
            this.gs.tabLevels[1][1] = 50;
            this.gs.tabLevels[2][0] = 7;
            this.gs.tabLevels[2][1] = 37;
            this.gs.tabLevels[3][0] = 7;
            this.gs.tabLevels[3][1] = 38;
            this.gs.tabLevels[4][0] = 7;
            this.gs.tabLevels[4][1] = 36;
        }
    }

    /**
     * The time bar runs along screenHeight - 38, with a filled length of timeLeft * screenWidth / (60
     * + 20 * fieldCount). After resetGame (timeLeft 80, fieldCount 1) it fills the whole width; at fieldCount 2 the
     * same timeLeft fills 80/100 of it.
     */
    public void renderHud(Graphics g, boolean paintAll) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (paintAll) {
            g.setColor(7152640);
            g.drawLine(0, GameState.screenHeight - 40, GameState.screenWidth - 1, GameState.screenHeight - 40);
            g.setColor(0);
            g.drawRect(0, GameState.screenHeight - 39, GameState.screenWidth - 1, 3);
        }

        // The filled length is L = timeLeft·screenWidth / (60 + 20·fieldCount), evaluated left to
        // right in integer arithmetic. With timeLeft 40, fieldCount 1 and width 128, L is 64.
        if (GameState.timeLeft * GameState.screenWidth / (60 + GameState.fieldCount * 20) > 1) {
            g.setColor(0x00ff0000);
            this.tempX = 0;
            while (this.tempX < 2) {
                // Red runs from x 1 to L, capped at screenWidth - 2, on two lines at screenHeight
                // - 38 and - 37.
                g.drawLine(1, GameState.screenHeight - 38 + this.tempX, GameState.timeLeft * GameState.screenWidth / (60 + GameState.fieldCount * 20) < GameState.screenWidth - 1 ? GameState.timeLeft
                        * GameState.screenWidth
                        / (60 + GameState.fieldCount * 20) : GameState.screenWidth - 2, GameState.screenHeight - 38 + this.tempX);

                this.tempX += 1;
            }
        }
        // White fills from L, or from 1 when L is 0, to screenWidth - 2, which erases red from a
        // longer earlier bar.
        if (GameState.timeLeft * GameState.screenWidth / (60 + GameState.fieldCount * 20) < 119) {
            g.setColor(0X00FFFFFF);
            this.tempX = 0;
            while (this.tempX < 2) {
                g.drawLine(GameState.timeLeft * GameState.screenWidth / (60 + GameState.fieldCount * 20) > 0 ? GameState.timeLeft * GameState.screenWidth
                        / (60 + GameState.fieldCount * 20) : 1, GameState.screenHeight - 38 + this.tempX, GameState.screenWidth - 2, GameState.screenHeight - 38
                        + this.tempX);

                this.tempX += 1;
            }
        }
    }

    /**
     * A map with three choices. Choice 0 opens the market (80) and choice 1 the shop (90); choice
     * 2 or soft key 17 passes the turn for 15 time and 5 energy points, neither going below 0.
     * choice holds the current choice and prevChoice the previous one for the partial redraw. When
     * eventStep is 5, fire instead pages through a text three lines at a time.
     */
    public void renderMap(Graphics g) {
        // Clears focus on each frame the map handles.
        GameState.focus = 0;

        if (GameState.eventStep == 5) {
            if (this.command == 11) {
                // cursor serves as the line index here: fire advances 3 lines from 0 up to 12,
                // giving five pages, and fire on the last page ends the message with 30 experience
                // and a full redraw.
                if (GameState.cursor < 12) {
                    GameState.cursor += 3;
                    GameState.hasWon = true;
                } else {
                    GameState.eventStep = -1;
                    GameState.experience += 30;
                    GameState.fullRedraw = true;
                }
            }
        } else {
            if ((this.command >= 1)
                    && (this.command <= 3)) {
                // Digits 1-3 select and confirm in one step.
                GameState.prevChoice = (GameState.choice = this.command - 1);
                this.command = 11;
            }

            if (this.command == 11) {
                playSound(3);
                if (GameState.choice == 0) {
                    // Loads the market texts before switching, so the market screen reads them
                    // from gs.texts.
                    this.gs.texts = this.utility.loadStrings("t3");
                    GameState.screen = 80;
                    setLayout(GameState.screen);
                    GameState.itemCount = 0;
                    GameState.scroll = 0;
                    GameState.cursor = 0;
                    GameState.prevCursor = 0;
                    this.loopIndex = 0;
                    while (this.loopIndex < 5) {
                        // Builds the market list. Each of the five levels below its cap in
                        // levelCount adds an entry with the index in the tens and the next level in
                        // the units; index 4 counts only once eventFlags[0] is 2. Each level code
                        // whose bit for season is set then adds 90 plus its index. itemCount counts the
                        // entries, and levels[2] at 1 adds 22.
                        if ((this.gs.levels[this.loopIndex] < GameState.levelCount[this.loopIndex])
                                && ((this.loopIndex != 4) || ((this.loopIndex == 4) && (this.gs.eventFlags[0] == 2)))) {
                            this.gs.menuItems[(GameState.itemCount++)] = (byte) (this.loopIndex * 10 + this.gs.levels[this.loopIndex] + 1);
                        }
                        this.loopIndex += 1;
                    }

                    this.loopIndex = 0;
                    while (this.loopIndex < 9) {
                        if ((GameState.levelCodes[this.loopIndex] / 100000000 & 1 << GameState.season) != 0) {
                            // Uses the same season mask test as resetGame; an entry is 90 plus the
                            // level code index.
                            this.gs.menuItems[(GameState.itemCount++)] = (byte) (90 + this.loopIndex);
                        }
                        this.loopIndex += 1;
                    }

                    GameState.fullRedraw = true;
                    this.command = -1;
                    return;
                }
                if (GameState.choice == 1) {
                    this.gs.texts = this.utility.loadStrings("t2");
                    GameState.screen = 90;
                    setLayout(GameState.screen);
                    GameState.fullRedraw = true;
                    this.command = -1;
                    return;
                }
                if (GameState.choice == 2) {
                    // Both the pass choice and soft key 17 take 15 time and 5 energy, each floored
                    // at 0, then hand back to the farm menu.
                    GameState.timeLeft = (GameState.timeLeft > 15 ? GameState.timeLeft - 15 : 0);
                    GameState.energy = (GameState.energy - 5 > 0 ? GameState.energy - 5 : 0);
                    this.gs.onReset();
                    this.gs.returnToFarmMenu();
                    return;
                }
            } else if ((this.command == 12)
                    || (this.command == 13)) {
                playSound(3);
                GameState.prevChoice = GameState.choice;
                if (this.command == 12) {
                    // Adding 2 mod 3 steps up with wrap-around.
                    GameState.choice = ((GameState.choice + (3 - 1)) % 3);
                } else if (this.command == 13) {
                    GameState.choice = ((GameState.choice + 1) % 3);
                }
                GameState.dirty = true;
            } else if (this.command == 17) {
                GameState.timeLeft = (GameState.timeLeft > 15 ? GameState.timeLeft - 15 : 0);
                GameState.energy = (GameState.energy - 5 > 0 ? GameState.energy - 5 : 0);
                this.gs.onReset();
                this.gs.returnToFarmMenu();
                return;
            }

        }

        if (GameState.fullRedraw) {
            // A full redraw draws the three tab images at y 0, 30 and 60, restores soft keys 1 and
            // 2, and either lists the buttons or, in message mode, opens the text box.
            GameState.dirty = true;
            if (GameState.eventStep == 5) {
                GameState.dirty = false;
                GameState.hasWon = true;
            }

            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.drawImage(this.gs.tabImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.gs.tabImages[1], 0, 30, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.gs.tabImages[0], 0, 60, Graphics.TOP | Graphics.LEFT);
            setSoftKeys(1, 2);

            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        }

        if (GameState.dirty) {
            GameState.dirty = false;
            this.loopIndex = 0;
            while (this.loopIndex < 3) {
                // Outside a full redraw, only the button being left and the newly chosen one are
                // redrawn.
                if ((GameState.fullRedraw)
                        || (this.loopIndex == GameState.prevChoice)
                        || (this.loopIndex == GameState.choice)) {
                    // The y position and label come from the 70-79 layout built by setLayout; the
                    // number shown is i + 1.
                    drawButton(g, this.gs.tabLevels[this.loopIndex][0], this.loopIndex == GameState.choice, this.gs.tabLevels[this.loopIndex][1], this.loopIndex + 1);
                }
                this.loopIndex += 1;
            }

        }
        if (GameState.hasWon && GameState.eventStep == 5) {
            // The message box shows menuTexts cursor to cursor + 2, so menuTexts needs at least 15
            // lines for the last page.
            drawBox(g, 4, 20, 110, 40);
            g.setColor(0);
            this.textRenderer.drawText(g, this.menuTexts[GameState.cursor], 60, 25, Graphics.TOP | Graphics.HCENTER);
            this.textRenderer.drawText(g, this.menuTexts[(GameState.cursor + 1)], 60, 25 + 12, Graphics.TOP | Graphics.HCENTER);
            this.textRenderer.drawText(g, this.menuTexts[(GameState.cursor + 2)], 60, 25 + 12 * 2, Graphics.TOP | Graphics.HCENTER);
        }

        GameState.fullRedraw = false;
    }

    public void renderEmpty(Graphics g) {
    }

    /**
     * Draws three lines of menuTexts starting at msgIndex, 13 px apart, and only when show is
     * true; y is first moved up one pixel. The backdrop is anchored by its bottom-right corner at
     * x = width, not x + width.
     */
    public void drawTextBox(Graphics g, int x, int y, int width, int height, int msgIndex, boolean show) {
        y--;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (show) {
            g.setColor(14389760);
            // drawRect covers width + 1 by height + 1 pixels, and the white fill sits 1 px inside
            // it.
            g.drawRect(x, y, width, height);
            g.setColor(0x00ffffff);
            g.fillRect(x + 1, y + 1, width - 1, height - 1);
            g.setColor(4802986);
            // Lines sit at y + 3, + 16 and + 29, so menuTexts must reach msgIndex + 2.
            this.textRenderer.drawText(g, this.menuTexts[(msgIndex + 0)], x + 5, y + 3 + 0, Graphics.LEFT | Graphics.TOP);
            this.textRenderer.drawText(g, this.menuTexts[(msgIndex + 1)], x + 5, y + 3 + 13, Graphics.LEFT | Graphics.TOP);
            this.textRenderer.drawText(g, this.menuTexts[(msgIndex + 2)], x + 5, y + 3 + 26, Graphics.LEFT | Graphics.TOP);
            g.drawImage(this.gs.backdrop, width, y, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public void onIdle(int idleTime) {
    }

    public final Player loadPlayer(String fn, String type) {
        InputStream fis;
        Player p = null;
        try {
            // Returns null when the resource is missing or creation fails; playSound skips null
            // slots when stopping.
            fis = this.getClass().getResourceAsStream(fn);
            if (fis != null) {
                p = Manager.createPlayer(fis, type);
                // Realizing at load time acquires the player's resources now, so start() later
                // does not have to.
                p.realize();
            }
        } catch (Exception es) {
            System.out.println(fn + "..." + es);
        }
        return p;
    }

    public void loadSounds() {
        try {
            // Only slots 0, 1, 2, 8 and 9 are filled; the other slots stay null.
            this.music[0] = loadPlayer("/snd/0.mid", "audio/midi");
            this.music[1] = loadPlayer("/snd/1.mid", "audio/midi");
            this.music[2] = loadPlayer("/snd/2.mid", "audio/midi");
            this.music[8] = loadPlayer("/snd/8.mid", "audio/midi");
            this.music[9] = loadPlayer("/snd/9.mid", "audio/midi");
        } catch (Exception e) {
            System.out.println("sb load err------");
        }
    }

    /**
     * Plays only when soundSetting is 1 and musicOn is set. Every player is stopped first so at most one
     * sound runs, and failures while stopping are swallowed so the start is still attempted.
     */
    public void playSound(int p) {
        if (GameState.soundSetting == 1) {
            try {
                try {
                    // Stopping a player that is not running is allowed, so every loaded slot can
                    // be stopped without tracking which one plays.
                    for (int i = 0; i < music.length; i++) {
                        if (music[i] != null) music[i].stop();
                    }
                } catch (Exception e) {
                }
                // musicOn gates only the start; the stops above still run when it is false.
                if (musicOn) {
                    music[p].start();
                }
                System.out.println("sb play:" + p);
            } catch (Exception e) {
                System.out.println("sb play err:" + p + "." + e);
            }
        }
    }
}
