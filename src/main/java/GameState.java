/**
 * Holds the game's shared state as static fields, so the other classes read and write the same
 * values without passing an instance around. Utility packs many of these fields into a fixed byte
 * layout when saving and unpacks them on load, so values such as year, season, day and energy must
 * fit a signed byte to survive a save and reload. levelCodes, levelCount and iconOffsets are
 * constant lookup tables.
 */
public class GameState {
	/**
	* 游戏状态
	*/
public static final int levelCodes[]={112003253,323906205,112003255,224906224,224906203,1013906184,425004356,412906203,912906255};
public static final byte levelCount[]={0,2,1,2,1};
public static final byte iconOffsets[][]={{0},{15,15,30},{45,60},{75,75,75},{90,105}};
public static boolean hasWon=false,hasLost=false ,locked=false,
dirty=false,active=false,drawn=false,
redrawStatusBar=false;
public static int jumps=0;
public static long elapsed = 0,prevTime = 0,lastTime = 0, interval = 0;
public static int eventStep=0;
public static boolean paused=false;
public static int gameMenuRow=0,tutorialStep=-1,tutorialLine=-1,
screen=0,returnScreen=0,
prevReturnScreen=0,soundSetting = 0,
menuRow=0,prevMenuRow=0,
timeLeft = 0, energy = 0, money = 600, experience=0, totalScore=0, screenWidth = 128, screenHeight = 128,
year = 0, season = 0, day = 0, fieldCount = 1, storeLevel = 0, preparedFields = 0,focus=0,choice=0,
prevChoice=0,tool=0,prevTool=0,readyCount=0,itemCount=0,scroll=0,prevScroll=0, cursor=0, currentField=0, prevCursor=0;
public static boolean saved=false, fullRedraw=false, answered=false, showHarvestHelp=false;
}
