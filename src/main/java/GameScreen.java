/*
 * Runs a turn-based farm game's main menu, turn end and events, harvest store, field play, shop
 * and market, and keeps the data they share: four fields of 48 cells, the harvest board, tool
 * levels, seed bag slots and the unit price rows. The controller calls one paint method per frame
 * with controller.command holding the last key. Each method acts on GameState.screen, sets repaint
 * flags (fullRedraw, dirty, hasWon, hasLost, locked, active, drawn), then draws only what those
 * flags ask for and clears each flag as it goes. Ending a turn from the menu moves the date on,
 * and the next confirmation on the turn summary ages cells and board slots, runs advanceTurn and
 * picks an event story. The tutorial runs through the same methods, switched by
 * GameState.tutorialStep, and uses saveCells and prepareLevel to store and restore field 0 between
 * tries.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {

    /**
     * Frame counter for the field transition animation in paintField. At -1 nothing runs, 0 starts
     * it, each frame adds one and widens the bars, and reaching 5 ends it and moves the tutorial
     * to its next level. It is static, so every instance shares it.
     */
    public static byte animStep;
    /**
     * Tutorial progress counters, both static. paintField adds to them as the player prepares,
     * clears, waters, sows or harvests cells, and each tutorial step reads them to decide whether
     * it is passed or failed; they are zeroed as steps change.
     */
    public static byte[] counters = {0, 0};
    
    /**
     * Each field is 6 rows of 8 cells. The tens digit of the type decides how turn code and tools
     * treat a cell, and the units digit is the unit id used to index GameState.levelCodes. 0 is
     * empty, 4 and 5 can be sown, 20 to 29 are cleared by tool 2 and 30 to 39 by tool 1, 40 and up
     * hold a unit, and a further 40 (80 and up) marks a cell changed by tool 3 until the turn
     * ends.
     */
    public byte[][][] cells;    // [field][row * 8 + col][0: cell type, 1: timer]
    /**
     * Read only at column 1, indexed by GameState.choice, and passed to controller.drawOptionRow
     * for the menu, field switch, shop and market tab rows; the field select also compares it with
     * 29. This class only reads it.
     */
    public byte[][] tabLevels;
    /**
     * Harvest slots indexed row * 3 + col. Values of 10 and up hold a ready unit (units digit =
     * id), 1 marks a slot just sold and 0 is free. There are 57 entries because at storeLevel 3 the
     * area has 4 + 3*5 = 19 rows * 3 = 57.
     */
    public byte[] board;
    /**
     * Upgrade level of each of the five base actions, indexed by tool number. A market purchase
     * raises it by one, up to GameState.levelCount. Higher levels make tools 1 and 2 remove more
     * per hit, widen tool 3 to 2x1 and then 2x2 cells and tool 4 to 2x2, and pick each tool's icon
     * through GameState.iconOffsets.
     */
    public byte[] levels;
    /**
     * Five seed bags, selected as actions 5 to 9 (tool - 5 is the slot). A bought bag holds 40 +
     * unit id, so the tens digit counts the charges left. Each use takes 10 (1x1) or 40 (2x2), and
     * once the value is under 10 the slot is set to 0. Only slots 0 and 1 go into saveData.
     */
    public byte[] slots;
    /**
     * Market buy list built in paintMarket. An entry below 90 is tool * 10 + next level, so 11 is
     * the first upgrade of tool 1, and 90 + id is a seed bag for unit id. GameState.itemCount
     * holds how many entries are valid.
     */
    public byte[] menuItems;
    /**
     * Event state by index: 0 answer to event 0 (2 Yes, 1 No), 1 and 2 event 1 taken in seasons 1
     * and 3, 3 event 2's year bits and count, 4 event 3 count this year, 5 answer to event 4, 6
     * the next day for event 6, 7 blocks tool 3 and recolors its square, 8 raises action cost to 6
     * after event 9, 9 Yes answers to event 2, 10 the field count stored for events 11 and 12.
     */
    public byte[] eventFlags;
    /**
     * Snapshot of field 0 for the tutorial. Entries 0 to 47 are cell types and 48 and 49 are slots
     * 0 and 1, written by saveCells and read back by prepareLevel(0). It must be allocated before
     * either runs, and the end of the tutorial sets it to null.
     */
    public byte[] saveData;
    
    /**
     * Strings of the current screen group, loaded from resource "t1" by loadTexts and dropped by
     * releaseTexts. Screens index it directly, so it must be loaded again before any of them draws
     * text.
     */
    public String[] texts;
    /**
     * The three lines of the current message box; each screen fills all three just before drawing
     * them.
     */
    public String line1;
    public String line2;
    public String line3;
    
    /**
     * Scratch integers with no lasting meaning. The loops and sums in every method reuse them, so
     * a value left in colIndex, rowIndex, cost, price, phase or matchCount is not reliable after
     * another method of this class has run. rowStart, rowLimit, colStart and colLimit must keep
     * the sold range while a harvest sale animates, because paintHarvest reads them again when the
     * animation ends.
     */
    public int matchCount;
    public int filledCount;
    public int counter;
    public int rowStart;
    public int rowLimit;
    public int colIndex;
    public int rowIndex;
    public int cost;
    public int price;
    public int phase;
    public int colLimit;
    public int colStart;
    

    /**
     * Owner that supplies the pending key (command), drawing helpers, sounds, the timer, shared
     * strings and utility functions; every method here reaches them through this reference.
     */
    public GameView controller;

    /**
     * Set to null when the tutorial ends; no method here draws it.
     */
    public Image backdrop; 
    /**
     * Index 0 is the action icon strip, 1 a strip of unit icons 15 pixels apart by unit id, and 2
     * the status bar icons; each is drawn through a 15 pixel clip or a sprite cut.
     */
    public Image[] frameImages;    
    /**
     * Indexes 0 to 2 form the menu background, drawn at heights 0, 30 and 60. Index 3 holds two 7
     * pixel arrows for the price list, rise at source x 0 and fall at x 7.
     */
    public Image[] buttonImages;
    /**
     * Only index 1 is drawn here: the field cursor frame and the tool hit frames, cut from it at
     * 15 pixel steps.
     */
    public Image[] cursorImages;
    /**
     * Index 0 is the 15 pixel high store background tile, 1 an empty harvest slot and 2 the
     * overlay drawn over a sold slot.
     */
    public Image[] rowImages;   
    /**
     * Index 3 is the shop and market header; the shop cuts it from source x 40 and the market from
     * x 0.
     */
    public Image[] tabImages;

    // [slot][0: unit id, 1: price, 2: steps left, 3: price step, 4: previous price]
    public short[][] units;       
    
    /**
     * Allocates the shared arrays and loads the images. Each image group has its own try, so a
     * failed load leaves that image and the rest of its group null while the other groups still
     * load; drawing a null image later throws.
     */
    public GameScreen(GameView controller) {
        this.controller = controller;
        // Six rows cover the six main menu entries, the largest tab row here; the field lists need
        // at most five.
        this.tabLevels = new byte[6][2];
        
        // [field][row * 8 + col][data]
        this.cells = new byte[4][48][2]; 
        
        // 57 slots cover the largest harvest area, 19 rows of 3 at storeLevel 3; lower levels use
        // only the first (4 + 5 * storeLevel) * 3.
        this.board = new byte[57]; 
        this.levels = new byte[5];
        this.slots = new byte[5];
        // Four price rows of five values each; advanceTurn marks a row as empty by giving it id 9.
        this.units = new short[4][5]; 
        this.menuItems = new byte[8];
        // Eleven event flags, indexed 0 to 10 as listed on the field.
        this.eventFlags = new byte[11];

        // Load Frame Images
        frameImages = new Image[4];
        try {
		frameImages[0] = Image.createImage("/img/F0.png");
		frameImages[1] = Image.createImage("/img/F1.png");
		frameImages[2] = Image.createImage("/img/S3.png");
		frameImages[3] = Image.createImage("/img/R5.png");
	} catch (Exception e) {
	}

        // Load Cursor Images
        cursorImages = new Image[4];
        try {
		cursorImages[0] = Image.createImage("/img/F2.png");
		cursorImages[1] = Image.createImage("/img/F3.png");
		cursorImages[2] = Image.createImage("/img/A1.png");
		cursorImages[3] = Image.createImage("/img/A2.png");
	} catch (Exception e) {
	}

        // Load Button Images
        buttonImages = new Image[4];
        try {
		buttonImages[0] = Image.createImage("/img/B0.png");
		buttonImages[1] = Image.createImage("/img/B1.png");
		buttonImages[2] = Image.createImage("/img/B2.png");
		buttonImages[3] = Image.createImage("/img/R4.png");
	} catch (Exception e) {
	}

        // Load Row Images
        rowImages = new Image[3];
        try {
		// Loads R0 to R2 into rowImages by index.
		for (int i = 0; i < rowImages.length; i++) {
			rowImages[i] = Image.createImage("/img/R" + i + ".png");
		}
	} catch (Exception e) {
	}

        // Load Tab Images
        tabImages = new Image[4];
        try {
		tabImages[0] = Image.createImage("/img/B3.png");
		tabImages[1] = Image.createImage("/img/B4.png");
		tabImages[2] = Image.createImage("/img/B5.png");
		tabImages[3] = Image.createImage("/img/X.png");
	} catch (Exception e) {
	}
    }

    /**
     * The lifecycle hooks here have empty bodies. Callers still invoke onStop, onHide, onShow,
     * onResume and onExit at screen changes, so code added to them runs at those points.
     */
    public void onLoad() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void loadTexts() {
        // returnToFarmMenu calls this because releaseTexts drops the strings before screen 70.
        texts = controller.utility.loadStrings("t1");
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public void onExit() {
    }

    /**
     * Clears every string and then the array, and asks the VM to collect, so that memory is free
     * before another screen group loads. texts is null afterwards, so loadTexts must run before
     * any screen indexes it. colIndex is left equal to the old array length.
     */
    public void releaseTexts() {
        colIndex = 0;
        while (colIndex < texts.length) {
            texts[colIndex] = null;
            colIndex++; 
        }
        texts = null;
        System.gc();
    }

    public void onReset() {
    }

    /**
     * Resets the field cursor. Mode 0 restores field 0 and slots 0 and 1 from saveData, the
     * tutorial's retry point. Any other mode moves field 0 one stage on, which sets up the next
     * tutorial level. Only cell types change; timers keep their values.
     */
    public void prepareLevel(int mode) {
        GameState.cursor = 0;
        GameState.prevCursor = 0;

        if (mode == 0) {
            // Load Saved Data
            colIndex = 0;
            while (colIndex < 48) {
                cells[0][colIndex][0] = saveData[colIndex];
                colIndex++;
            }
            slots[0] = saveData[48];
            slots[1] = saveData[49];

            // When step 13 restarts, the board is emptied too, so units stored during the failed
            // try do not stay in the store.
            if (GameState.tutorialStep == 13) {
                colIndex = 0;
                while (colIndex < 57) {
                    board[colIndex] = 0;
                    colIndex++;
                }
            }
        } else {
            // nC counts cells of units 2 and 1 at tens 10 moved to tens 7 so far. At most three of
            // id 2 and two of id 1 go to the 70s, and the rest to the 60s; for example 102 becomes
            // 72 for the first three such cells and 62 after that.
            int[] nC = {0, 0}; 
            colIndex = 0;
            while (colIndex < 48) {
                int type = cells[0][colIndex][0] / 10;
                
                // Tens 8 and 9 drop by 30, so 81 becomes 51 and 93 becomes 63. Tens 10 with an id
                // other than 1 or 2 is left as it is.
                if (type == 8 || type == 9) {
                    cells[0][colIndex][0] -= 30;
                } else if (type == 10) {
                    if (cells[0][colIndex][0] % 10 == 2) {
                        if (nC[0] <= 2) {
                            cells[0][colIndex][0] -= 30;
                            nC[0]++;
                        } else {
                            cells[0][colIndex][0] -= 40;
                        }
                    } else if (cells[0][colIndex][0] % 10 == 1) {
                        if (nC[1] <= 1) {
                            cells[0][colIndex][0] -= 30;
                            nC[1]++;
                        } else {
                            cells[0][colIndex][0] -= 40;
                        }
                    }
                }

                // A marked plain cell at 5 goes back to 4.
                if (cells[0][colIndex][0] == 5) {
                    cells[0][colIndex][0] = 4;
                }
                colIndex++;
            }
        }
    }

    /**
     * Handles one frame of the farm menu screens: 40 main menu, 41 field select, 42, 43 and 45
     * short messages, 44 and 48 info panels, 46 and 47 turn end, and 49 story. It first rewrites
     * controller.command, then acts on it by screen, then paints by flags. On 46 or 47 with
     * controller.isFrameDue() true it skips painting and calls itself with command 11 instead.
     */
    public void updateMenu(Graphics g) {
        // During the tutorial the back key on screens 42 to 49 acts as confirm.
        if (controller.command == 17 && GameState.tutorialStep >= 0
                && GameState.screen >= 42 && GameState.screen <= 49) {
            controller.command = 11;
        }
        
        // Number keys pick a menu entry directly
        if ((GameState.screen == 40 && (controller.command >= 1 && controller.command <= 6)) || 
            (GameState.screen == 41 && (controller.command >= 1 && controller.command <= (GameState.fieldCount + 1)))) {      
            // Keys 1 to 6 on the menu, or 1 to fieldCount + 1 on the field select, choose that
            // entry (key n is choice n - 1) and are then handled as confirm in this same frame.
            controller.setSoftKeys(1, 2);
            GameState.prevChoice = GameState.choice = controller.command - 1;
            controller.command = 11; 
        }

        // On the turn end screens any key except 16 and 17 confirms.
        if ((GameState.screen == 46 || GameState.screen == 47) && 
            controller.command > 0 && controller.command != 16 && controller.command != 17) {
            controller.command = 11;
        }
        // In tutorial step 0 the turn summary confirms with no key, so the tutorial story opens
        // right after the first summary.
        if ((GameState.screen == 47) && 
            (GameState.tutorialStep == 0)) {
            controller.command = 11;
        }

        if (controller.command == 11) {
            if (GameState.screen == 40) {
                controller.setSoftKeys(1, 2);
                GameState.hasWon = true;
                
                // Choice 1 needs energy of at least 10 and timeLeft of at least 30. It takes 15
                // time and 5 energy before leaving for screen 70; for example energy 12 and time
                // 40 become 7 and 25. texts is released on the way out.
                if (GameState.choice == 1) {
                    if (GameState.energy >= 10) {
                        if (GameState.timeLeft >= 30) {
                            GameState.timeLeft -= 15;
                            // Time and energy are only paid when energy is at least 10. Otherwise
                            // the state changes to 42 or 43 and the reason is shown.
                            GameState.energy = (GameState.energy >= 5) ? (GameState.energy - 5) : 0;
                            onHide(); releaseTexts(); GameState.screen = 70;
                            controller.setLayout(GameState.screen); GameState.fullRedraw = true;
                            controller.command = -1; return;
                        }
                        // Enough energy but too little time shows message 43; too little energy
                        // shows 42. Confirm dismisses both back to the menu.
                        GameState.screen = 43;
                    } else { GameState.screen = 42; }
                    // hasWon makes the paint part redraw the background, and drawn makes it draw
                    // the message box.
                    GameState.hasWon = true; GameState.drawn = true;
                } else if (GameState.choice == 0) {
                    // Choice 0 opens the field select; active repaints its tab row.
                    GameState.screen = 41;
                    controller.setLayout(GameState.screen); GameState.active = true;
                } else if (GameState.choice == 2) {
                    controller.setSoftKeys(1, 2);
                    onHide(); onShow();
                    
                    // Choice 2 opens the harvest store on screen 50 with the view and cursor at
                    // the top. For example storeLevel 1 gives 9 rows, so 27 slots are scanned for
                    // readyCount.
                    GameState.screen = 50;
                    // The harvest area has 4 + 5 * storeLevel rows of 3 slots. readyCount counts the ready
                    // slots (10 and up) so the end of harvest can be seen.
                    GameState.itemCount = 4 + GameState.storeLevel * 5;
                    GameState.scroll = 0;
                    GameState.prevScroll = 0;
                    GameState.cursor = 0;
                    GameState.prevCursor = 0;
                    
                    colIndex = 0; GameState.readyCount = 0;
                    while (colIndex < GameState.itemCount * 3) {
                        if (board[colIndex] >= 10) GameState.readyCount++;
                        colIndex++;
                    }

                    GameState.fullRedraw = true;
                    controller.command = -1; return;

                } else if (GameState.choice == 3) {
                    controller.setSoftKeys(1, 2);
                    GameState.screen = 44; GameState.active = true;
                } else if (GameState.choice == 4) {
                    controller.setSoftKeys(0, 2); 
                    System.out.println("------------------setSoftKeys(0,2) ... ");
                    controller.playSound(1); GameState.choice = 0; GameState.prevChoice = 0;
                    
                    GameState.screen = 46; controller.startTimer(1000);
                    // Time is refilled each turn, with 20 more for each field owned (fieldCount).
                    GameState.timeLeft = 60 + GameState.fieldCount * 20;
                    
                    // The day wraps at 30 turns per season, the season at 4 seasons per year, and the year
                    // grows without limit.
                    if (++GameState.day > 29) {
                        GameState.day = 0;
                        if (++GameState.season > 3) {
                            GameState.season = 0; GameState.year++;
                        }
                    }
                    // Energy is refilled to 100 at each turn end; for example two fields also give
                    // 100 time.
                    GameState.energy = 100; 
                    // The save is taken after the date and refills above have been applied.
                    controller.utility.saveGame(this); 
                    drawStatusBar(g, true, false); controller.renderHud(g, false);
                    GameState.drawn = true;
                } else if (GameState.choice == 5) {
                    controller.setSoftKeys(1, 2);
                    GameState.screen = 48; GameState.active = true;
                }
            } else if (GameState.screen == 41) { // Field Select
                if (GameState.choice >= 0 && GameState.choice < GameState.fieldCount) {
                    if (GameState.energy >= 10) {
                        if (GameState.timeLeft >= 10) {
                            GameState.timeLeft -= 5;
                            GameState.energy = (GameState.energy >= 5) ? (GameState.energy - 5) : 0;
                            GameState.currentField = GameState.choice;
                            
                            onHide(); onStop();
                            
                            GameState.screen = 60; controller.setLayout(GameState.screen);
                            GameState.cursor = 0; GameState.prevCursor = 0;
                            GameState.fullRedraw = true; controller.startTimer(1000);
                            controller.command = -1; return;
                        }
                        // As on the menu, too little time gives 43 and too little energy gives 42.
                        GameState.screen = 43;
                    } else { GameState.screen = 42; }
                    GameState.hasWon = true; GameState.drawn = true;
                } else if (GameState.choice == GameState.fieldCount) {
                    GameState.screen = 40; controller.setLayout(GameState.screen);
                    GameState.hasWon = true; GameState.active = true;
                }
            } else if (GameState.screen == 46) {
                GameState.screen = 47;
                controller.startTimer(1000); GameState.drawn = true;
            } else if ((GameState.screen == 44) || (GameState.screen == 48)) {
                GameState.screen = 40; GameState.hasLost = true;
                GameState.active = true; GameState.saved = true;
                GameState.choice = 0;
            } else if ((GameState.screen == 42) || (GameState.screen == 43)) {
                GameState.screen = 40; controller.setLayout(GameState.screen);
                GameState.locked = true; GameState.active = true;
            } else if (GameState.screen == 45) {
                GameState.screen = 40;
                GameState.locked = true; GameState.active = true;
            } else if (GameState.screen == 47) {
                
                colIndex = 0;
                while (colIndex < (4 + GameState.storeLevel * 5) * 3) {
                    if (board[colIndex] >= 10) {
                        board[colIndex] -= 10;
                        if (board[colIndex] < 10) board[colIndex] = 0;
                    }
                    colIndex++;
                }
                // advanceTurn must run after the date has moved, as it tests day 0 and the new
                // season.
                advanceTurn();
 
                // Update Cells and Timers
                rowIndex = 0;
                // Ages every cell of each owned field. Cells at 4 or 5 count their timer up and
                // become 0 on the fourth turn. A cell whose tens digit is 7 or 11 counts its timer
                // down, and at 0 it either clears or returns to 60 + id with a new timer,
                // depending on its unit's level code.
                while (rowIndex < GameState.fieldCount) {
                    colIndex = 0;
                    while (colIndex < 48) {
                        if ((cells[rowIndex][colIndex][0] != 4) && 
                            (cells[rowIndex][colIndex][0] != 5)) {
                            if (((cells[rowIndex][colIndex][0] / 10 == 7) || 
                                 (cells[rowIndex][colIndex][0] / 10 == 11)) &&
                                --cells[rowIndex][colIndex][1] <= 0) {
                                // (code % 1000000) / 10000 takes the two digits at 10^4 and 10^5;
                                // zero clears the cell, otherwise the new timer is the 10^7 digit
                                // of the same code.
                                if ((GameState.levelCodes[cells[rowIndex][colIndex][0] % 10] % 1000000 / 10000) == 0) {
                                    cells[rowIndex][colIndex][0] = 0;
                                } else {
                                    cells[rowIndex][colIndex][0] = (byte)((cells[rowIndex][colIndex][0] % 10) + 60);
                                    cells[rowIndex][colIndex][1] = (byte)((GameState.levelCodes[cells[rowIndex][colIndex][0] % 10] / 10000000) % 10);
                                }
                            }
                        } else if (++cells[rowIndex][colIndex][1] >= 4) {
                            cells[rowIndex][colIndex][0] = 0;
                        }
                        // The second pass moves cells marked by tool 3 (5, or 80 and up) one
                        // stage: tens 8 at timer 0 goes to tens 9 with timer 1, tens 9 to tens 10
                        // with a random timer between the 10^7 and 10^6 digits, and tens 10 to
                        // tens 11 with timer 3. The mark is then removed by taking 40 off, or 5
                        // back to 4, so 81 at timer 1 becomes 91 and ends the turn as 51.
                        if ((cells[rowIndex][colIndex][0] == 5) || 
                             (cells[rowIndex][colIndex][0] >= 80)) {
                            if ((cells[rowIndex][colIndex][0] / 10 == 8)) {
                                if (--cells[rowIndex][colIndex][1] <= 0) {
                                    cells[rowIndex][colIndex][0] += 10;
                                    cells[rowIndex][colIndex][1] = 1;
                                }
                            } else if ((cells[rowIndex][colIndex][0] / 10 == 9)) {
                                if (--cells[rowIndex][colIndex][1] <= 0) {
                                    cells[rowIndex][colIndex][0] += 10;
                                    cells[rowIndex][colIndex][1] = (byte)(controller.utility.randomInt((GameState.levelCodes[cells[rowIndex][colIndex][0] % 10] / 10000000) % 10, (GameState.levelCodes[cells[rowIndex][colIndex][0] % 10] / 1000000) % 10));
                                }
                            } else if ((cells[rowIndex][colIndex][0] / 10 == 10)) {
                                if (--cells[rowIndex][colIndex][1] <= 0) {
                                    cells[rowIndex][colIndex][0] += 10;
                                    cells[rowIndex][colIndex][1] = 3;
                                }
                            }
                            if (cells[rowIndex][colIndex][0] == 5) {
                                cells[rowIndex][colIndex][0] = 4;
                            } else if (cells[rowIndex][colIndex][0] >= 80) {
                                cells[rowIndex][colIndex][0] -= 40;
                            }
                        }
                        colIndex++;
                    }
                    rowIndex++;
                }

                // Events
                GameState.eventStep = -1; eventFlags[7] = 0; eventFlags[8] = 0;
                // Each turn starts with no event and with flags 7 and 8 off, so the tool 3 block
                // and the raised action cost last one turn. Random events only happen outside the
                // tutorial; during it the story for the current step is shown instead.
                if (GameState.tutorialStep == -1) {
                    // Repaints action 3's square, since its color depends on flag 7, which was
                    // just cleared.
                    drawActionBar(g, false, 3);
                    
                    // The first turn of a year clears the per-year flags of events 1, 3 and 6.
                    if ((GameState.season == 0 && GameState.day == 0)) {
                        eventFlags[1] = 0; eventFlags[2] = 0; eventFlags[4] = 0; eventFlags[6] = 0;
                    }
                    // Turns 24 and 29 always give fixed events. The day counts turns within a season
                    // (0 to 29), as line 278 wraps it at 30.
                    if (GameState.day == 24) { 
                        GameState.eventStep = 11;  
                        // The field count is kept, so event 12 on day 29 charges for the fields
                        // owned on day 24 and both stories match it.
                        eventFlags[10] = (byte)(GameState.fieldCount);
                    } else if (GameState.day == 29) {
                        GameState.eventStep = 12;
                    } else { 
                        // Season 0: on day 0 a declined event 4 (flag 5 at 1) may return after a
                        // random check, day 13 always gives event 5, and days 2, 7, 12, 17, 22 and
                        // 27 can give event 2.
                        if (GameState.season == 0) {
                            if (GameState.day == 0 && eventFlags[5] == 1 && 
                                controller.utility.randomInt(0, 100) > 60) {
                                GameState.eventStep = 4;
                            } else if (GameState.day == 13) {    
                                GameState.eventStep = 5;  
                            } else {
                                if (GameState.day % 10 == 2 || GameState.day % 10 == 7) {
                                    // Bits 0 to 3 of eventFlags[3] record per year whether event
                                    // 2 has fired. Bits 5 and 6 count how many times it fired,
                                    // since each firing adds 32. rowIndex < 2 allows it at most
                                    // twice.
                                    colIndex = eventFlags[3] & (1 << GameState.year);
                                    rowIndex = ((eventFlags[3] & 0x60) >> 5);
                                    // Event 2 also needs two fields and 50000 money. For example
                                    // in year 1 after one firing in year 0, eventFlags[3] is 33
                                    // (bit 0 plus 32): bit 1 is clear and the count is 1, so it
                                    // fires and the flags become 67.
                                    if (GameState.fieldCount >= 2 && GameState.money >= 50000 && 
                                        colIndex == 0 && rowIndex < 2) {
                                        eventFlags[3] |= (1 << GameState.year); eventFlags[3] += 32;
                                        GameState.eventStep = 2;
                                    } 
                                } 
                            }
                        } else if (GameState.season == 1) {
                            if (GameState.day % 10 == 2) {
                                if (GameState.fieldCount >= 3 && GameState.money >= 40000 && 
                                    eventFlags[1] == 0 && controller.utility.randomInt(0, 100) > 50) {
                                    eventFlags[1] = 1; GameState.eventStep = 1;
                                }
                            } else {
                                if (GameState.day % 10 == 5 || GameState.day % 10 == 8) {
                                    // Event 3 rewrites each cell of every owned field that passes
                                    // a random check to 0, 24 or 34, picked by a second random
                                    // value.
                                    if (eventFlags[4] < 3 && controller.utility.randomInt(0, 100) > 70) {
                                        eventFlags[4]++; GameState.eventStep = 3;
                                        colIndex = 0;
                                        while (colIndex < GameState.fieldCount) {
                                            rowIndex = 0;
                                            while (rowIndex < 48) {
                                                if (controller.utility.randomInt(0, 100) > 80) {
                                                    cost = controller.utility.randomInt(0, 2);
                                                    if (cost == 0) { 
                                                        cells[colIndex][rowIndex][0] = 0;
                                                    } else if (cost == 1) { 
                                                        cells[colIndex][rowIndex][0] = 24;    
                                                    } else { 
                                                        cells[colIndex][rowIndex][0] = 34;    
                                                    } 
                                                } 
                                                rowIndex++;
                                            }
                                            colIndex++;
                                        }
                                    }
                                } else {
                                    // Event 10 marks every cell of every owned field much as tool
                                    // 3 does: 4 becomes 5 and cells from 40 up gain 40.
                                    if (controller.utility.randomInt(0, 100) > 90) {
                                        GameState.eventStep = 10;
                                        colIndex = 0;
                                        while (colIndex < GameState.fieldCount) {
                                            rowIndex = 0;
                                            while (rowIndex < 48) {
                                                if (cells[colIndex][rowIndex][0] == 4) {
                                                    cells[colIndex][rowIndex][0] = 5;
                                                } else if (cells[colIndex][rowIndex][0] >= 40) {
                                                    cells[colIndex][rowIndex][0] += 40;
                                                }
                                                rowIndex++;
                                            }
                                            colIndex++;
                                        }
                                    } 
                                }
                            }
                        } else if (GameState.season == 2) {
                            // Season 2: day 0 picks the first day for event 6 with randomInt(5,
                            // 10), and each time that day comes the next one is set 5 to 10 days
                            // later. A next day of 24 is moved to 25, because day 24 takes the
                            // event 11 branch and the match would be missed. Event 6 clears each
                            // cell of every owned field that passes a random check.
                            if (GameState.day == 0) {
                                eventFlags[6] = (byte)controller.utility.randomInt(5, 10);
                            }
                            if (eventFlags[6] == GameState.day) {
                                eventFlags[6] += controller.utility.randomInt(5, 10); 
                                if (eventFlags[6] == 24) { 
                                    eventFlags[6]++;
                                }
                                GameState.eventStep = 6;
                                colIndex = 0;
                                while (colIndex < GameState.fieldCount) {
                                    rowIndex = 0;
                                    while (rowIndex < 48) {
                                        if (controller.utility.randomInt(0, 100) > 80) {
                                            cells[colIndex][rowIndex][0] = 0; 
                                        } 
                                        rowIndex++;
                                    }
                                    colIndex++;
                                }
                            }
                        } else if (GameState.season == 3) {
                            // With no fields taken (preparedFields == 0), season 3 shows event 100, which
                            // returns straight to the main menu in the story state.
                            if (GameState.preparedFields == 0) {
                                GameState.eventStep = 100;
                            } else {
                                // With fields prepared, a random check gives event 9, whose flag 8
                                // raises each action's cost for this turn; otherwise days 7, 17
                                // and 27 can give event 1 once this year.
                                if (controller.utility.randomInt(0, 100) > 90) {
                                    eventFlags[8] = 1;
                                    GameState.eventStep = 9;
                                } else 
                                if (GameState.day % 10 == 7) {
                                    if (GameState.fieldCount >= 3 && GameState.money >= 40000 && 
                                        eventFlags[2] == 0 && controller.utility.randomInt(0, 100) > 50) {
                                        eventFlags[2] = 1; GameState.eventStep = 1;
                                    } 
                                } 
                            } 
                        }
                        
                        // With no event yet, event 4 is offered while flag 5 is still 0, money is
                        // at least 20000, experience at least 500 and a random check passes.
                        if ((GameState.eventStep < 0) && (eventFlags[5] == 0) && 
                             (GameState.money >= 20000) && (GameState.experience >= 500) && 
                             (controller.utility.randomInt(0, 100) > 60)) {
                            GameState.eventStep = 4;
                        }    
                          
                        // Event 0 needs tools 1 to 3 at their top level, 30000 money, experience
                        // 400 and score 4000. It fires each such turn while flag 0 is 0, only
                        // after a random check once declined (flag 0 at 1), and stops after a Yes
                        // (flag 0 at 2).
                        if ((GameState.eventStep < 0) && (GameState.money >= 30000) &&
                             (levels[1] == GameState.levelCount[1]) && (levels[2] == GameState.levelCount[2]) && 
                             (levels[3] == GameState.levelCount[3]) &&  
                             (GameState.experience >= 400) && (GameState.totalScore >= 4000)) {
                            if (eventFlags[0] == 0) {
                                GameState.eventStep = 0;
                            } else if (eventFlags[0] == 1 && 
                                       controller.utility.randomInt(0, 100) > 90) {
                                GameState.eventStep = 0;
                            }
                        }
                    }
                    
                    if (GameState.eventStep == 8) {
                        drawActionBar(g, false, 3);
                    }
                } 
                else {
                    GameState.eventStep = 50 + GameState.tutorialStep;
                }
                
                if (GameState.eventStep >= 0) {
                    // Events 5, 7 and 8 go straight back to the main menu; the others open screen
                    // 49 on their first page.
                    if ((GameState.eventStep == 7) || (GameState.eventStep == 8)) {
                        GameState.screen = 40;   
                        GameState.locked = true; GameState.active = true;
                    } else if ((GameState.eventStep == 5)) {
                        GameState.screen = 40;
                        GameState.locked = true; GameState.active = true;
                    } else {
                        GameState.screen = 49; GameState.drawn = true;  
                    }
                    // For example flag 10 at 2 loads s91 for event 11 and s95 for event 12, and
                    // tutorial step 3 loads s53.
                    GameState.cursor = 0;
                    
                    // Events 11 and 12 pick one of several story files by the fieldCount stored when
                    // turn 24 ran (89+ and 93+). The other events load "s" plus their own number.
                    colIndex = (GameState.eventStep == 11) ? 89 + eventFlags[10] :
                               ((GameState.eventStep == 12 ? (93 + eventFlags[10]) : 
                                GameState.eventStep));      
 
                    // Story  
                    controller.menuTexts = controller.utility.loadStrings("s" + colIndex);
                    // itemCount is the line count of the loaded story. It is shown 3 lines at a time,
                    // with cursor as the first line index.
                    GameState.itemCount = controller.menuTexts.length;
                } else {
                    // No event: back to the main menu, with background and tab row repainted.
                    GameState.screen = 40;
                    GameState.locked = true; GameState.active = true;
                }
            } else if (GameState.screen == 49) { // Story
                // In the tutorial each confirm pages the story by 3 lines. Step 0 on its last page
                // starts the first field lesson: field 0, 80 time, step 1 and story s51 on screen
                // 60. saveCells stores field 0 first, so a failed try can be restored.
                if (GameState.tutorialStep >= 0) {
                    if (GameState.tutorialStep == 0) {
                        // cursor == itemCount - 3 means the last page of the story is showing.
                        if (GameState.cursor == GameState.itemCount - 3) {
                            counters[0] = counters[1] = 0;
                            GameState.timeLeft = 80;
                            animStep = -1;
                            GameState.tutorialStep = 1;
                            GameState.currentField = 0;
                            GameState.cursor = 0;
                            GameState.prevCursor = 0;
                            GameState.screen = 60;
                            controller.menuTexts = controller.utility.loadStrings("s51");
                            controller.setLayout(GameState.screen);
                            GameState.itemCount = 0;
                            GameState.fullRedraw = true;
                            controller.command = -1;
                            saveCells();
                            controller.idle = true;
                            controller.idle = false;
                            onStop();
                            onHide();
                            return;
                        }
                        GameState.cursor += 3; GameState.drawn = true;
                    } else if (GameState.tutorialStep == 17) {
                        if (GameState.cursor == 24) {
                            GameState.tutorialStep = -1;
                            controller.resetGame(controller);
                            GameState.screen = 47;
                            controller.startTimer(1000);
                            GameState.fullRedraw = true;
                            GameState.tool = 0;
                            GameState.currentField = 0;
                            GameState.prevCursor = 0;
                            GameState.cursor = 0;
                            saveData = null;
                            backdrop = null;
                            controller.command = -1;
                            controller.setLayout(GameState.screen);
                            return;
                        }
                        GameState.cursor += 3; GameState.drawn = true;
                    }
                } else if (GameState.eventStep == 0 || GameState.eventStep == 1 ||
                           GameState.eventStep == 2 || GameState.eventStep == 4) {
                    if (GameState.cursor < GameState.itemCount - 3) {
                        GameState.cursor += 3; GameState.drawn = true;
                    }
                } else if (GameState.eventStep == 5 || GameState.eventStep == 100) {
                    GameState.screen = 40;   
                    GameState.locked = true; GameState.active = true;
                } else if (GameState.eventStep == 12) {    
                    if (GameState.cursor < 3) {
                        GameState.cursor += 3; GameState.drawn = true;
                    } else if (GameState.cursor == 3) {
                        // Event 12 charges 3000 per stored field. If the player can pay the
                        // story goes to page 6, otherwise to page 9. The stored value is cleared
                        // either way.
                        if (GameState.money >= (eventFlags[10] * 3000)) {
                            GameState.money -= (eventFlags[10] * 3000);
                            drawStatusBar(g, false, true);
                            GameState.cursor = 6; 
                            GameState.drawn = true;
                        } else {
                            GameState.cursor = 9;
                            GameState.drawn = true;
                        }
                        eventFlags[10] = 0;
                    } else if (GameState.cursor == 6) {
                        // Only the last turn of the final year ends the game. The ending depends
                        // on money, experience and score; any other year returns to the menu.
                        if ((GameState.year == 4) && 
                            (GameState.season == 3) && 
                            (GameState.day == 29)) {
                            // Year 4 is the fifth year, since year 0 is shown as 1.
                            if ((GameState.money >= 2500000) && 
                                (GameState.experience >= 700) &&
                                (GameState.totalScore >= 7000)) {
                                controller.showEvent(0);
                            } else {
                                controller.showEvent(1);
                            }
                            return;
                        }
                        GameState.screen = 40;   
                        GameState.locked = true; GameState.active = true;
                    } else if (GameState.cursor == 9) {
                        controller.showEvent(2); return;    
                    }
                } else if (GameState.cursor < GameState.itemCount - 3) {
                    GameState.cursor += 3; GameState.drawn = true;
                } else {
                    GameState.screen = 40;   
                    GameState.locked = true; GameState.active = true;
                }
            } 
        } 
        
        else if ( (controller.command == 12) || (controller.command == 13) || 
                     (controller.command == 14) || (controller.command == 15) ) {
            // Keys 12 and 14 move up and 13 and 15 down, wrapping over the six entries: up from 0
            // gives (0 + 5) % 6 = 5.
            if (GameState.screen == 40) {            // Main Menu
                controller.playSound(3);
                GameState.prevChoice = GameState.choice;
                if ((controller.command == 12) || (controller.command == 14)) {
                    GameState.choice = (GameState.choice + 5) % 6;
                } else if ((controller.command == 13) || (controller.command == 15)) {
                    GameState.choice = (GameState.choice + 1) % 6;
                }
                GameState.active = true;
            } else if (GameState.screen == 41) {     // Field Select
                controller.playSound(3);
                GameState.prevChoice = GameState.choice;
                if ((controller.command == 12) || (controller.command == 14)) {
                    // There are fieldCount + 1 entries (one per field plus Back), so adding fieldCount steps
                    // back one with wrap-around.
                    GameState.choice = (GameState.choice + GameState.fieldCount) % (GameState.fieldCount + 1);
                } else if ((controller.command == 13) || (controller.command == 15)) {
                    GameState.choice = (GameState.choice + 1) % (GameState.fieldCount + 1);
                }
                GameState.active = true;
            } 
        } 
          
        else if ((controller.command == 1) || (controller.command == 2)) {
            // Keys 1 and 2 answer Yes and No on the last page of event stories; elsewhere they are
            // ignored.
            if (GameState.screen == 49) {
                GameState.answered = false;
                // The answer only counts on the last page of the story. answered is set once the
                // question is answered and lets the state return to the main menu.
                if (GameState.eventStep == 0 && GameState.cursor == GameState.itemCount - 3) {
                    // A Yes to event 0 costs 1000 and sets flag 0 to 2, which lets the market
                    // offer tool 4 upgrades; No sets it to 1.
                    if (controller.command == 1) {
                        eventFlags[0] = 2; GameState.money -= 1000;
                        drawStatusBar(g, false, true);
                    } else if (controller.command == 2) {
                        eventFlags[0] = 1;
                    }
                    GameState.answered = true;
                } else if (GameState.eventStep == 1 && GameState.cursor == GameState.itemCount - 3) {
                    // Yes pays 2000 for 1600 score and marks event 1 as taken for the season; No
                    // only closes.
                    if (controller.command == 1) {
                        if (GameState.season == 1) { 
                            eventFlags[1] = 1;
                        } else if (GameState.season == 3) {
                            eventFlags[2] = 1;
                        }
                        GameState.money -= 2000; GameState.totalScore += 1600;
                        drawStatusBar(g, false, true);
                    }
                    GameState.answered = true; 
                } else if (GameState.eventStep == 2 && GameState.cursor == GameState.itemCount - 3) {
                    if (controller.command == 1) {
                        // The Yes answers count in the free eventFlags[9]; eventFlags[3] holds the
                        // fired bits that let event 2 come once per year.
                        eventFlags[9]++; GameState.experience += 160;
                    }
                    GameState.answered = true;
                } else if ((GameState.eventStep == 4) && GameState.cursor == GameState.itemCount - 3) {
                    // Yes to event 4 costs 2000 and sets flag 5 to 2, which makes seed bags sow
                    // 2x2 cells and spend 40 a use. No sets 1, which lets the offer return on day
                    // 0 of a year.
                    if (controller.command == 1) {
                        eventFlags[5] = 2; GameState.money -= 2000;
                        drawStatusBar(g, false, true);
                    } else {
                        eventFlags[5] = 1;
                    } 
                    GameState.answered = true; 
                } 
                
                // Any answer returns to the menu with background and tab row repainted.
                if(GameState.answered) 
                 { GameState.locked = true;
                   GameState.active=true; 
                    GameState.screen = 40 ;
                 } 
              
            } 
        } 
        
        else if ( controller.command == 17) {
            // The back key closes the info panels and the field select.
            if (GameState.screen == 48 || GameState.screen == 44 || GameState.screen == 41) {
                GameState.screen = 40; controller.setLayout(GameState.screen);
                GameState.locked = true; GameState.active = true;
                GameState.choice = 0;
            }
        }
        
        // Through states 46 and 47 the screen is drawn until the controller is ready. Then
        // command 11 is handled at once, in this frame, so the turn advances without a key.
        if ((GameState.screen != 46 && GameState.screen != 47) || !controller.isFrameDue()) {
        // A full repaint also decides what follows: list screens repaint their tab row and message
        // screens their box.
        if (GameState.fullRedraw) {
            GameState.dirty = true;
            GameState.hasWon = GameState.hasLost = GameState.locked = false;
            if ((GameState.screen == 40) || (GameState.screen == 41) || 
                (GameState.screen == 44) || (GameState.screen == 48)) {
                GameState.active = true;
            } else {
                GameState.active = false;
            }
            if ((GameState.screen == 42) || (GameState.screen == 43) || 
                (GameState.screen == 45) || (GameState.screen == 46) || 
                (GameState.screen == 47) || (GameState.screen == 49)) {
                GameState.drawn = true;
            } else {
                GameState.drawn = false;
            }
        }

        // Background and date panel are drawn when any of dirty, hasWon, hasLost or locked is set,
        // and all four are cleared afterwards together with fullRedraw. The panel shows year and
        // day counted from 1.
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight); 
        if (GameState.dirty || GameState.hasWon || GameState.hasLost || GameState.locked) {
           g.drawImage(buttonImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(buttonImages[1], 0, 30, Graphics.TOP | Graphics.LEFT);
			g.drawImage(buttonImages[0], 0, 60, Graphics.TOP | Graphics.LEFT);
            
            controller.drawPanel(g, GameState.screenWidth - 48, 3, GameState.year + 1, 
                                         GameState.season, GameState.day + 1, 13, 14);
            if (GameState.screen == 41) {
            }
        } 
        GameState.locked = GameState.hasLost = GameState.hasWon = 
        GameState.dirty = GameState.fullRedraw = false;
        // The tab row and panels are drawn only outside the tutorial.
        if (GameState.active) {
            GameState.active = false;
            if (GameState.tutorialStep == -1) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            // The menu has six entries and the field select one per field plus Back.
            if ((GameState.screen == 40) || (GameState.screen == 41)) {
                controller.drawOptionRow(g, GameState.screenWidth - 90, GameState.screenHeight - 84, 
                                            GameState.choice, tabLevels[GameState.choice][1],  
                                           (GameState.screen == 41) ? (1 + GameState.fieldCount) : 6);
                System.out.println("tabmenu 1");
                // When the tab level read for the highlighted field is 29, its number (choice + 1)
                // is drawn in brackets.
                if (GameState.screen == 41 && tabLevels[GameState.choice][1] == 29) {
                    controller.utility.drawNumber(g, controller.icons[0], 
                                                      110, 63, GameState.choice + 1, Graphics.TOP | Graphics.LEFT);
                    if (GameState.fieldCount >= 1) {
                    controller.textRenderer.drawText(g, "(  )", 100, 61, Graphics.TOP | Graphics.LEFT);
                    }
                } 
                GameState.prevChoice = GameState.choice;
            } else if (GameState.screen == 44) {
                controller.renderSidebar(g);
                controller.setSoftKeys(1, 2);    
            } else if (GameState.screen == 48) {
                // Price list: rowIndex walks the four rows and colIndex counts rows drawn, each 20
                // pixels below the last. A row with an id under 9 gets its frame, a rise or fall
                // arrow when the price moved since last turn (the previous price is 0 for a row
                // new this season), its icon from the 15 pixel strip and its price.
                colIndex = rowIndex = 0;
                while (rowIndex < 4) {
                    if (units[rowIndex][0] < 9) {
                        controller.utility.drawSprite(g, controller.icons[1], 
                                                          GameState.screenWidth - 54, 2 + 20 * rowIndex, 
                                                          0, 0, 80, 4, 0, 0);
                        controller.utility.drawSprite(g, controller.icons[1], 
                                                          GameState.screenWidth - 54, 2 + 20 * rowIndex, 
                                                          0, 3, 80, 7, 0, -4);
                        controller.utility.drawSprite(g, controller.icons[1], 
                                                          GameState.screenWidth - 54, 2 + 20 * rowIndex, 
                                                          0, 3, 80, 7, 0, -8);
                        controller.utility.drawSprite(g, controller.icons[1], 
                                                          GameState.screenWidth - 54, 2 + 20 * rowIndex, 
                                                          0, 8, 80, 5, 0, -14);
                        controller.utility.drawSprite(g, controller.icons[1], 
                                                          GameState.screenWidth - 54, 2 + 20 * colIndex,    
                                                          0, 16, 80, 3, 0, -17);
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        if ((units[colIndex][4] > 0) && (units[colIndex][1] != units[colIndex][4])) {
                            if (units[colIndex][1] > units[colIndex][4]) {
                                controller.utility.drawSprite(g, buttonImages[3], 
                                                    GameState.screenWidth - 33, 2 + 20 * rowIndex + 7, 0, 0, 7, 7, 0, 0);
                            } else {
                                controller.utility.drawSprite(g, buttonImages[3], 
                                                    GameState.screenWidth - 33, 2 + 20 * rowIndex + 7, 7, 0, 7, 7, 0, 0);
                            }
                        }
                        g.setClip(GameState.screenWidth - 54 + 4, 2 + 20 * rowIndex + 3, 15, 15); 
						g.drawImage(frameImages[1], GameState.screenWidth - 54 + 4 - ((units[colIndex][0]) * 15), 2 + 20 * rowIndex + 3, Graphics.TOP | Graphics.LEFT);
                        controller.utility.drawNumber(g, controller.icons[0], 
                                                          GameState.screenWidth - 10, 2 + 20 * rowIndex + 6, units[colIndex][1], Graphics.TOP | Graphics.LEFT);
                        colIndex++;
                    }
                    rowIndex++;
                }
                controller.setSoftKeys(1, 2);    
            }
            }
        }
        // Message boxes for 42 to 49, centered and 110 by 60: 42, 43, 45 and 46 use fixed strings,
        // 47 builds the date text and 49 shows story lines.
        if (GameState.drawn) {
            GameState.drawn = false;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight); 
            if (GameState.tutorialStep == -1) {
                System.out.println("Start Tutorial ==");
                if ((GameState.screen == 42) || (GameState.screen == 43) || 
                    (GameState.screen == 45) || (GameState.screen == 46) || 
                    (GameState.screen == 47) || (GameState.screen == 49)) {
                    if (GameState.screen == 42) {        
                        line1 = texts[0];
                        line2 = texts[1];
                        line3 = "";
                    } else if (GameState.screen == 43) { 
                        line1 = texts[2];
                        line2 = texts[3]; 
                        line3 = "";        
                    } else if (GameState.screen == 45) { 
                        line1 = "";
                        line2 = texts[4];
                        line3 = "";
                    } else if (GameState.screen == 46) { 
                        line1 = "";   
                        line2 = texts[5];    
                        line3 = "";
                    } else if (GameState.screen == 47) {     
                        line1 = texts[6];
                        // "s" is added to the year and day labels when the number is above 1.
                        line2 = (GameState.year + 1) + (controller.strings[48] + (GameState.year > 0 ? "s" : ""));
                        line2 = line2 + " " + controller.strings[41 + GameState.season];
                        line3 = (GameState.day + 1) + (controller.strings[49] + (GameState.day > 0 ? "s" : ""));
                    }
                    controller.drawBox(g, (GameState.screenWidth - 110) / 2, GameState.screenHeight / 2 - (48 - 11), 110, 60);
                    g.setColor(0x000000);  
                    if (GameState.screen == 49) {
                        // Story text shows three lines from cursor. cursor + 2 must stay below the
                        // line count, which is why cursor steps by 3 and stops at itemCount - 3.
                        controller.textRenderer.drawText(g, controller.menuTexts[GameState.cursor], GameState.screenWidth / 2, GameState.screenHeight / 2 - (48 - 11) + 13, Graphics.TOP | Graphics.HCENTER); 
                        controller.textRenderer.drawText(g, controller.menuTexts[GameState.cursor + 1 ], GameState.screenWidth / 2, GameState.screenHeight / 2 - (48 - 11) + 26, Graphics.TOP | Graphics.HCENTER);   
                        controller.textRenderer.drawText(g, controller.menuTexts[GameState.cursor + 2 ], GameState.screenWidth / 2, GameState.screenHeight / 2 - (48 - 11) + 39, Graphics.TOP | Graphics.HCENTER);   
                    } else { 
                        controller.textRenderer.drawText(g, line1, GameState.screenWidth / 2, GameState.screenHeight / 2 - (48 - 11) + 13, Graphics.TOP | Graphics.HCENTER);   
                        controller.textRenderer.drawText(g, line2, GameState.screenWidth / 2, GameState.screenHeight / 2 - (48 - 11) + 26, Graphics.TOP | Graphics.HCENTER);   
                        controller.textRenderer.drawText(g, line3, GameState.screenWidth / 2, GameState.screenHeight / 2 - (48 - 11) + 39, Graphics.TOP | Graphics.HCENTER);   
                    }
                }
            } 
        }
        // The tutorial text box fills the bottom 48 pixels and shows lines from cursor.
        if (GameState.tutorialStep >= 0) {
            System.out.println("main.drawTurorial..");
            
            controller.drawTextBox(g, 0, GameState.screenHeight - 48, GameState.screenWidth, 48, GameState.cursor, true);
        }
        if (GameState.tutorialStep == -1) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight); 
            controller.renderEmpty(g);
        }
        return;
        }
        // Reached only on screens 46 and 47 with the timer due. Command 11 is forced and the
        // method runs again, so 46 moves to 47 and 47 runs the turn without a key press.
        controller.command = 11; updateMenu(g);
    }

    /**
     * Applies the date change to the shared data. On day 0, the first turn of a season, it drops
     * out-of-season board units, rebuilds the price rows and turns out-of-season crops back into
     * ground, and at the start of seasons 0 and 3 it refills fields. On other days it only moves
     * prices toward their targets.
     */
    public void advanceTurn() { 
        if (GameState.day == 0) {
            colIndex = 0;
            while (colIndex < (4 + GameState.storeLevel * 5) * 3) {
                // The season mask is the digits above 10^8 in a level code, with one bit per
                // season index (GameState.season). Ready board slots whose unit is out of season are dropped
                // at the first turn of a new season.
                if (((GameState.levelCodes[board[colIndex] % 10] / 100000000) & (1 << GameState.season)) == 0) {
                    board[colIndex] = 0;
                }
                colIndex++;
            }
        } 
        
        // Advance unit prices
        if (GameState.day == 0) {
            // holder keeps one row valid in both seasons so its prices and trend carry over. If
            // more than one row qualifies, the last one found wins; matchCount of -1 means none.
            short[] holder = new short[5]; matchCount = -1;
            colIndex = 0;
            while (colIndex < 4) { 
                if (units[colIndex][0] < 9) {
                    rowIndex = units[colIndex][0]; 
                    // (season + 3) % 4 is the previous season, wrapping 0 back to 3. Only a unit
                    // that is valid in both the old and new season carries its prices over.
                    cost = (GameState.season + 3) % 4;
                    if (((GameState.levelCodes[rowIndex] / 100000000) & (1 << GameState.season)) != 0 &&
                        ((GameState.levelCodes[rowIndex] / 100000000) & (1 << cost)) != 0) {
                        matchCount = rowIndex;
                        price = 0; 
                        while (price < 5) { 
                            holder[price] = units[colIndex][price]; price++;
                        } 
                    }
                }
                colIndex++;
            }
            // Every row is marked empty (id 9) before rebuilding.
            colIndex = 0;
            while (colIndex < 4) {
                units[colIndex][0] = 9;
                colIndex++;
            }
            // Rows are filled in id order from the nine unit ids whose season bit is set; rowIndex
            // is the next row to fill.
            colIndex = rowIndex = 0;
            while (colIndex < 9) {
                if (((GameState.levelCodes[colIndex] / 100000000) & (1 << GameState.season)) != 0) {
                    if (colIndex == matchCount) {
                        phase = 0;
                        while (phase < 5) {
                            units[rowIndex][phase] = holder[phase]; phase++;
                        }
                    } else {
                        // A new row starts at the base plus a random spread and aims at a second
                        // such value. The base is code % 1000 / 10 * 10 and the spread is bounded
                        // by code % 10 * 10 either way, so a code ending in 357 gives base 350 and
                        // a spread bounded by 70.
                        cost = GameState.levelCodes[colIndex] % 1000 / 10 * 10 + controller.utility.randomInt(-GameState.levelCodes[colIndex] % 10 * 10, GameState.levelCodes[colIndex] % 10 * 10);
                        price = GameState.levelCodes[colIndex] % 1000 / 10 * 10 + controller.utility.randomInt(-GameState.levelCodes[colIndex] % 10 * 10, GameState.levelCodes[colIndex] % 10 * 10);
                        units[rowIndex][0] = (short)colIndex;
                        units[rowIndex][1] = (short)cost;
                        // The step count comes from randomInt(1, 7), and the per-turn step is
                        // (target - start) / steps with integer division: 300 toward 360 in 4
                        // steps moves 15 a turn.
                        units[rowIndex][2] = (short)controller.utility.randomInt(1, 7);
                        units[rowIndex][3] = (short)((price - cost) / units[rowIndex][2]);
                        units[rowIndex][4] = 0;
                    }
                    rowIndex++;
                }
                colIndex++;
            }
            holder = null; controller.utility.runtime.gc(); 
        } else {
            colIndex = 0;
            while (colIndex < 4) { 
                if (units[colIndex][0] < 9) {
                    units[colIndex][4] = units[colIndex][1];
                    units[colIndex][1] += units[colIndex][3]; 
                    if (--units[colIndex][2] <= 0) {
                        units[colIndex][2] = (short)controller.utility.randomInt(1, 7);
                        units[colIndex][3] = (short)((GameState.levelCodes[units[colIndex][0]] % 1000 / 10 * 10 + controller.utility.randomInt(-GameState.levelCodes[units[colIndex][0]] % 10 * 10, GameState.levelCodes[units[colIndex][0]] % 10 * 10) - units[colIndex][1]) / units[colIndex][2]);
                    }
                }
                colIndex++;
            }
        } 

        // Clear cells whose unit is not available in this season
        if (GameState.day == 0) {
            rowIndex = 0;
            while (rowIndex < GameState.fieldCount) {
                colIndex = 0;
                while (colIndex < 48) {
                    if ((cells[rowIndex][colIndex][0] >= 40) && 
                        ((((GameState.levelCodes[cells[rowIndex][colIndex][0] % 10] / 100000000)) & (1 << GameState.season)) == 0))  {
                        cells[rowIndex][colIndex][0] = 4;
                        cells[rowIndex][colIndex][1] = 0; 
                    } 
                    colIndex++;
                }
                rowIndex++;
            }
        }    
        
        // At the start of season 0, every field from preparedFields upward is filled at random. Roughly 1 in
        // 5 cells gets 24, 1 in 5 gets 34 and the rest are emptied. preparedFields then drops to 0.
        if (GameState.season == 0 && GameState.day == 0) {
            // preparedFields counts fields already handled. Fields below it keep their cells here.
            rowIndex = GameState.preparedFields;
            // All four fields from preparedFields on are refilled, owned or not.
            while (rowIndex < 4) {
                colIndex = 0;    
                while (colIndex < 48) {
                    cost = controller.utility.randomInt(0, 100) % 5;
                    if (cost == 4) { 
                        cells[rowIndex][colIndex][0] = 24;
                    } else if (cost == 3) { 
                        cells[rowIndex][colIndex][0] = 34;    
                    } else { 
                        cells[rowIndex][colIndex][0] = 0;  
                    }
                    colIndex++;
                }
                rowIndex++;
            }
            GameState.preparedFields = 0;
        } else if (GameState.season == 3 && GameState.day == 0) {
            // At the start of season 3, owned fields not yet prepared are filled with 1; the
            // shop's prepare option later lays such a field with random cells.
            rowIndex = 0;
            while (rowIndex < GameState.fieldCount) {
                if (rowIndex >= GameState.preparedFields) {
                    colIndex = 0;
                    while (colIndex < 48) {
                        cells[rowIndex][colIndex][0] = 1;
                        colIndex++;
                    }
                }
                rowIndex++;
            }
        }
        
    }

    /**
     * Runs one frame of the harvest store. Screen 50 takes sell and move keys, 51 to 53 animate
     * the slots just sold, and 54 is the help box. Odd tutorial steps above 0 only page the
     * tutorial text. Painting is flag driven, as on the other screens.
     */
    public void paintHarvest(Graphics g) {
        if ((GameState.tutorialStep > 0) && ((GameState.tutorialStep % 2) == 1)) {
            controller.idle = false;
            if ((controller.command == 17) || (controller.command == 11)) {
                if (GameState.tutorialLine == 21) {
                    GameState.fullRedraw = true;
                    GameState.tutorialStep++; 
                    controller.command = -1;    
                } else if (GameState.tutorialLine == 30) {
                    controller.menuTexts = controller.utility.loadStrings("s59");
                    GameState.tutorialStep += 2;
                    // returnToFarmMenu reloads texts and sets state 40, but 49 is set right after it,
                    // so the story text shows instead of the menu.
                    GameState.cursor = 0; returnToFarmMenu();  
                    GameState.screen = 49;   
                    controller.setSoftKeys(3, 4); 
                    return;    
                } else {
                    if (GameState.tutorialLine == 0) GameState.fullRedraw = false; 
                    GameState.hasLost = true; GameState.tutorialLine += 3;
                }
            }
        } else if (GameState.screen == 50) {
            if ((controller.command == 10) || (controller.command == 11)) { 
                if (controller.command == 11) {
                    // Command 11 sells only the slot under the cursor. Command 10 sells the whole
                    // visible harvest area (all itemCount rows, 3 columns).
                    rowStart = rowLimit = GameState.scroll + GameState.cursor / 3;
                    colStart = colLimit = GameState.cursor % 3;
                } else {
                    rowStart  = 0; rowLimit = GameState.itemCount - 1;
                    colStart  = 0; colLimit = 2;
                }
                
                // matchCount counts slots sold this time. Each ready slot is matched by unit id
                // against the price rows; a unit with no row this season is not sold.
                matchCount = 0;
                rowIndex = rowStart; 
                while (rowIndex <= rowLimit) {
                    colIndex = colStart;
                    while (colIndex <= colLimit) {
                        cost = rowIndex * 3 + colIndex;
                        if (board[cost] >= 10) {
                            price = 0;
                            while (price < 4) {
                                if (units[price][0] == board[cost] % 10) {
                                    matchCount++;
                                    // The sale value is the price plus a tenth of it per 2000
                                    // score: price 300 at score 4500 gives 4500 / 100 / 20 = 2, so
                                    // 300 + 60 = 360. Each sale adds 2 score and marks the slot 1
                                    // for the animation.
                                    GameState.money += units[price][1] + units[price][1] * 
                                    (GameState.totalScore / 100 / 20) / 10;  
                                    GameState.totalScore += 2; 
                                    board[cost] = 1; GameState.readyCount--; 
                                    break;  
                                } 
                                price++;
                            }
                        }   
                        colIndex++;
                    }
                    rowIndex++;
                }

                // Any sale starts the animation on screen 51 and sets idle on the controller.
                if (matchCount > 0) { 
                    controller.idle = true;
                    controller.playSound(7);    
                    GameState.screen = 51; GameState.hasWon = true;
                }
                
            } else if ((controller.command >= 12) && (controller.command <= 15)) {
                GameState.prevScroll = GameState.scroll; 
                GameState.prevCursor = GameState.cursor;
                colIndex = GameState.cursor % 3;
                rowIndex = GameState.cursor / 3;
                if ((controller.command == 12) && (colIndex > 0)) { 
                    GameState.cursor--;              
                } else if ((controller.command == 13) && (colIndex < 2)) {
                    GameState.cursor++;                  
                } else if ((controller.command == 14)) {
                    if ((rowIndex > 0)) {
                        GameState.cursor -= 3;      
                    } else if ( (GameState.scroll > 0) && rowIndex == 0) {
                        GameState.scroll--;
                    }
                } else if ((controller.command == 15)) { 
                    // With 4 rows in total the cursor row stops at 3. In bigger areas the view
                    // shows 6 rows and scrolls through scroll up to itemCount - 6.
                    if (GameState.itemCount == 4) {
                        if ((rowIndex < 3)) {
                            GameState.cursor += 3;  
                        }
                    } else {
                        if ((rowIndex < 5)) {
                            GameState.cursor += 3;  
                        } else if ( (rowIndex == 5) && (GameState.itemCount - GameState.scroll > 6)) {
                            GameState.scroll++;
                        }
                    }
                }
                if ((GameState.scroll != GameState.prevScroll) || (GameState.cursor != GameState.prevCursor)) {
                    GameState.dirty = true;
                } 
            } else if (controller.command == 17) {
                if (GameState.tutorialStep == -1) {
                    onExit(); returnToFarmMenu(); return;    
                }
            } else if (controller.command == 1) {
                if (GameState.tutorialStep == -1) {
                    GameState.showHarvestHelp = true;
                    GameState.screen = 54;
                    controller.command = -1;
                }
            }
        }
        
        // Any key closes the help and reopens the store from the top, counting readyCount again.
        if (GameState.screen == 54 && controller.command > 0) {
            GameState.screen = 50;
            GameState.itemCount = 4 + GameState.storeLevel * 5;
            GameState.scroll = 0;
            GameState.prevScroll = 0;
            GameState.cursor = 0;
            GameState.prevCursor = 0;
            
            colIndex = 0; GameState.readyCount = 0;
            while (colIndex < GameState.itemCount * 3) {
                if (board[colIndex] >= 10) GameState.readyCount++;
                colIndex++;
            }
            GameState.fullRedraw = true;
            controller.command = -1; return; 
        }
        
        // hasWon keeps the sale animation stepping each frame.
        if (GameState.screen == 52 || GameState.screen == 53)
        {
         GameState.hasWon = true;   
        }
        if (GameState.screen == 54)
		GameState.showHarvestHelp = true;

        
        if (GameState.fullRedraw) {  
            GameState.dirty = true;   
            GameState.hasWon = GameState.hasLost  = false;
            // Tiles rowImages[0] up the screen every 15 pixels, starting 40 above the bottom,
            // until a tile reaches the top. It then draws the header box with strings 64 to 66
            // and, in step 16, the action bar, status bar and HUD.
            colIndex = 1; g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            while (true) {
               g.drawImage(rowImages[0], 0, GameState.screenHeight - 40 - colIndex * 15, Graphics.TOP | Graphics.LEFT);
                if ((GameState.screenHeight - 40 - colIndex * 15) <= 0) {
                    g.setColor(0xffffff);
                    g.fillRect(11, 57, 108, 30);
                    g.setColor(0x000000);
                    
                    controller.textRenderer.drawText(g, controller.strings[64], 35, 58, Graphics.TOP | Graphics.LEFT);
                    controller.textRenderer.drawText(g, controller.strings[65], GameState.screenWidth / 2, 68, Graphics.TOP | Graphics.HCENTER);
                    controller.textRenderer.drawText(g, controller.strings[66], GameState.screenWidth / 2, 78, Graphics.TOP | Graphics.HCENTER);
                    
                    if (GameState.tutorialStep > 0) {
                        if (GameState.tutorialLine == 0) {
                            GameState.hasLost = true;
                        }     
                        if (GameState.tutorialStep == 16) { 
                           drawActionBar(g, true, 0);
                           drawStatusBar(g, true, true); 
                           controller.renderHud(g, true);
                        }
                    } break;   
                } 
                colIndex++;
            }
        } 
        
        if (GameState.showHarvestHelp) {
			GameState.showHarvestHelp = false;
            // The help box is 110 by 80 and shows texts 7 to 11.
            controller.drawBox(g, (GameState.screenWidth - 110) / 2, GameState.screenHeight / 2 - 55, 110, 80);
            g.setColor(0x000000); 
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight); 
			
            controller.textRenderer.drawText(g, texts[7], GameState.screenWidth / 2, ((GameState.screenHeight  - (48 - 11)) - 60) /  2 + 2, Graphics.TOP | Graphics.HCENTER);
			controller.textRenderer.drawText(g, texts[8], GameState.screenWidth / 2, ((GameState.screenHeight  - (48 - 11)) - 60) /  2 + 2 +  13, Graphics.TOP | Graphics.HCENTER);
			controller.textRenderer.drawText(g, texts[9], GameState.screenWidth / 2, ((GameState.screenHeight  - (48 - 11)) - 60) /  2 + 2 + 26, Graphics.TOP | Graphics.HCENTER);
			controller.textRenderer.drawText(g, texts[10], GameState.screenWidth / 2, ((GameState.screenHeight  - (48 - 11)) - 60) /  2 + 2 +  39, Graphics.TOP | Graphics.HCENTER);
			
			controller.textRenderer.drawText(g, texts[11], GameState.screenWidth / 2, ((GameState.screenHeight  - (48 - 11)) - 60) /  2 + 2 + 52, Graphics.TOP | Graphics.HCENTER);
				
		
		}
        if (GameState.dirty) {
            GameState.dirty = false; 
            // The old cursor slot is redrawn first, with the whole grid when repainting fully or
            // after a scroll, then the new one if the cursor moved.
            controller.renderGrid(g, (GameState.fullRedraw || (GameState.scroll != GameState.prevScroll)), GameState.prevCursor);
            if ((GameState.prevCursor != GameState.cursor)) {
                controller.renderGrid(g, false, GameState.cursor); 
            }
        }  
        GameState.fullRedraw = false;
         
         
        // Each frame of 51 to 53 redraws the sold slots (value 1) in the visible rows, 18 pixels
        // apart, with board rows laid left to right and columns top to bottom. 51 draws
        // rowImages[2] in a 12 pixel clip, 52 in a 4 pixel clip 4 further in after
        // sleepMillis(200), and 53 only the empty slot.
        if (GameState.hasWon) { GameState.hasWon = false;
            if ((GameState.screen >= 51) && (GameState.screen <= 53)) {
                if (GameState.screen > 51) controller.farm.sleepMillis(200);
                phase = GameState.screen == 51 ? 0 : 4;
                matchCount = GameState.screen == 51 ? 4 : 0;
                rowIndex = 0;
                while (rowIndex < 6) {
                    colIndex = 0;
                    while (colIndex < 3) {
                        // Only the 6 visible rows from scroll are scanned for sold slots (value
                        // 1).
                        if (board[(GameState.scroll + rowIndex) * 3 + colIndex] == 1) {
                            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                            cost = 11 + rowIndex * 18;
                            price = 2 + colIndex * 18;
                            g.setClip(cost, price, 17, 17); 
							g.drawImage(rowImages[1], cost, price, Graphics.TOP | Graphics.LEFT);
                            if ((GameState.screen == 51) || (GameState.screen == 52)) { 
                                g.setClip(cost + 2 + phase, price, (GameState.screen == 51) ? 12 : 4, 13);
                                g.drawImage(rowImages[2], cost + 2 + phase - matchCount, price, Graphics.TOP | Graphics.LEFT);
                            }
                        } 
                        colIndex++;
                    }
                    rowIndex++;
                } 
                 
                // After screen 53 the sold marks in the sold range become free slots (0), the
                // store returns to screen 50 and the count is redrawn as ready of total, for
                // example 20 of 27 at storeLevel 1.
                if (++GameState.screen > 53) {
                    rowIndex = rowStart;
                    while (rowIndex <= rowLimit) {
                        colIndex = colStart;
                        while (colIndex <= colLimit) {
                            if (board[rowIndex * 3 + colIndex] == 1) {
                                board[rowIndex * 3 + colIndex] = 0;
                            }
                            colIndex++;
                        }
                        rowIndex++;
                    }   
           
                    GameState.screen = 50;
                    
                    controller.idle = false;
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    g.setColor(0xffffff);
                    g.fillRect(12, 58, 21, 8); 
                    controller.utility.drawSprite(g, controller.icons[0], 20, 59, 50, 0, 5, 7, 0, 0); 
                    controller.utility.drawNumber(g, controller.icons[0], 20, 59, GameState.readyCount, Graphics.TOP | Graphics.LEFT); 
                    controller.utility.drawNumber(g, controller.icons[0], 32, 59, GameState.itemCount * 3, Graphics.TOP | Graphics.LEFT); 
                     
                    if (GameState.tutorialStep == 16 && GameState.readyCount <= 0) { 
                        GameState.tutorialLine = 24;       
                        GameState.tutorialStep--;       
                        GameState.hasLost = true;
                    }
                    
                    drawStatusBar(g, false, true);
                }
            }
        }
        
        if (GameState.tutorialStep == -1) {
            controller.renderEmpty(g);
        } else {
            controller.drawTextBox(g, 0, GameState.screenHeight - 48, GameState.screenWidth, 48, GameState.tutorialLine, 
                                  !((GameState.tutorialStep == 16) && (GameState.tutorialLine == 21)));
        }
    }

    /**
     * Draws the action bar at bottom left: two rows of five 15 pixel squares on a 17 pixel pitch
     * in the bottom 37 pixels, tools 0 to 4 on top and seed slots 5 to 9 below. redraw paints
     * everything; otherwise only the square at index picLoc is painted, so callers paint both the
     * old and the new tool after a change.
     */
    public void drawActionBar(Graphics g, boolean redraw, int picLoc) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(16767744);
        if (redraw) {
            g.fillRect(0, GameState.screenHeight - 36, 87, 36);
        } else {
            g.drawRect((picLoc % 5) * 17, (GameState.screenHeight - 37) + 2 + (picLoc / 5) * 17, 16, 16);
        }
        colIndex = 0;
        while (colIndex < 10) {
            if (redraw || colIndex == picLoc) {
                // The selected action gets its own color, square 3 another while flag 7 is set,
                // and the rest the default.
                g.setColor((colIndex == GameState.tool) ? 37376 : 
                           ((  (eventFlags[7] == 1) && 
                               (colIndex == 3)) ? 11974315 : 16749056));
                g.fillRect(1 + (colIndex % 5) * 17, (GameState.screenHeight - 37) + 3 + (colIndex / 5) * 17, 15, 15);
            }
            colIndex++;
        }
        colIndex = 0;
        while (colIndex < 5) {
            if (redraw || colIndex == picLoc) {
                g.setClip(1 + colIndex * 17, GameState.screenHeight - 37 + 3, 15, 15); 
				// The tool icon frame depends on the tool's upgrade level through iconOffsets.
				g.drawImage(frameImages[0], 1 + colIndex * 17 - (GameState.iconOffsets[colIndex][levels[colIndex]]), GameState.screenHeight - 37 + 3, Graphics.TOP | Graphics.LEFT);
            }
            colIndex++;
        }
        colIndex = 0;
        while (colIndex < 5) {
            // Empty slots show only the background; a filled slot shows its unit icon, 15 pixels
            // per id.
            if ((redraw || colIndex == picLoc - 5) && slots[colIndex] != 0) {
                g.setClip(1 + colIndex * 17, GameState.screenHeight - 17, 15, 15); 
				g.drawImage(frameImages[1], 1 + colIndex * 17 - ((slots[colIndex] % 10) * 15), GameState.screenHeight - 17, Graphics.TOP | Graphics.LEFT);
            }
            colIndex++;
        }
        // Key numbers are drawn only on field screens 60 to 66 and market screens 80 to 89: 1 to 5
        // on the top row, and 6 to 9 then 0 below, since (6 + 4) % 10 is 0.
        if (((GameState.screen >= 60) && (GameState.screen < 67)) ||
            ((GameState.screen >= 80) && (GameState.screen < 90))) {
            colIndex = 0;
            while (colIndex < 5) {
                if (redraw || (colIndex == picLoc)) { 
                    controller.utility.drawNumber(g, controller.icons[0], 16 + colIndex * 17, GameState.screenHeight - 27, colIndex + 1, Graphics.TOP | Graphics.LEFT);
                }
                colIndex++;
            }
            colIndex = 0;
            while (colIndex < 5) {
                if ((redraw || (colIndex == picLoc - 5)) && slots[colIndex] != 0)  {
                    controller.utility.drawNumber(g, controller.icons[0], 16 + colIndex * 17, GameState.screenHeight - 9, (6 + colIndex) % 10, Graphics.TOP | Graphics.LEFT);
                }
                colIndex++;
            }
        }
    }

    /**
     * Repaints the status panel right of the action bar. showLevel alone redraws energy, showMoney
     * alone redraws money, and both together redraw the whole panel with its frames and icons
     * before the two values.
     */
    public void drawStatusBar(Graphics g, boolean showLevel, boolean showMoney) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(16763904);
        if (showLevel && !showMoney) {
            g.fillRect(GameState.screenWidth - 6 - 15, GameState.screenHeight - 31, 15, 7);
        }
        if (!showLevel && showMoney) {
            g.fillRect(GameState.screenWidth - 6 - 35 + 2, GameState.screenHeight - 10, 35, 7);
        }
        if (showLevel && showMoney) {
            // The panel starts at x 87, right of the five 17 pixel action squares, and fills the
            // rest of the width.
            g.fillRect(GameState.screenWidth - (GameState.screenWidth - 87), GameState.screenHeight - 36, (GameState.screenWidth - 87), 36);
            g.setColor(16749056);
            g.drawRect(GameState.screenWidth - (GameState.screenWidth - 87), GameState.screenHeight - 34, (GameState.screenWidth - 87) - 4, 11);
            g.drawRect(GameState.screenWidth - (GameState.screenWidth - 87), GameState.screenHeight - 18, (GameState.screenWidth - 87) - 4, 16);
             
            controller.utility.drawSprite(g, frameImages[2], (GameState.screenWidth - (GameState.screenWidth - 87)) + 3, GameState.screenHeight - 31, 8, 0, 9, 7, 0, 0);
            controller.utility.drawSprite(g, frameImages[2], GameState.screenWidth - (GameState.screenWidth - 87) / 2 - 6, GameState.screenHeight - 21, 0, 0, 8, 11, 0, 0);	
        }
        if (showLevel) {
            // Energy is capped at 100 and drawn as three digits (1, 0, 0). Any negative value is
            // stored back as 0.
            if (GameState.energy >= 100) {
                GameState.energy = 100;
                controller.utility.drawNumber(g, controller.icons[0], GameState.screenWidth - 6, GameState.screenHeight - 31, 0, Graphics.TOP | Graphics.LEFT);
                controller.utility.drawNumber(g, controller.icons[0], GameState.screenWidth - 6 - 5, GameState.screenHeight - 31, 0, Graphics.TOP | Graphics.LEFT);
                controller.utility.drawNumber(g, controller.icons[0], GameState.screenWidth - 6 - 5 - 5, GameState.screenHeight - 31, 1, Graphics.TOP | Graphics.LEFT);
            } else {
                if (GameState.energy < 0) GameState.energy = 0;  
                controller.utility.drawNumber(g, controller.icons[0], GameState.screenWidth - 6, GameState.screenHeight - 31, GameState.energy, Graphics.TOP | Graphics.LEFT);
            } 
        }
        if (showMoney) {
            if (GameState.money < 0) GameState.money = 0;
            // Money is clamped to 0 to 9999999 here, so drawing it also stores the clamped value.
            if (GameState.money > 9999999) GameState.money = 9999999;
            controller.utility.drawNumber(g, controller.icons[0], GameState.screenWidth - 6, GameState.screenHeight - 10, GameState.money, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Returns to the main menu from the field and shop screens. texts is reloaded, screen 40 is
     * set with a full repaint, and the pending command is cleared so it is not handled again.
     */
    public void returnToFarmMenu() {
        controller.setSoftKeys(1, 2); 
        loadTexts();    
        GameState.screen = 40; GameState.fullRedraw = true;
        controller.setLayout(GameState.screen); controller.command = -1;
    }

    /**
     * Runs one frame of a field. Screen 60 takes tool, cursor and action keys, 61 and 62 report
     * time or energy out, 63 a full store, 64 to 66 animate a tool hit and 67 lists other fields.
     * In odd tutorial steps above 0 keys only page the story and may start a level change
     * animation; even steps play the field and check the step's goal after each action.
     */
    public void paintField(Graphics g) {
        if (GameState.screen == 60) {
            if (GameState.tutorialStep > 0 && ((GameState.tutorialStep % 2) == 1)) {
                controller.idle = false;
                // The transition draws black bars closing in from both sides, one quarter of the
                // width per frame, on rows (screenHeight - 7) / 20 pixels high. After 5 frames
                // steps 7 to 11 move the field one stage on and load the next story, s55 for step
                // 7 up to s57 for step 11.
                if (animStep >= 0) {
                    if (++animStep == 5) {        
                        animStep = -1;
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight); 
                        if (GameState.tutorialStep >= 7 && GameState.tutorialStep <= 11) {                        
                            prepareLevel(1);               
                            saveCells();  
                            controller.menuTexts = controller.utility.loadStrings("s" + (55 + ((GameState.tutorialStep - 7) / 2)));
                            GameState.tutorialStep += 2; GameState.itemCount = 0;
                            GameState.fullRedraw = true;
                        }
                    } else {
                        controller.idle = true;
                        g.setColor((0x000000));
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight); 
                        if (animStep < 5) { 
                            int lineHeight = (GameState.screenHeight - 7) / 20;
                            int segmentWidth = GameState.screenWidth / 4;
                            for (int i = 0; i < 12; i++) {
                                g.fillRect(0, i * 2 * lineHeight, segmentWidth * animStep, lineHeight);
                                g.fillRect(GameState.screenWidth - segmentWidth * animStep, lineHeight + i * 2 * lineHeight, segmentWidth * animStep, lineHeight);
                            }
                        }
                        return;
                    }
                } else if ((controller.command == 17) || (controller.command == 11)) {
                    if ((GameState.tutorialStep == 1) || (GameState.tutorialStep == 3)) {
                        // In the story, itemCount counts text lines shown in steps of 3. It picks the
                        // point where the field is played, where the next text loads, and where
                        // the story moves on.
                        if (GameState.itemCount == 9) {
                            controller.startTimer(500);
                            GameState.fullRedraw = true; GameState.tutorialStep++;
                        } else if (GameState.itemCount == 12) {
                            prepareLevel(1); controller.menuTexts = controller.utility.loadStrings("s" + (52 + (GameState.tutorialStep / 2)));     
                            saveCells();          
                            GameState.tutorialStep += 2; GameState.itemCount = 0;
                            GameState.hasWon = true; 
                        } else if (GameState.itemCount >= 15) {
                            prepareLevel(0);
                            GameState.fullRedraw = true; GameState.tutorialStep++;
                        } else {
                            if (GameState.itemCount == 0) GameState.fullRedraw = false;
                            GameState.hasWon = true; GameState.itemCount += 3;
                        }
                    } else if ((GameState.tutorialStep == 5) || 
                              (GameState.tutorialStep == 9)) {
                        if (GameState.itemCount == 9) {
                            controller.startTimer(500);
                            GameState.fullRedraw = true; GameState.tutorialStep++;
                        } else if (GameState.itemCount == 12) {
                            if (GameState.tutorialStep == 9) {
                                animStep = 0; return;
                            }
                            prepareLevel(1); saveCells();
                            controller.menuTexts = controller.utility.loadStrings("s54");  
                            GameState.tutorialStep += 2;
                            GameState.itemCount = 0;
                            GameState.hasWon = true; 
                        } else if (GameState.itemCount >= 15) {
                            prepareLevel(0);
                            GameState.fullRedraw = true; GameState.tutorialStep++;
                        } else {
                            if (GameState.itemCount == 0) GameState.fullRedraw = false;
                            GameState.hasWon = true; GameState.itemCount += 3;
                        }
                    } else if ((GameState.tutorialStep == 7) || (GameState.tutorialStep == 11)) {
                        if (GameState.itemCount == 6) {
                            controller.startTimer(500);
                            GameState.fullRedraw = true; GameState.tutorialStep++;
                        } else if (GameState.itemCount == 9) {
                            // start the transition animation
                            animStep = 0; return;
                        } else if (GameState.itemCount >= 12) {
                            prepareLevel(0);
                            GameState.fullRedraw = true; GameState.tutorialStep++;
                        } else {
                            if (GameState.itemCount == 0) GameState.fullRedraw = false;
                            GameState.hasWon = true; GameState.itemCount += 3;
                        }
                    } else if (GameState.tutorialStep == 13) {
                        if (GameState.itemCount == 6) {
                            controller.startTimer(500);
                            GameState.fullRedraw = true; GameState.tutorialStep++;
                        } else if (GameState.itemCount == 39) {
                            GameState.tutorialStep += 2; GameState.tutorialLine = 0;
                            GameState.screen = 50; GameState.itemCount = 4 + GameState.storeLevel * 5;
                            GameState.scroll = 0; GameState.prevScroll = 0;
                            GameState.cursor = 0; GameState.prevCursor = 0;
                            
                            colIndex = 0; GameState.readyCount = 0;
                            while (colIndex < GameState.itemCount * 3) {
                                if (board[colIndex] >= 10) GameState.readyCount++; 
                                colIndex++;
                            }
                            GameState.fullRedraw = true;
                            controller.command = -1; 
                            controller.menuTexts = controller.utility.loadStrings("s58");  
                            controller.idle = true;
                            onResume(); onShow(); return;
                        } else if (GameState.itemCount >= 42) {  
                            prepareLevel(0);
                            GameState.fullRedraw = true; GameState.tutorialStep++;
                        } else {
                            if (GameState.itemCount == 0) GameState.fullRedraw = false;
                            GameState.hasWon = true; GameState.itemCount += 3;
                        }
                    }
                }
                // The key is consumed so the next frame does not handle it again.
                controller.command = -1;
            } else {
                if (controller.command == 11) {
                    // Tool 0 turns an empty cell or a unit cell into ground 4, or 5 when it was
                    // marked (80 and up), with timer 0. In steps 6 and later, hitting a unit fails
                    // the step; in step 4, eight such cells pass it.
                    if (GameState.tool == 0) {
                        controller.playSound(3);
                        if ((cells[GameState.currentField][GameState.cursor][0] == 0) || 
                            cells[GameState.currentField][GameState.cursor][0] >= 40) {
                            if (GameState.tutorialStep >= 6 && cells[GameState.currentField][GameState.cursor][0] >= 40) {
                                GameState.energy = 100; GameState.timeLeft = 80;
                                counters[0] = counters[1] = 0; 
                                if (GameState.tutorialStep == 10) {
                                    GameState.itemCount = 21;
                                }  else if (GameState.tutorialStep == 14) {
                                    GameState.itemCount = 45;
                                }  else if (GameState.tutorialStep == 6) {
                                    GameState.itemCount = 21;
                                }  else {
                                    GameState.itemCount = 18;     
                                } 
                                GameState.tutorialStep--;
                                controller.onIdle(0); GameState.hasWon = true;
                            } 
                            if (cells[GameState.currentField][GameState.cursor][0] >= 80) {
                                cells[GameState.currentField][GameState.cursor][0] = 5; 
                            } else {
                                cells[GameState.currentField][GameState.cursor][0] = 4;
                            }
                            cells[GameState.currentField][GameState.cursor][1] = 0;
                            if (GameState.tutorialStep == 4) {
                                counters[0]++;    
                                if (counters[0] >= 8) {
                                    counters[0] = 0; GameState.tutorialStep = 3;               
                                    GameState.itemCount = 12;
                                    GameState.energy = 100; GameState.timeLeft = 80;
                                    controller.onIdle(0); GameState.hasWon = true;   
                                }
                            }
                            GameState.dirty = true;    
                        }
                        // Each action costs 2 energy points, or 6 while eventFlags[8] is set by
                        // event 9.
                        GameState.energy -= eventFlags[8] == 1 ? 6 : 2; GameState.active = true;
                    } else if (GameState.tool == 1) {
                        // Tool 1 wears a tens 3 cell down by 1, 2 or 4 per hit by level and clears
                        // it at 30 or below, so 34 takes four hits at level 0 and two at level 1.
                        // A hit starts the hit animation on screen 64.
                        if (cells[GameState.currentField][GameState.cursor][0] / 10 == 3) {
                            cells[GameState.currentField][GameState.cursor][0] -= (levels[1] == 1) ? 2 : ((levels[1] == 2) ? 4 : 1);
                            if (cells[GameState.currentField][GameState.cursor][0] <= 30) {
                                cells[GameState.currentField][GameState.cursor][0] = 0; 
                                if (GameState.tutorialStep == 2) counters[0]++;               
                            } 
                            GameState.screen = 64;  
                        }   
                        controller.playSound(6);
                        GameState.energy -= eventFlags[8] == 1 ? 6 : 2; GameState.active = true;
                    } else if (GameState.tool == 2) { 
                         // Tool 2 does the same for tens 2 cells, 1 or 4 per hit, so 24 takes four
                         // hits at level 0 and one at level 1.
                         if (cells[GameState.currentField][GameState.cursor][0] / 10 == 2) {
                            cells[GameState.currentField][GameState.cursor][0] -= (levels[2] == 1) ? 4 : 1;
                            if (cells[GameState.currentField][GameState.cursor][0] <= 20) {
                                cells[GameState.currentField][GameState.cursor][0] = 0; 
                                if (GameState.tutorialStep == 2) counters[1]++;               
                            } 
                            GameState.screen = 64;  
                        }   
                        controller.playSound(6);
                        GameState.energy -= eventFlags[8] == 1 ? 6 : 2; GameState.active = true;
                    } else if (GameState.tool == 3) {
                        // Tool 3 covers 1x1 at level 0, two columns at level 1 and 2x2 at level 2,
                        // right and down from the cursor; 4 becomes 5 and cells from 40 to 79 gain
                        // 40. While flag 7 is set it does nothing and costs no energy. Steps 8 to
                        // 12 pass after eight cells of 40 to 79.
                        if (eventFlags[7] == 0) {
                            colIndex = ((levels[3] == 0) ? 1 : 2);
                            rowIndex = ((levels[3] == 2) ? 2 : 1);
                            cost = 0;
                            while (cost < rowIndex) {
                                price = 0;
                                while (price < colIndex) {
                                    matchCount = GameState.cursor + cost * 8 + price;  
                                    if (cells[GameState.currentField][matchCount][0] == 4) {
                                        cells[GameState.currentField][matchCount][0] = 5;
                                        cells[GameState.currentField][matchCount][1] = 0;
                                    } else if (cells[GameState.currentField][matchCount][0] >= 40 && cells[GameState.currentField][matchCount][0] < 80) {
                                        cells[GameState.currentField][matchCount][0] += 40; 
                                        if (GameState.tutorialStep >= 7 && GameState.tutorialStep < 13) { 
                                            counters[0]++;
                                        }
                                    } 
                                    if (cells[GameState.currentField][matchCount][0] >= 80 || cells[GameState.currentField][matchCount][0] == 5) { GameState.dirty = true;  }    
                                    price++;
                                }
                                cost++;
                            }
                            controller.playSound(4);
                            GameState.energy -= eventFlags[8] == 1 ? 6 : 2; GameState.active = true;
                        }
                        // Passing drops to the odd step, with itemCount 12 for step 9 (coming from
                        // 10) and 9 otherwise.
                        if ((GameState.tutorialStep >= 8 && GameState.tutorialStep < 13) && counters[0] >= 8) {
                            counters[0] = 0; GameState.tutorialStep--;
                            if (GameState.tutorialStep == 9) {
                                GameState.itemCount = 12;    
                            } else {
                                GameState.itemCount = 9;    
                            }            
                            GameState.energy = 100; GameState.timeLeft = 80;
                            controller.onIdle(0); GameState.hasWon = true;   
                        }
                    } else if (GameState.tool == 4) {
                        // Tool 4 covers 1x1 or 2x2 by level. A cell with tens 7 or 11 goes into
                        // the first free slot of the store area as 50 + id; cost counts such cells
                        // and rowIndex those stored.
                        colIndex = ((levels[4] == 0) ? 1 : 2); 
                        rowIndex = cost = 0;
                        price = 0;
                        while (price < colIndex) {
                            phase = 0;
                            while (phase < colIndex) {
                                matchCount = GameState.cursor + price * 8 + phase;
                                colStart = cells[GameState.currentField][matchCount][0] / 10;
                                if ((colStart == 7) || (colStart == 11)) {
                                    cost++; rowStart = 0;
                                    colLimit = 0;
                                    while (colLimit < (4 + GameState.storeLevel * 5) * 3) {
                                        if (board[colLimit] == 0) { 
                                            rowIndex++; rowStart++;
                                            board[colLimit] = (byte)((cells[GameState.currentField][matchCount][0] % 10) + 50);
                                            break;
                                        }
                                        colLimit++;
                                    }
                                    // A stored cell becomes ground (4 from the 70s, 5 from the
                                    // 110s) when its code's 10^4 and 10^5 digits are zero;
                                    // otherwise it drops one stage, 71 to 61 for example, with a
                                    // random timer between its 10^7 and 10^6 digits.
                                    if (rowStart > 0) {
                                        if ((GameState.levelCodes[cells[GameState.currentField][matchCount][0] % 10] % 1000000 / 10000) == 0) {
                                            if (colStart == 7) {
                                                cells[GameState.currentField][matchCount][0] = 4;
                                            } else {
                                                cells[GameState.currentField][matchCount][0] = 5;
                                            }
                                            cells[GameState.currentField][matchCount][1] = 0;
                                        } else {
                                            cells[GameState.currentField][matchCount][0] -= 10;
                                            cells[GameState.currentField][matchCount][1] = (byte)controller.utility.randomInt((GameState.levelCodes[cells[GameState.currentField][matchCount][0] % 10] / 10000000) % 10, (GameState.levelCodes[cells[GameState.currentField][matchCount][0] % 10] / 1000000) % 10); 
                                        }
                                        if (GameState.tutorialStep == 14) counters[0]++;
                                    }
                                } else if ((colStart == 4) || (colStart == 5) || (colStart == 6)) {
                                    cells[GameState.currentField][matchCount][0] = 4;
                                    if (GameState.tutorialStep >= 6) counters[1]++;
                                } else if ((colStart == 8) || (colStart == 9) || (colStart == 10)) {
                                    cells[GameState.currentField][matchCount][0] = 5;
                                    if (GameState.tutorialStep >= 6) counters[1]++;
                                }
                            
                                if (GameState.tutorialStep == 14 && (counters[1] >= 1 || counters[0] >= 5)) {
                                    GameState.tutorialStep = 13;
                                    GameState.energy = 100; GameState.timeLeft = 80;
                                    if (counters[1] >= 1) { 
                                        GameState.itemCount = 42;    
                                    } else if (counters[0] >= 3) {
                                        GameState.itemCount = 9;                                         
                                    }
                                    counters[0] = counters[1] = 0; 
                                    controller.onIdle(0); GameState.hasWon = true;   
                                } else if (GameState.tutorialStep >= 6 && counters[1] >= 1) {
                                    GameState.energy = 100; GameState.timeLeft = 80;
                                    counters[0] = counters[1] = 0; 
                                    if (GameState.tutorialStep == 10) { 
                                        GameState.itemCount = 18; 
                                    } else if (GameState.tutorialStep == 6) { 
                                        GameState.itemCount = 24;  
                                    } else {
                                        GameState.itemCount = 15;
                                    }     
                                    GameState.tutorialStep--;
                                    controller.onIdle(0); GameState.hasWon = true;     
                                }
                                phase++;
                            }
                            price++;
                        }
                        // If any cell found no free slot the store is full and screen 63 says so.
                        if (rowIndex != cost) {
                            GameState.screen = 63; GameState.hasWon = true;    
                        }
                        controller.playSound(5);
                        GameState.energy -= eventFlags[8] == 1 ? 6 : 2;
                        GameState.dirty = GameState.active = true;
                     } else {
                        // Seed slots sow 1x1, or 2x2 after a Yes to event 4, and only when the
                        // unit's season bit matches. Ground 4 becomes 40 + id and 5 becomes 80 +
                        // id, both with timer 1.
                        colIndex = ((eventFlags[5] == 2) ? 2 : 1); 
                        if ((GameState.levelCodes[slots[GameState.tool - 5] % 10] / 100000000 & 1 << GameState.season) != 0) {
                            rowIndex = 0;
                            while (rowIndex < colIndex) {
                                cost = 0;
                                while (cost < colIndex) {
                                    price = GameState.cursor + rowIndex * 8 + cost;
                                    if (cells[GameState.currentField][price][0] == 4 || cells[GameState.currentField][price][0] == 5) {
                                        cells[GameState.currentField][price][0] = (byte)((slots[GameState.tool - 5] % 10) + (cells[GameState.currentField][price][0] == 4 ? 40 : 80));
                                        cells[GameState.currentField][price][1] = 1;
                                        if (GameState.tutorialStep == 6) counters[0]++;               
                                    } else if (GameState.tutorialStep == 6) {
                                        GameState.tutorialStep = 5;
                                        GameState.energy = 100; GameState.timeLeft = 80;
                                        GameState.itemCount = 18;
                                        counters[0] = 0; controller.onIdle(0); GameState.hasWon = true;   
                                    }
                                    cost++;
                                }
                                rowIndex++;
                            }
                            GameState.dirty = true;
                        }
                        if (GameState.tutorialStep == 2 || GameState.tutorialStep == 4) {
                            GameState.energy = 100; GameState.timeLeft = 80;
                            counters[0] = counters[1] = 0; 
                            GameState.itemCount = 15;
                            GameState.tutorialStep--;    
                            controller.onIdle(0);    
                            GameState.hasWon = true;
                        }
                        // For example bag 43 at 1x1 goes 33, 23, 13 and 3, and at 3 the slot is
                        // emptied; at 2x2 one use takes 43 to 3.
                        slots[GameState.tool - 5] -= 10 * colIndex * colIndex;
                        // Once the tens digit is gone only the bare id remains, which is under 10.
                        // The slot is then emptied and the selection drops back to action 0. prevTool
                        // keeps the old action so the action bar can repaint its old square.
                        if (slots[GameState.tool - 5] < 10) {
                            slots[GameState.tool - 5] = 0; 
                            GameState.prevTool = GameState.tool; 
                            GameState.tool = 0;
                            // Step 6 passes when the bag runs out after eight cells were sown.
                            if (GameState.tutorialStep == 6 && counters[0] >= 8) {  
                                GameState.tutorialStep = 5;
                                GameState.energy = 100; GameState.timeLeft = 80;
                                GameState.itemCount = 12; counters[0] = 0; 
                                controller.onIdle(0); 
                                GameState.hasWon = true;
                            }
                        }
                        controller.playSound(5); GameState.energy -= eventFlags[8] == 1 ? 6 : 2;
                        GameState.locked = true;
                        GameState.active = true;
                    } 
                } else if ((controller.command >= 12) && (controller.command <= 15)) {    
                    // Keys 12 and 13 move the cursor a row up or down, 14 and 15 a column left or
                    // right. Wider or taller tool areas stop one row or column early (row 4,
                    // column 6), so the area stays inside the 8 by 6 grid.
                    GameState.prevCursor = GameState.cursor; 
                    if ((controller.command == 12) && (GameState.cursor / 8 > 0)) {
                        GameState.cursor -= 8;
                    } else if ((controller.command == 13) && (GameState.cursor / 8 < ((GameState.tool == 3 && levels[3] >= 2) ||
                                                                                    (GameState.tool == 4 && levels[4] == 1) ||
                                                                                    (GameState.tool >= 5 && eventFlags[5] == 2) ? 4 : 5))) {
                        GameState.cursor += 8;                     
                    } else if ((controller.command == 14) && (GameState.cursor % 8 > 0)) {
                        GameState.cursor--;                        
                    } else if ((controller.command == 15) && (GameState.cursor % 8 < ((GameState.tool == 3 && levels[3] >= 1) ||
                                                                                    (GameState.tool == 4 && levels[4] == 1) ||
                                                                                    (GameState.tool >= 5 && eventFlags[5] == 2) ? 6 : 7))) {
                        GameState.cursor++;                        
                    }
                    if (GameState.prevCursor != GameState.cursor) { GameState.dirty = true; }
                } else if (controller.command >= 1 && controller.command <= 10) { 
                    // Keys 1 to 5 pick a tool and 6 to 10 a seed slot if it is filled. After a
                    // change the cursor is pulled back from the last column or row when the new
                    // area would stick out.
                    GameState.prevTool = GameState.tool;
                    if ((controller.command >= 1 && controller.command <= 5) ||
                        (controller.command >= 6 && 
                               slots[(controller.command - 1) - 5] != 0)) 
                       GameState.tool = controller.command - 1;
                    if (GameState.prevTool != GameState.tool) {
                        controller.playSound(3);
                        if ( (GameState.cursor % 8 == 7 ) && ((GameState.tool == 3 && levels[3] >= 1) ||
                                                            (GameState.tool == 4 && levels[4] == 1) ||
                                                            (GameState.tool >= 5 && eventFlags[5] == 2))) {
                            GameState.cursor--;
                        }
                        if ((GameState.cursor / 8 == 5) && ((GameState.tool == 3 && levels[3] >= 2) ||
                                                            (GameState.tool == 4 && levels[4] == 1) ||
                                                            (GameState.tool >= 5 && eventFlags[5] == 2))) {
                            GameState.cursor -= 8;
                        }
                        GameState.dirty = true; GameState.locked = true;    
                    }
                } else if (controller.command == 17 && GameState.tutorialStep == -1) {
                  controller.playSound(3);
                  GameState.screen = 67;
                  GameState.choice = 0;
                  GameState.prevChoice = 0;
                  GameState.hasLost = true;
                  GameState.locked = true;     
                }
            }
        } 
        
        else if (GameState.screen == 61 || GameState.screen == 62) 
        {
            // Confirming the time or energy message costs 5 more of each, not below 0, and returns
            // to the menu.
            if (controller.command == 11)
            {
            GameState.energy = (GameState.energy > 5 ? (GameState.energy - 5) : 0);
			GameState.timeLeft = (GameState.timeLeft > 5 ? (GameState.timeLeft - 5) : 0);
			returnToFarmMenu();  
                        return; 
            }    
        } else if (GameState.screen==63)
         {
            // Confirming the full store message returns to the field and repaints part of the
            // board.
            if (controller.command == 11)
              { 
             GameState.screen=60;   
             
             controller.renderBoard(g, false, 0, 1, 7, 5);     
              }
          }
        else if (GameState.screen == 67)
        {

            // Keys 1 to fieldCount + 1 pick an entry directly. Choices below fieldCount - 1 are
            // the other fields in order with the current one skipped, fieldCount - 1 returns to
            // the menu and fieldCount cancels; with three fields and currentField 1, choice 0 is
            // field 0 and choice 1 is field 2.
            if ((controller.command >= 1) && (controller.command <= GameState.fieldCount+1))
            {
             GameState.prevChoice = GameState.choice = controller.command - 1;
             controller.command = 11; 
            }    
            if (controller.command == 11){

             if (GameState.choice < GameState.fieldCount - 1) {
             colIndex=rowIndex=0;    
             // The list skips the current field (currentField). Choice n is matched to the n-th
             // other field, and the last two choices are Back to map and Cancel.
             while (colIndex < GameState.fieldCount) {
              if (colIndex != GameState.currentField)
               {
               if (rowIndex == GameState.choice  )
               {
                  GameState.currentField= colIndex;    
                  break;  
               }
               rowIndex++;
               }
              colIndex++;
              } 
                 GameState.screen = 60; GameState.fullRedraw = true; 
                 GameState.cursor = GameState.prevCursor = 0;  
                 // Switching fields costs 5 energy but no time and opens the new field at its
                 // top-left cell.
                 GameState.energy = (GameState.energy > 5 ? (GameState.energy - 5) : 0);
                 controller.command = -1; return;
                } 
                else if (GameState.choice == GameState.fieldCount - 1) {
                 GameState.energy = (GameState.energy > 5 ? (GameState.energy - 5) : 0);
			GameState.timeLeft = (GameState.timeLeft > 5 ? (GameState.timeLeft - 5) : 0); returnToFarmMenu();
                 return;
                }
                else if (GameState.choice == GameState.fieldCount){
                    // Cancel, like back, returns to the field, repaints the part of the board the
                    // list covered and the action bar, and restarts the timer.
                    GameState.screen = 60;
                    controller.renderBoard(g, false, 3, 0, 7, 5); 
                    drawActionBar(g, true, GameState.tool);
                    controller.startTimer(1000);
                }
            } else if (controller.command == 17) {
                    GameState.screen = 60;
                    controller.renderBoard(g, false, 3, 0, 7, 5); 
                    drawActionBar(g, true, GameState.tool);
                    controller.startTimer(1000);
            } else if (controller.command == 12||controller.command == 13||controller.command == 14||controller.command == 15) {
               controller.playSound(3);
                GameState.prevChoice = GameState.choice;
                if (controller.command == 12 || controller.command == 14) {
                    GameState.choice = (GameState.choice + GameState.fieldCount) % (GameState.fieldCount + 1);
                } else if (controller.command == 13 || controller.command == 15) {
                    GameState.choice = (GameState.choice + 1) % (GameState.fieldCount + 1);
                }
                GameState.hasLost = true;    
               } 
        }
        // Tool hit animation, one frame per call. 64 and 65 draw frames cut from cursorImages[1]
        // at 120 and 135 pixels in, 65 and 66 first call sleepMillis(200), and 66 redraws the
        // cell's own image for tens 2 or 3. The last line maps 64 to 65, 65 to 66 and 66 back to
        // 60, since (66 - 59) % 7 is 0.
        if ((GameState.screen == 64) || (GameState.screen == 65) || 
            (GameState.screen == 66)) {
            if ((GameState.screen == 65) || (GameState.screen == 66)) {
                controller.farm.sleepMillis(200);
            }
            // Cells are 15 pixels square with a 4 pixel left margin. The cursor index is row * 8 +
            // col, so cursor % 8 is the column and cursor / 8 the row.
            colIndex = GameState.cursor % 8 * 15;
            rowIndex = (GameState.cursor / 8) * 15;
            g.setClip(4 + colIndex, rowIndex, 15, 15); 
			g.drawImage(cursorImages[1], 4 + colIndex, rowIndex, Graphics.TOP | Graphics.LEFT);
            
            if (GameState.screen != 64 && GameState.screen != 65) {    
                if (GameState.screen == 66) {
                    cost = cells[GameState.currentField][GameState.cursor][0] / 10;
                    if ((cost == 2) || (cost == 3)) {  
                        g.drawImage(cursorImages[1], 4 + colIndex - (cost * 15), rowIndex, Graphics.TOP | Graphics.LEFT);
                    } 
                    // Step 2 passes once a tens 3 cell and a tens 2 cell have both been cleared.
                    if (GameState.tutorialStep == 2 && counters [0] >= 1 && counters [1] >= 1) {
                        GameState.cursor = GameState.prevCursor = 0; counters [0] = counters [1] = 0;
                        GameState.tutorialStep = 1; GameState.itemCount = 12;    
                        GameState.energy = 100; GameState.timeLeft = 80;         
                        controller.onIdle(0); GameState.hasWon = true; 
                    }
                }
            } else {
                g.drawImage(cursorImages[1], 4 + colIndex - (GameState.screen == 64 ? 136 - 16 : 136 - 1), rowIndex, Graphics.TOP | Graphics.LEFT);

            }
            
            g.setColor(65535);
            g.drawRect(4 + colIndex, rowIndex, 14, 14);
            GameState.screen = 60 + (((GameState.screen - 59) % 7));
        } if (GameState.screen == 60) {
            // Time drops once per ready frame. Tutorial steps only count down after their text
            // reaches a given point, 9 or 6 lines.
            if ((GameState.timeLeft > 0) && (controller.isFrameDue())) {
                if (GameState.tutorialStep == -1) {
                    GameState.timeLeft--;
                } else {
                    if (((GameState.tutorialStep == 2) || (GameState.tutorialStep == 4) || 
                        (GameState.tutorialStep == 6) || (GameState.tutorialStep == 10)) && 
                          (GameState.itemCount >= 9)) {  
                        
						GameState.timeLeft--;
                    } else if (((GameState.tutorialStep == 8) || (GameState.tutorialStep == 12) || 
                               (GameState.tutorialStep == 14)) && 
                               (GameState.itemCount >= 6)) {  
                        
						GameState.timeLeft--; 
                    }
                    
                } 
                GameState.drawn = true;    
            }
            // Running out of time gives 61 and out of energy 62; when both happen in one frame, 62
            // is shown.
            if (GameState.timeLeft <= 0) {
                GameState.screen = 61; GameState.hasWon = true;
            }
            
            if (GameState.energy <= 0) {
                GameState.energy = 0;
                GameState.screen = 62; GameState.hasWon = true;
            }
            
            // In story mode the level restarts instead of ending
            if (GameState.tutorialStep > 0 && (GameState.screen == 61 || GameState.screen == 62)) {
             // The retry refills time and energy and sets the text line by step: 15 for steps 2,
             // 4, 8 and 12, 18 for 6 and 10, and 48 for 14.
             GameState.screen = 60; GameState.energy = 100; GameState.timeLeft = 80;
             counters[0] = counters[1] = 0;
             if (GameState.tutorialStep == 2 || GameState.tutorialStep == 4 || 
                 GameState.tutorialStep == 8 || GameState.tutorialStep == 12)  
              {    
                  GameState.itemCount = 15;    
                  
              } else if (GameState.tutorialStep == 6 || GameState.tutorialStep == 10) 
               {    
                  GameState.itemCount = 18;    
                  
               }  else if (GameState.tutorialStep == 14) 
               {    
                  GameState.itemCount = 48;    
               }
                        GameState.tutorialStep--; 
                        controller.onIdle(0); GameState.hasWon = true; 
            }
        } 
        // A full repaint draws the action bar, status bar and HUD, then chooses which overlay
        // follows: the message for 61 to 63 and the list for 67.
        if (GameState.fullRedraw) {   
            drawActionBar(g, true, 0);
            drawStatusBar(g, true, true);
            controller.renderHud(g, true);
            GameState.dirty = true;
            GameState.hasWon = GameState.hasLost = GameState.locked = GameState.active = GameState.drawn = false;
            if ((GameState.screen >= 61 && GameState.screen <= 63)) {
                GameState.hasWon = true;
                
            } else if (GameState.screen == 67) {    
                GameState.hasLost = true;
            }
            
            if (GameState.tutorialStep > 0) {
                controller.onIdle(1);
                if ((GameState.tutorialStep % 2) == 1) {
                    GameState.hasWon = true;    
                }
            }
        }
          if (GameState.dirty) {
            GameState.dirty = false;
            
            colIndex = GameState.cursor % 8;
            rowIndex = GameState.cursor / 8;
            // The board is repainted in a window of up to 5 by 5 cells around the cursor, clamped
            // to columns 0 to 7 and rows 0 to 5. Cursor 17 (row 2, column 1) gives columns 0 to 3
            // and rows 0 to 4.
            cost = (colIndex < 2) ? 0 : (colIndex - 2);
            price = (rowIndex < 2) ? 0 : (rowIndex - 2);
            phase = (colIndex < 6) ? (colIndex + 2) : 7;
            matchCount = (rowIndex < 4) ? (rowIndex + 2) : 5;
              
            controller.renderBoard(g, GameState.fullRedraw, cost, price, phase, matchCount);
          }
                  
        if (GameState.hasWon && GameState.tutorialStep==-1) {
            GameState.hasWon = false;
			
			// The field message box uses texts 12 and 13 for time out, 14 and 15 for energy out
			// and 16 to 18 for a full store.
			controller.drawBox(g, 9, 20, 110, 60);
            g.setColor(0x000000);
            if (GameState.screen == 61 || GameState.screen == 62) 
            {    
              if (GameState.screen == 61)
                    {
                     line1 = texts[12];
                     line2 = texts[13]; 
                     line3 = "";
                    }
                    else if (GameState.screen == 62)
                    {
                       line1 = texts[14];
                       line2 = texts[15]; 
                       line3 = "";
                    }
              
            }
            else if (GameState.screen == 63)
            {
                    line1 = texts[16];
                    line2 = texts[17]; 
                    line3 = texts[18];
            }
            
            controller.textRenderer.drawText(g, line1, GameState.screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);
			controller.textRenderer.drawText(g, line2, GameState.screenWidth / 2, 43, Graphics.TOP | Graphics.HCENTER);
			controller.textRenderer.drawText(g, line3,  GameState.screenWidth / 2, 56, Graphics.TOP | Graphics.HCENTER);
		
        }     
        if (GameState.hasLost) {
            GameState.hasLost = false;
            // The field list shows fieldCount + 1 entries. For a field entry the number shown is
            // the real field counted from 1: choice + 2 when the choice is at or after the current
            // field, choice + 1 before it.
            controller.drawOptionRow(g, GameState.screenWidth - 78, 4, 
                                       GameState.choice, tabLevels[GameState.choice][1],  
                    (GameState.fieldCount + 1));
            System.out.println("tabmenu 2");
            if (GameState.fieldCount > 1 && GameState.choice < GameState.fieldCount - 1) {
                controller.textRenderer.drawText(g, "(  )", 100, 20, Graphics.TOP | Graphics.LEFT);
                controller.utility.drawNumber(g, controller.icons[0], 
                                                  110, 22, 
                                                  ((GameState.currentField <= GameState.choice) ? (GameState.choice + 1) : GameState.choice) + 1,  
                                                   Graphics.TOP | Graphics.LEFT);
            }
        }

        if (GameState.locked) {
            GameState.locked = false;
            // The old tool's square is repainted first so its highlight goes, then the new one; on
            // the field list the whole bar is redrawn.
            if (GameState.prevTool != GameState.tool) {
                drawActionBar(g, false, GameState.prevTool);
            }
            drawActionBar(g, (GameState.screen == 67), GameState.tool);
            
        }
        if (GameState.active) {
            GameState.active = false; 
            drawStatusBar(g, true, false);
        } 
        if (GameState.drawn) {
            GameState.drawn = false;
            controller.renderHud(g, false);
        }
        GameState.fullRedraw = false;
        if (GameState.tutorialStep == -1) {
            controller.renderEmpty(g);
        } else {
            if ((((GameState.tutorialStep == 2) || (GameState.tutorialStep == 4) || 
                 (GameState.tutorialStep == 6) || (GameState.tutorialStep == 10)) && 
                   (GameState.itemCount >= 9)) ||
                (((GameState.tutorialStep == 8) || (GameState.tutorialStep == 12) || 
                  (GameState.tutorialStep == 14)) && 
                   (GameState.itemCount >= 6))) {          
                controller.drawTextBox(g,0, GameState.screenHeight - 48, GameState.screenWidth, 48, GameState.itemCount, false);                      
            } else {
                controller.drawTextBox(g,0, GameState.screenHeight - 48, GameState.screenWidth, 48, GameState.itemCount, true);         
            }
            
        }         
         
    }

    /**
     * Runs one frame of the shop. Its tabs are 91 buy a field, 96 sell a field, 100 upgrades, 109
     * purchases that add score and 113 leave. Confirm acts on the open tab, arrows switch focus or
     * move the option cursor, and result screens wait through sleepMillis(1000) before their tab
     * returns. Every price is cut by 10% per 200 experience points.
     */
    public void paintShop(Graphics g) {
        if (controller.command == 11) { 
            controller.playSound(7);
            if (GameState.screen == 91) {                   
                if (GameState.fieldCount < 4) {
                    // Field prices by fields owned: 50000 for the second, 100000 for the third,
                    // 300000 for the fourth. Experience 650 gives 650 / 10 / 20 = 3, so 50000 -
                    // 15000 = 35000.
                    colIndex = (GameState.fieldCount == 1 ? 50000 : ((GameState.fieldCount == 2) ? 100000 : 300000));
                    cost = colIndex - (((colIndex * (GameState.experience / 10 / 20) / 10)));
                    if (GameState.money >= cost) {
                        if (GameState.season == 3) {
                            // In season 3 a newly bought field starts filled with 1, matching what
                            // season 3 does to fields from preparedFields up.
                            rowIndex = 0;
                            while (rowIndex < 48) {
                                cells[GameState.fieldCount][rowIndex][0] = 1;
                                rowIndex++;
                            }
                        }
                        // A new field also adds 20 experience and 20 time.
                        GameState.fieldCount++; GameState.money -= cost;
                        GameState.experience += 20; GameState.timeLeft += 20; 
                         
                        controller.renderHud(g, false); drawStatusBar(g, false, true);
                        GameState.screen = 92;
                    } else { GameState.screen = 94; }
                } else { GameState.screen = 93; }
                GameState.hasWon = true;   
            } else if (GameState.screen == 96) { 
                // Selling the last field refunds 90% of what buying it would cost now, 45000 for
                // the second field at 0 experience, and takes back the 20 experience and 20 time.
                // At least one field is kept.
                if (GameState.fieldCount > 1) {
                    colIndex = (GameState.fieldCount == 2 ? 50000 : ((GameState.fieldCount == 3) ? 100000 : 300000));
                    rowIndex = colIndex - (((colIndex * (GameState.experience / 10 / 20) / 10)));
                    
                    // Selling the last field also lowers preparedFields when that field had been taken, so
                    // preparedFields never goes above fieldCount.
                    if (GameState.fieldCount == GameState.preparedFields) GameState.preparedFields--;    
                    
                    GameState.fieldCount--; GameState.money += rowIndex - (rowIndex / 10);
                    GameState.experience -= 20; GameState.timeLeft -= 20;  
                    
                    controller.renderHud(g, false); drawStatusBar(g, false, true);
                    GameState.screen = 97;
                } else {
                    GameState.screen = 98;
                }
                GameState.hasWon = true; 
            } else if (GameState.screen == 100) {
                // Option cursor 0 buys a larger harvest area (storeLevel up to 3). Option 1 prepares one
                // more field, only in seasons 2 and 3.
                if (GameState.cursor == 0) {
                    // Store upgrades cost 40000, 80000 and 120000 before the discount and each
                    // adds 30 experience; at storeLevel 3 the tab shows 102.
                    colIndex = GameState.storeLevel == 0 ? 40000 : 
                                GameState.storeLevel == 1 ? 80000 : 120000;
                    if (GameState.storeLevel < 3) {
                        rowIndex = colIndex - (((colIndex * (GameState.experience / 10 / 20) / 10)));
                        if (GameState.money >= rowIndex) {
                            GameState.storeLevel++; GameState.money -= rowIndex;
                            GameState.experience += 30; drawStatusBar(g, false, true);
                            GameState.screen = 101; 
                        } else { GameState.screen = 103; }
                    } else { 
                        GameState.screen = 102; 
                    }  
                } else if (GameState.season != 2 && GameState.season != 3) {
                    GameState.screen = 106;
                } else if (GameState.preparedFields < GameState.fieldCount) {
                    rowIndex = 15000 - 15000 * (GameState.experience / 10 / 20) / 10;
                    if (GameState.money >= rowIndex) {
                        GameState.screen = 104;
                        if (GameState.season == 3) {
                            colIndex = 0;
                            while (colIndex < 48) {
                                cost = controller.utility.randomInt(0, 100) % 5;
                                if (cost == 4) {
                                    cells[GameState.preparedFields][colIndex][0] = 24;
                                } else if (cost == 3) {
                                    cells[GameState.preparedFields][colIndex][0] = 34;
                                } else {
                                    cells[GameState.preparedFields][colIndex][0] = 0;
                                }
                                colIndex++;
                            }
                        }
                        GameState.preparedFields++;
                        GameState.money -= rowIndex;
                        GameState.experience += 10;
                        drawStatusBar(g, false, true);
                    } else {
                        GameState.screen = 107;
                    }
                } else {
                    GameState.screen = 105;
                }
                GameState.hasWon = true; 
            } else if (GameState.screen == 109) {           
                // Options 0, 1 and 2 cost 4000, 10000 and 30000 before the discount and add 100,
                // 300 and 700 score.
                colIndex = (GameState.cursor == 0 ? 4000 : ((GameState.cursor == 1) ? 10000 : 30000));
                    rowIndex = colIndex - (((colIndex * (GameState.experience / 10 / 20) / 10)));
                    if (GameState.money >= rowIndex) { 
                        GameState.screen = 110; 
                        GameState.totalScore += (GameState.cursor == 0 ? 100 :
                                                 GameState.cursor == 1 ? 300 : 700);
                        GameState.money -= rowIndex;  
                        drawStatusBar(g, false, true);
                    } else {
                        GameState.screen = 111;
                    }    
                GameState.hasWon = true;
            } else if (GameState.screen == 113) { 
				// Leaving by this option adds 5 to timeLeft (capped at 80) and costs 3 energy points.
				// Leaving by Back (line 2172) instead removes 5 from timeLeft.
				GameState.timeLeft = (GameState.timeLeft + 5 < 80 ? (GameState.timeLeft + 5) : 80);
				GameState.energy = (GameState.energy - 3 > 0 ? (GameState.energy - 3) : 0);
                GameState.saved = true; 
                GameState.screen = 70;
                controller.setLayout(GameState.screen);
                GameState.fullRedraw = true;
                controller.command = -1; return;    
            }
        } else if ((controller.command >= 1) && (controller.command <= 5)) { 
            // With focus on the tab row, keys 1 to 5 open tabs 91, 96, 100, 109 and 113 and reset
            // the option cursor.
            if (GameState.focus == 0) {
                if (controller.command == 1) { 
                    GameState.screen = 91;
                } else if (controller.command == 2) {
                    GameState.screen = 96;
                } else if (controller.command == 3) {
                    GameState.screen = 100;
                } else if (controller.command == 4) {
                    GameState.screen = 109;
                } else if (controller.command == 5) {
                    GameState.screen = 113;
                }
                GameState.choice = controller.command - 1; GameState.cursor = 0; 
                GameState.dirty = true; GameState.hasWon = true;    
            }
        }
        
         else if ((controller.command == 12) || (controller.command == 13)) {
            // Keys 12 and 13 swap focus between the tab row (0) and the content panel (1).
            if (GameState.focus == 0) {
                GameState.focus = 1;
            } else {
                GameState.focus = 0;
            }
            GameState.dirty = true; GameState.hasWon = true;    
        }
        
        else if ((controller.command == 14) || (controller.command == 15)) {
            // With focus on the tabs, keys 14 and 15 cycle the five tabs with wrap (up from 0
            // gives 4). With focus on the panel they move the option cursor of tab 100 (two
            // options) or 109 (three).
            if (GameState.focus == 0) { 
                if ((GameState.screen == 90) || (GameState.screen == 91) || 
                    (GameState.screen == 96) || (GameState.screen == 100) || 
                    (GameState.screen == 109) || (GameState.screen == 113)) {
                    controller.playSound(3);
                    GameState.prevChoice = GameState.choice;
                    if (controller.command == 14) {
                        GameState.choice = (GameState.choice + 4) % 5;
                    } else if (controller.command == 15) {
                        GameState.choice = (GameState.choice + 1) % 5;
                    } 
                    if (GameState.choice == 0) { 
                        GameState.screen = 91;
                    } else if (GameState.choice == 1) {
                        GameState.screen = 96;
                    } else if (GameState.choice == 2) {
                        GameState.screen = 100;
                    } else if (GameState.choice == 3) {
                        GameState.screen = 109;
                    } else if (GameState.choice == 4) {
                        GameState.screen = 113;
                    } 
                    
                    GameState.cursor = 0; GameState.dirty = true; GameState.hasWon = true;
                }
            } else if (GameState.screen == 100) {
                controller.playSound(3);
                GameState.cursor = (GameState.cursor + 1) % 2;        
                GameState.hasWon = true; 
            } else if (GameState.screen == 109) {
                controller.playSound(3);
                if (controller.command == 14) {
                    GameState.cursor = (GameState.cursor + 2) % 3; 
                } else if (controller.command == 15) {
                    GameState.cursor = (GameState.cursor + 1) % 3; 
                }
                GameState.hasWon = true; 
            }
       } else if (controller.command == 17) {
            // Back leaves the shop for screen 70 at a cost of 5 time and 3 energy, neither going
            // below 0.
            GameState.timeLeft = (GameState.timeLeft > 5 ? (GameState.timeLeft - 5) : 0);
            GameState.energy = (GameState.energy - 3 > 0 ? (GameState.energy - 3) : 0);
            GameState.saved = true;
            GameState.screen = 70;
            controller.setLayout(GameState.screen);
            GameState.fullRedraw = true;
            controller.command = -1; return;
       }
        
        if ((GameState.screen == 91) || (GameState.screen==96)|| (GameState.screen == 100) || (GameState.screen==109)) {
            controller.idle = false;
        }
        // Result screens wait through sleepMillis(1000) and then bring back the tab they came
        // from.
        if ((GameState.screen == 95) || (GameState.screen == 99) || 
            (GameState.screen == 108) || (GameState.screen == 112)) {
            controller.farm.sleepMillis(1000);
            if (GameState.screen == 95) { 
                GameState.screen = 91;    
            } else if (GameState.screen == 99) {
                GameState.screen = 96;    
            } else if (GameState.screen == 108) {
                GameState.screen = 100;    
            } else if (GameState.screen == 112) {
                GameState.screen = 109;    
            } 
            
            GameState.hasWon = true;
        }
        // A full repaint draws the green frame, the header and two empty text bars, and sets
        // dirty, hasWon and hasLost so the tab row and panel follow.
        if (GameState.fullRedraw) {  
            GameState.fullRedraw = false; GameState.dirty = true;
            
            GameState.hasWon = true;
            GameState.hasLost = true;
            
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight); 
            g.setColor((0x00B600));
            g.fillRect(0, 0, GameState.screenWidth, 89);
            g.setColor(0xF1F20C);
            g.fillRect(4, 4, 120, 34); 
            controller.utility.drawSprite(g, tabImages[3], 7, 7, 40, 0, 40, 28, 0, 0); 
            g.setColor(0xB6FF00);  
            g.fillRect(4, 41, 120, 15);
            g.setColor(0xB6FF00);  
            g.fillRect(4, 58, 120, 15);
            
        }
         
        // The tab row has five entries here.
        if (GameState.dirty) {
            GameState.dirty = false;

            controller.drawOptionRow(g, GameState.screenWidth - 80, 4, 
                                       GameState.choice, tabLevels[GameState.choice][1],   
                                       5);
            System.out.println("tabmenu 3");    
            g.setColor((0x00B600));
            g.fillRect(GameState.screenWidth - 4, 0, 4, 39); 
            
        }
        // Panel text for the current screen. Prices shown already include the discount, and the
        // second line of 110 names the chosen option.
        if (GameState.hasWon) { GameState.hasWon = false; 
           
            g.setColor((0x00B600));
            g.fillRect(0, 41, GameState.screenWidth, 48);
            g.setColor(0xB6FF00);  
            g.fillRect(4, 41, GameState.screenWidth - 8, 45); 
            
            if (GameState.screen == 90) {
                if (GameState.experience < 4000) {
                    line1 = texts[0];
                    line2 = texts[1];
                    line3 = texts[2];
                } else {
                    line1 = texts[3];
                    line2 = texts[4];
                    line3 = texts[5];
                }
            } else if (GameState.screen == 91) {
                colIndex = ((  (GameState.fieldCount == 1) ? 50000  
                            : ( (GameState.fieldCount == 2) ? 100000 : 300000)  ));
                line1 = texts[6];    
                line2 = texts[7]; 
                line3 = ("" + (texts[8]) +  (colIndex - (((colIndex * (GameState.experience / 10 / 20) / 10)))) + (texts[29]));
            } else if (GameState.screen == 92) {  
                line1 = texts[9];  
                line2 = texts[10];    
                line3 = texts[11];
            } else if (GameState.screen == 93) {     
                line1 = texts[12];  
                line2 = texts[13];
                line3 = texts[14];
            } else if (GameState.screen == 96) {     
                line1 = texts[15];  
                line2 = texts[16];
                line3 = texts[17];
            } else if (GameState.screen == 97) {      
                line1 = texts[21];   
                line2 = texts[22];    
                line3 = texts[23];
            } else if (GameState.screen == 98) {     
                line1 = texts[24];  
                line2 = texts[25];
                line3 = texts[26];      
            } else if (GameState.screen == 100 || GameState.screen==109) {
                if (GameState.screen==100){
                    if (GameState.cursor == 0) {
                        colIndex = (GameState.storeLevel == 0 ? 40000 
                                : (GameState.storeLevel == 1) ? 80000 : 120000);
                
                    }else
                    {
                        colIndex = 15000;
                    }
                }
                else
                {
                colIndex = (GameState.cursor == 0 ? 4000 
                            : (GameState.cursor == 1) ? 10000 : 30000  );
                
                }
                line1 = texts[27]; 
                line2 = "" + (colIndex - (((colIndex * (GameState.experience / 10 / 20) / 10)))) + (texts[29]); 
                line3 = texts[28];
            } else if (GameState.screen == 101  || GameState.screen == 104) {  
                line1 = texts[30];  
                line2 = texts[31];
                line3 = texts[32];      
            } else if (GameState.screen == 102 || GameState.screen == 105) {     
                line1 = texts[33];  
                line2 = texts[34];
                line3 = texts[35];  
            } else if (GameState.screen == 106) {     
                line1 = texts[39];  
                line2 = texts[40];
                line3 = texts[41];  
            }else if (GameState.screen == 110) {
                line1 = texts[42]; 

                line2 = texts[43]; 
               if (GameState.cursor == 0)
                line2 = line2+ texts[45]; 
                else   if (GameState.cursor == 1)
                line2 = line2 + texts[46]; 
               else   if (GameState.cursor == 2)
                line2 = line2 + texts[47];
               line2 = line2 +  (texts[44]);  

                line3 = "";
            } else if (GameState.screen == 119) {
                line1 = texts[48]; 

                line2 = texts[49];  
                line3 = ("" + (GameState.cursor == 0 ? 1 
                                  : GameState.cursor == 1 ? 3 : 7) 
                            + (texts[50]));
            } else if (GameState.screen == 113) {
                line1 = texts[51]; 
                line2 = texts[52];
                line3 = texts[53];     
            } else if (GameState.screen == 94 || GameState.screen == 103 || GameState.screen == 107 || GameState.screen == 111) {
                line1 = texts[54]; 
                line2 = texts[55]; 
                line3 = texts[56];  
            }
            g.setColor(0x000000);  
            
            controller.textRenderer.drawText(g, line1, 7, 43, Graphics.TOP | Graphics.LEFT);
            controller.textRenderer.drawText(g, line2, 7, 56, Graphics.TOP | Graphics.LEFT);
            controller.textRenderer.drawText(g, line3, 7, 69, Graphics.TOP | Graphics.LEFT);
            
            if ((GameState.screen==100 || GameState.screen==109)){
                    controller.renderStatusBar(g, true,10, 
                                         ((GameState.screen == 100) ? 2 : 3),  
                                           1, 
                                           ((GameState.screen == 100) ? 0 : 1));
            }
        
            // After drawing a result the screen moves to its wait state: 90 and 92 to 94 go to 95,
            // 97 and 98 to 99, 101 to 107 to 108, 110 to 119, and 119 and 111 to 112. 110's text
            // is followed by 119's on the next frame.
            if (GameState.screen == 90 || (GameState.screen >= 92 && GameState.screen <= 94)) {
                GameState.screen = 95; controller.idle = true;
            } else if (GameState.screen >= 97 && GameState.screen <= 98) {
                GameState.screen = 99; controller.idle = true;
            } else if (GameState.screen >= 101 && GameState.screen <= 107) {
                GameState.screen = 108; controller.idle = true;
            } else if (GameState.screen == 110) {
                GameState.screen = 119; controller.idle = true;
                GameState.hasWon = true;
            } else if (GameState.screen == 119 || GameState.screen == 111) {
                if (GameState.screen == 119) controller.farm.sleepMillis(1000);
                GameState.screen = 112; controller.idle = true;
            }
        }
               
        // focus switches between the tab row and the content panel. The red lines mark the
        // focused part and green hides the border of the other.
        if (GameState.focus == 1) {
            g.setColor((0x00B600));  
        } else {
            g.setColor((0xFF0000));
            g.drawLine(0, 38, GameState.screenWidth, 38);
            g.drawLine(0, 39, GameState.screenWidth, 39); 
            g.drawLine(0, 40, GameState.screenWidth, 40);
        }
        g.fillRect(0, 4, 4, 39); 

        g.fillRect(GameState.screenWidth - 4, 4, 4, 39); 

        g.drawLine(0, 0, GameState.screenWidth, 0);         
        g.drawLine(0, 1, GameState.screenWidth, 1); 
        g.drawLine(0, 2, GameState.screenWidth, 2);         
        g.drawLine(0, 3, GameState.screenWidth, 3); 
        
        if (GameState.focus == 0) {
            g.setColor((0x00B600));    
        } else {
            g.setColor((0xFF0000));
            g.drawLine(0, 38, GameState.screenWidth, 38);
            g.drawLine(0, 39, GameState.screenWidth, 39); 
            g.drawLine(0, 40, GameState.screenWidth, 40);
        }
        
        g.fillRect(0, 41, 4, 48); 

        g.fillRect(GameState.screenWidth - 4, 41, 4, 48); 
  
        g.drawLine(0, 88, GameState.screenWidth, 88);         
        g.drawLine(0, 89, GameState.screenWidth, 89); 
    }


    /**
     * Runs one frame of the market. Tab 81 is the buy list of upgrades and seed bags, 82 sells a
     * full bag and 83 leaves; 84 to 89 show results, and 87 and 88 wait and return to a tab.
     * Prices use the shop's experience discount, and repaints are split over dirty, hasWon,
     * hasLost, locked, drawn and redrawStatusBar.
     */
    public void paintMarket(Graphics g) {
        if (controller.command == 11) { 
            controller.playSound(7);
            if (GameState.screen == 81) {
                // Upgrade costs by tool and level: tool 1 10000 then 30000, tool 2 30000, tool 3
                // 10000 then 50000, tool 4 50000.
                if (menuItems[GameState.cursor] < 90) {
                    colIndex = menuItems[GameState.cursor] / 10;
                    rowIndex = menuItems[GameState.cursor] % 10;
                    if (colIndex == 1 && rowIndex == 1) {
                        cost = 10000; 
                    } else if (colIndex == 1 && rowIndex == 2) {
                        cost = 30000; 
                    } else if (colIndex== 2 && rowIndex == 1) {
                        cost = 30000; 
                    } else if (colIndex == 3 && rowIndex == 1) {
                        cost = 10000;     
                    } else if (colIndex == 3 && rowIndex == 2) {
                        cost = 50000;     
                    } else if (colIndex == 4 && rowIndex == 1) {
                        cost = 50000;     
                    }  
                    price = (cost - (((cost * (GameState.experience / 10 / 20)) / 10)));
                    if (GameState.money >= price) {
                        // A purchase adds 10 experience up to 1000, raises the tool's level and
                        // selects it. The list is then rebuilt from the top: upgrades still below
                        // GameState.levelCount (tool 4 only after a Yes to event 0), then every
                        // unit in season as 90 + id.
                        GameState.money -= price; GameState.experience += 10;
                        if (GameState.experience > 1000) GameState.experience = 1000;
                        levels[menuItems[GameState.cursor] / 10]++;
                        GameState.prevTool = GameState.tool;
                        GameState.tool = menuItems[GameState.cursor] / 10;
                        GameState.itemCount = GameState.scroll = GameState.cursor = GameState.prevCursor = 0;
                        
                        colIndex = 0;
                        while (colIndex < 5) {
                            if ((levels[colIndex] < GameState.levelCount[colIndex]) &&
                                (  (colIndex != 4) || 
                                   ((colIndex == 4) && 
                                   (eventFlags[0] == 2)))) {
                                menuItems[GameState.itemCount++] = (byte)(colIndex * 10 + levels[colIndex] + 1); 
                            }
                            colIndex++;
                        }
                        colIndex = 0;
                        while (colIndex < 9) { 
                            if ((GameState.levelCodes[colIndex] / 100000000 & (1 << GameState.season)) != 0) {
                                    menuItems[GameState.itemCount++] = (byte)(90 + colIndex);
                            }
                            colIndex++;
                        }
                        GameState.screen = 84; GameState.hasWon = true; GameState.locked = true;
                        GameState.drawn = GameState.redrawStatusBar = true;
                    } else {
                        GameState.screen = 85; GameState.hasWon = true; GameState.locked = true;       
                    }
                } else {
                    // A bag costs the 10^3 digit of the unit's code times 100 before the discount.
                    // It goes into the first empty slot as 40 + id, four single uses, and becomes
                    // the current action; with all five slots filled nothing is bought.
                    cost = ((GameState.levelCodes[menuItems[GameState.cursor] % 10] % 10000 / 1000) * 100);    
                    price = cost - (((cost * (GameState.experience / 10 / 20)) / 10));
                    if (GameState.money >= price) {
                        rowIndex = -1;
                        colIndex = 0;
                        while (colIndex < 5) {
                            if (slots[colIndex] == 0) { rowIndex = colIndex; break;}
                            colIndex++;
                        }
                        if (rowIndex >= 0) {  
                            GameState.prevTool = GameState.tool;
                            
                            GameState.money -= price; 
                            GameState.experience++;
                            if (GameState.experience > 1000) GameState.experience = 1000;
                                
                            slots[rowIndex] = (byte)(40 + (menuItems[GameState.cursor] % 10));
                            
                            GameState.tool = rowIndex + 5; 
                            GameState.screen = 84; 
                            GameState.hasWon = true; GameState.locked = true;
                            GameState.drawn = GameState.redrawStatusBar = true;
                        } 
                    } else {
                        GameState.screen = 85; GameState.hasWon = true; GameState.locked = true;       
                    }
                } 
            } else if (GameState.screen == 82 && GameState.tool >= 5) {  
                GameState.hasWon = true; GameState.locked = true;
                if (slots[GameState.tool - 5] >= 40) {
                    colIndex = (GameState.levelCodes[slots[GameState.tool - 5] % 10] % 10000 / 1000) * 100;
                    rowIndex = colIndex - (((colIndex * (GameState.experience / 10 / 20)) / 10));
                    // Only a full bag (4 charges) can be sold, for 90% of the discounted seed
                    // price; a used one gives state 89. The slot is emptied when state 86 is drawn.
                    GameState.money += rowIndex - (rowIndex / 10); GameState.screen = 86;
                    GameState.drawn = GameState.redrawStatusBar = true;
                } else { GameState.screen = 89; }
            } else if (GameState.screen == 83) { 
				GameState.timeLeft = (GameState.timeLeft > 5 ? (GameState.timeLeft - 5) : 0);
				GameState.energy = (GameState.energy - 3 > 0 ? (GameState.energy - 3) : 0);
                GameState.saved = true;    
                GameState.screen = 70;
                controller.setLayout(GameState.screen);
                GameState.fullRedraw = true; 
                controller.command = -1; return; 
            }
        } else if ( (controller.command == 12) || (controller.command == 13)) {
            // Keys 12 and 13 swap focus; on the list screen active also repaints the list.
            if (GameState.focus == 0) {
                GameState.focus = 1;
            } else {
                GameState.focus = 0;
            }
            GameState.dirty = true; GameState.hasWon = true;
            GameState.locked = true; 
            if (GameState.screen == 81) {
                GameState.active = true;
            }
        } 

        else if ((controller.command == 14) || (controller.command == 15)) {
            // With focus on the tabs, keys 14 and 15 cycle the three tabs 81 to 83.
            if (GameState.focus == 0) {
                controller.playSound(3);
                GameState.prevChoice = GameState.choice;
                if (controller.command == 14) {
                    GameState.choice = (GameState.choice + 2) % 3;
                    
                } else if (controller.command == 15) {
                    GameState.choice = (GameState.choice + 1) % 3;
                }
                GameState.screen = 80 + GameState.choice + 1; 
                  
                GameState.dirty = true; GameState.hasWon = true;
                GameState.locked = true;
                if (GameState.screen == 81) {
                    GameState.active = true;
                }
            } else if (GameState.screen == 81) {  
                // In the list the cursor moves one entry and the six-row window follows it.
                // hasLost repaints the text rows, and active repaints the list when it scrolled.
                controller.playSound(3);
                GameState.prevScroll = GameState.scroll;
                GameState.prevCursor = GameState.cursor; 
                if ((controller.command == 14) && (GameState.cursor > 0)) {
                    // The list shows 6 rows, scroll to scroll + 5. The window scrolls when the
                    // cursor moves past either end.
                    if (GameState.cursor == GameState.scroll) {
                        GameState.scroll--; GameState.cursor--;
                    } else {
                        GameState.cursor--;
                    }
                } else if ((controller.command == 15) && (GameState.cursor < GameState.itemCount - 1)) {
                    if (GameState.cursor == GameState.scroll + 5) {
                        GameState.scroll++; GameState.cursor++; 
                    } else {
                        GameState.cursor++;
                    }
                }
                if (GameState.prevCursor != GameState.cursor) { 
                     GameState.hasLost = true;  
                     GameState.locked = true;
                    if ( GameState.prevScroll != GameState.scroll) {
                          GameState.active = true;  
                    }
                }
            }
            
        } else if ((controller.command >= 1) && (controller.command <= 3)) {
            // Keys 1 to 3 open the three tabs directly.
            if (GameState.focus == 0) {
                if (controller.command == 1) {
                    GameState.screen = 81;
                } else if (controller.command == 2) {
                    GameState.screen = 82;
                } else if (controller.command == 3) {
                    GameState.screen = 83;
                }
                GameState.choice = controller.command - 1;
                GameState.dirty = true; GameState.hasWon = true;
                GameState.locked = true; GameState.drawn = true;
                GameState.redrawStatusBar = true;
                if (GameState.screen == 81) {
                    GameState.active = true;
                }
            }
        } else if ((controller.command >= 6) && (controller.command <= 10)) {
            // On the sell tab with the panel focused, keys 6 to 10 select a filled bag to sell.
            if (GameState.screen == 82 && GameState.focus == 1) {
                controller.playSound(3);
                if (slots[controller.command - 6] != 0) {
                    GameState.prevTool = GameState.tool;
                    // tool is stored as an action index (5 to 9), so key 6 maps to slot 0 through
                    // tool - 5.
                    GameState.tool = controller.command - 1;
                    GameState.drawn = true;
                }
            }
        } else if (controller.command == 17) {
            // Back leaves as in the shop: 5 time and 3 energy, then screen 70.
            GameState.timeLeft = (GameState.timeLeft > 5 ? (GameState.timeLeft - 5) : 0);
            GameState.energy = (GameState.energy - 3 > 0 ? (GameState.energy - 3) : 0);
            GameState.saved = true;
            GameState.screen = 70;
            controller.setLayout(GameState.screen);
            GameState.fullRedraw = true;
            controller.command = -1; return;
        }
        
            if (GameState.screen == 81 || GameState.screen == 82) {
                controller.idle = false;
            }
            // Wait states: after sleepMillis(1000), 87 returns to the list and 88 to the sell tab.
            if (GameState.screen == 87 || GameState.screen == 88) {
                controller.farm.sleepMillis(1000); GameState.locked = true;
                if (GameState.screen == 87) { 
                    GameState.screen = 81; GameState.hasWon = true;
                    GameState.active = true;
                } else { 
                    GameState.screen = 82; GameState.hasLost = true;      
                }
            }
            // A full repaint draws the frame, header and bars, then sets every flag so each part
            // follows.
            if (GameState.fullRedraw) {
                GameState.fullRedraw = false;
                GameState.dirty = true; GameState.hasWon = true;
                GameState.hasLost = GameState.drawn = GameState.redrawStatusBar = false;
                GameState.locked = true; GameState.active = true; 
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight); 

                g.setColor((0x00B600));
                g.fillRect(0, 0, GameState.screenWidth, 88);
                g.setColor(0xF1F20C);
                g.fillRect(4, 4, 120, 34); 
                controller.utility.drawSprite(g, tabImages[3], 7, 7, 0, 0, 40, 28, 0, 0); 
                g.setColor(0xB6FF00);  
                g.fillRect(4, 41, 120, 15);
                g.setColor(0xB6FF00);  
                g.fillRect(4, 58, 120, 15);
            }
            if (GameState.dirty) {
                GameState.dirty = false;
                controller.drawOptionRow(g, GameState.screenWidth - 80, 4, 
                                        GameState.choice, tabLevels[GameState.choice][1],   
                                        3);
            
                System.out.println("tabmenu 4");    
                g.setColor((0x00B600));
                g.fillRect(GameState.screenWidth - 4, 0, 4, 39);
            }
            if (GameState.hasWon) { GameState.hasWon = false;
                g.setColor((0x00B600));
                g.fillRect(0, 41, GameState.screenWidth, 48); 
                g.setColor(0xB6FF00);  
                if ((GameState.screen == 81)) {  
                    g.fillRect(4, 58, GameState.screenWidth - 8, 15); 
                }
                g.fillRect(4, 41, GameState.screenWidth - 8, 
                                 (GameState.screen == 81) ? 15 : 44); 
            }
            if (GameState.hasLost) { 
                GameState.hasLost = false; 
                g.setColor(0xB6FF00);  
                g.fillRect(4, 58, GameState.screenWidth - 8, 15);
                g.fillRect(4, 41, GameState.screenWidth - 8, 
                                 (GameState.screen == 81) ? 15 : 44); 
                if (GameState.active) {
                    g.setColor((0x00B600));
                    g.fillRect(4, 73, GameState.screenWidth - 8, 15 + 2);
                }
            }
            // locked draws the panel text. On 81 line1 is the entry's name and line2 its
            // discounted price, drawn right-aligned (anchor 24 is TOP | RIGHT); the other screens
            // draw three lines at anchor 20, TOP | LEFT.
            if (GameState.locked) {
                GameState.locked = false;
                if (GameState.screen == 80) {
                    if (GameState.experience < 400) {
                        line1 = texts[16];
                        line2 = texts[17];
                        line3 = texts[18];
                    } else {
                        line1 = texts[19];
                        line2 = texts[20];
                        line3 = texts[21];
                    }
                } else if (GameState.screen == 81) {
                    int colFactor = 0;
                    if (menuItems[GameState.cursor] < 90) {
                        colIndex = menuItems[GameState.cursor] / 10;
                        rowIndex = menuItems[GameState.cursor] % 10;
                        if (colIndex == 1 && rowIndex == 1) {
                            line1 = texts[0 + colFactor]; 
                            cost = 10000; 
                        } else if (colIndex == 1 && rowIndex == 2) {
                            line1 = texts[1 + colFactor]; 
                            cost = 30000; 
                        } else if (colIndex == 2 && rowIndex == 1) {
                            line1 = texts[2 + colFactor]; 
                            cost = 30000; 
                        } else if (colIndex == 3 && rowIndex == 1) {
                            line1 = texts[3 + colFactor]; 
                            cost = 10000;     
                        } else if (colIndex == 3 && rowIndex == 2) {
                            line1 = texts[4 + colFactor]; 
                            cost = 50000;     
                        } else if (colIndex == 4 && rowIndex == 1) {
                            line1 = texts[5 + colFactor]; 
                            cost = 50000;     
                        } 
                        
                        line2 = " " + (cost - (((cost * (GameState.experience / 10 / 20)) / 10))) + (texts[15]);
                    } else {    
                        colIndex = menuItems[GameState.cursor] % 10;
                        
                        if (colIndex == 0) { line1 = texts[6 + colFactor]; } 
                        else if (colIndex == 1) { line1 = texts[7 + colFactor]; } 
                        else if (colIndex == 2) { line1 = texts[8 + colFactor]; } 
                        else if (colIndex == 3) { line1 = texts[9 + colFactor]; } 
                        else if (colIndex == 4) { line1 = texts[10 + colFactor]; } 
                        else if (colIndex == 5) { line1 = texts[11 + colFactor]; } 
                        else if (colIndex == 6) { line1 = texts[12 + colFactor]; } 
                        else if (colIndex == 7) { line1 = texts[13 + colFactor]; } 
                        else if (colIndex == 8) { line1 = texts[14 + colFactor]; }  
                        
                        rowIndex = GameState.levelCodes[menuItems[GameState.cursor] % 10] % 10000 / 1000 * 100;
                        line2 = " " + (rowIndex - (((rowIndex * (GameState.experience / 10 / 20)) / 10))) + (texts[15]);
                    }
                } else if (GameState.screen == 82) {
                    line1 = texts[22]; 
                    line2 = texts[23];
                    line3 = texts[24];    
                    // On the sell tab with the panel focused and a base tool selected, the text
                    // says whether any bag exists to choose.
                    if (GameState.focus == 1 && GameState.tool < 5) {
                        filledCount = counter = 0;
                        while (counter < slots.length) {
                            if (slots[counter] != 0) filledCount++;    
                            counter++;
                        }
                        
                        if (filledCount == 0)  {   
                            line1 = texts[40]; 
                            line2 = texts[41];
                            line3 = texts[42];         
                        } else {
                            line1 = texts[43];
                            line2 = texts[44];
                            line3 = texts[45];        
                        }    
                    } 
                } else if (GameState.screen == 83) {  
                    line1 = texts[25]; 
                    line2 = texts[26];
                    line3 = texts[27];        
                } else if (GameState.screen == 84) {
                    line1 = texts[28];
                    line2 = texts[29]; 
                    line3 = texts[30];      
                } else if ( GameState.screen == 85) {  
                    line1 = texts[31]; 
                    line2 = texts[32];
                    line3 = texts[33];        
                } else if ( GameState.screen == 86) {  
                    // The sold text repeats the 90% refund and empties the slot here, after the
                    // money was paid on confirm; the selection goes back to action 0.
                    colIndex = GameState.levelCodes[slots[GameState.tool - 5] % 10] % 10000 / 1000 * 100;
                    rowIndex = colIndex - (((colIndex * (GameState.experience / 10 / 20)) / 10));
                    line1 = texts[37];
                    line2 = ""+(rowIndex - (rowIndex / 10)) + (texts[15]);
                    line3 = ("");
                    slots[GameState.tool - 5] = 0; GameState.prevTool = GameState.tool; GameState.tool = 0;
                } else if ( GameState.screen == 89) {
                    line1 = texts[34]; 
                    line2 = texts[35]; 
                    line3 = texts[36];      
                }
                
                if (GameState.screen == 81) {
                    colIndex = 7; rowIndex = 43; cost = 20; price = GameState.screenWidth - 7; phase = 60; matchCount = 24;
                } else {
                    colIndex = 7; rowIndex = 43; cost = 20; price = 7; phase = 60; matchCount = 20;
                } 
                g.setColor(0x000000); 
                controller.textRenderer.drawText(g, line1, colIndex,  rowIndex, cost);
                if(GameState.screen == 81) {
                    g.setColor(0x000000);
                    controller.textRenderer.drawText(g, line2, price,  phase, matchCount);
                }  else {
                    g.setColor(0x000000);
                    controller.textRenderer.drawText(g, line2, price,  rowIndex + 14 * 1, matchCount);
                     controller.textRenderer.drawText(g, line3, price,  rowIndex + 14 * 2, matchCount);

                }
                
                // The list highlight is drawn at the cursor; unless the whole list is repainted,
                // the previous entry is redrawn without it.
                if (GameState.screen == 81) { 
                    controller.renderItemBar(g, GameState.active, GameState.cursor);
                    if (!GameState.active) {
                        controller.renderItemBar(g, false, GameState.prevCursor);
                    }
                    GameState.active = false;
                }
                if (GameState.screen == 80 || GameState.screen == 84 || GameState.screen == 85) { 
                    GameState.screen = 87; controller.idle = true;
                } else if (GameState.screen == 86 || GameState.screen == 89) {
                    GameState.screen = 88; controller.idle = true;
                }
            }
            // drawn repaints the squares of the old and the new action, and redrawStatusBar the
            // money.
            if (GameState.drawn) {
                GameState.drawn = false;
                drawActionBar(g, false, GameState.prevTool);
                drawActionBar(g, false, GameState.tool);
            }
            if (GameState.redrawStatusBar) {
                GameState.redrawStatusBar = false;
                drawStatusBar(g, false, true);
            }
            
        // The focus border is drawn as in the shop: red lines under the focused part, green over
        // the other.
        if (GameState.focus == 1) {
            g.setColor((0x00B600));  
        } else {
            g.setColor((0xFF0000));
            g.drawLine(0, 38, GameState.screenWidth, 38);
            g.drawLine(0, 39, GameState.screenWidth, 39); 
            g.drawLine(0, 40, GameState.screenWidth, 40);
        }
        g.fillRect(0, 4, 4, 39); 

        g.fillRect(GameState.screenWidth - 4, 4, 4, 39); 

         g.drawLine(0, 0, GameState.screenWidth, 0); 
        g.drawLine(0, 1, GameState.screenWidth, 1); 
        g.drawLine(0, 2, GameState.screenWidth, 2); 
        g.drawLine(0, 3, GameState.screenWidth, 3); 
        
        if (GameState.focus == 0) {
            g.setColor((0x00B600));    
        } else {
            g.setColor((0xFF0000));
            g.drawLine(0, 38, GameState.screenWidth, 38);
            g.drawLine(0, 39, GameState.screenWidth, 39); 
            g.drawLine(0, 40, GameState.screenWidth, 40);
        }
        g.fillRect(0, 41, 4, 48); 
        
        g.fillRect(GameState.screenWidth - 4, 41, 4, 48); 

        g.drawLine(0, 88, GameState.screenWidth, 88); 
        g.drawLine(0, 89, GameState.screenWidth, 89); 
        }

    /**
     * Copies field 0 cell types and slots 0 and 1 into saveData for prepareLevel(0); timers are
     * not copied.
     */
    public void saveCells() {
        colIndex = 0;
        while (colIndex < 48) {
            saveData[colIndex] = cells[0][colIndex][0];
            colIndex++;
        }
        saveData[48] = slots[0];
        saveData[49] = slots[1];
        
    }

}
