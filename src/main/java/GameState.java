public class GameState {
	/**
	* 游戏状态
	*/
public static final int levelCodes[]={112003253,323906205,112003255,224906224,224906203,1013906184,425004356,412906203,912906255};
public static final byte levelCount[]={0,2,1,2,1};
public static final byte iconOffsets[][]={{0},{15,15,30},{45,60},{75,75,75},{90,105}};
public static boolean hasWon=false,hasLost=false ,locked=false,
dirty=false,active=false,drawn=false,
flashing=false;
public static int jumps=0;
public static long totalTime = 0,bestTime = 0,lastTime = 0, startedAt = 0;
public static int eventStep=0;
public static boolean paused=false;
public static int rowCount=0,selectedIndex=-1,hoverIndex=-1,
screen=0,returnScreen=0,
prevReturnScreen=0,slot = 0,
difficulty=0,zone=0,
coins = 0, level = 0, money = 600, experience=0, totalScore=0, screenWidth = 128, screenHeight = 128,
year = 0, season = 0, day = 0, fieldCount = 1, storeLevel = 0, preparedFields = 0,fuel=0,timer=0,
xPos=0,aim=0,yPos=0,lap=0,wave=0,shield=0,distance=0, kills=0, ammo=0, prevCursor=0;
public static boolean saved=false, fullRedraw=false, musicOn=false, soundOn=false;
}
