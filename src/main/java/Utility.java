/*
 * Provides clipped sprite and digit drawing, random integers and persistence through RecordStore.
 * Store "s1" holds a one-byte sound setting, and store "s" holds one record of game data in which
 * most numbers are split into base-100 bytes. loadGame reads the fields in exactly the order
 * saveGame writes them, so both methods must change together. loadStrings reads a resource text
 * file whose first CRLF-terminated line gives the number of lines that follow.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Utility {//游戏方法工具类
public Runtime runtime = null;//运行时
public long timestamp = 0;//时间戳
public long startTime = 0;//开始时间
public Random random;//随机数
public Utility(){
runtime = Runtime.getRuntime();
random = new Random();
}
public void drawSprite(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int offsetX, int offsetY){
// The clip cuts out a w by h area, and shifting the image by sx and sy puts that source region
// inside it.
g.setClip(x-offsetX, y- offsetY, w, h);
g.drawImage(img, x-sx-offsetX, y-sy-offsetY, Graphics.TOP|Graphics.LEFT);
}

public void drawNumber(Graphics g, Image img, int x, int y, int number, int anchor){
int i = number, n = 0, m = 1;
// Digits are drawn right to left, each 4 pixels further left, taken from a strip with 5-pixel
// digits; 305 draws 5, 0 and 3 at x-4, x-8 and x-12, and 0 still draws one digit.
do {n++; m *= 10; int l = i % 10; i /= 10;
g.setClip(x - n*4, y, 5, 7);
g.drawImage(img, x - n*4 - l*5, y, anchor);
}while (m <= number);
g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
}
public int randomInt(int min, int max){
// 返回min到max之间（含两端）的随机整数
return min + (random.nextInt() >>> 1) % (max - min + 1);
}

public synchronized void saveFlag(int value){
try {RecordStore rs = RecordStore.openRecordStore("s1", true);
byte[] bytes = new byte[4];
// Only the first byte carries data.
bytes[0] = (byte)value;
// Record 1 is overwritten when it already exists.
if (rs.getNumRecords() > 0) rs.setRecord(1, bytes, 0, bytes.length);
else rs.addRecord(bytes, 0, bytes.length);
rs.closeRecordStore(); rs = null; bytes = null;
}catch (Exception e) {}
}
public boolean loadFlag(){
RecordStore rs = null;
try {rs = RecordStore.openRecordStore("s1", true);
byte[] bytes = rs.getRecord(1);
GameState.soundSetting = bytes[0];
rs.closeRecordStore();
return true;
}catch (Exception e) {try {rs.closeRecordStore();} catch (Exception c) {}}
return false;
}
public synchronized void saveGame(GameScreen game){
//用byte数组保存游戏数据
try {RecordStore rs = RecordStore.openRecordStore("s", true);
int idx = 0, i = 0, j = 0, k = 0;
byte[] bytes = new byte[524];
bytes[idx++] = (byte)GameState.year;
bytes[idx++] = (byte)GameState.season;
bytes[idx++] = (byte)GameState.day;
// timeLeft above 12799 overflows the first byte, since timeLeft/100 must fit in a signed byte.
bytes[idx++] = (byte)(GameState.timeLeft/100);
bytes[idx++] = (byte)(GameState.timeLeft%100);
bytes[idx++] = (byte)GameState.energy;
// Money is split into base-100 digits, so 1234567 is stored as 1, 23, 45, 67.
bytes[idx++] = (byte)(GameState.money/1000000);
bytes[idx++] = (byte)( (GameState.money/10000) %100);
bytes[idx++] = (byte)( (GameState.money/100) %100);
bytes[idx++] = (byte)(GameState.money%100);
bytes[idx++] = (byte)(GameState.experience/100);
bytes[idx++] = (byte)(GameState.experience%100);
bytes[idx++] = (byte)(GameState.totalScore/10000);
bytes[idx++] = (byte)( (GameState.totalScore/100) %100);
bytes[idx++] = (byte)(GameState.totalScore%100);
for (k = 0; k < 5; k++) bytes[idx++] = game.levels[k];
for (k = 0; k < 5; k++) bytes[idx++] = game.slots[k];
bytes[idx++] = (byte)GameState.fieldCount;
bytes[idx++] = (byte)GameState.preparedFields;
// The 4 by 48 by 2 cells take 384 bytes; with every block counted, the layout fills all 524 bytes.
for (i = 0; i < 4; i++)
for (j = 0; j < 48; j++)
for (k = 0; k < 2; k++) bytes[idx++] = game.cells[i][j][k];
bytes[idx++] = (byte)GameState.storeLevel;
for (i = 0; i < 57; i++) bytes[idx++] = game.board[i];
for (i = 0; i < 4; i++)
for (j = 0; j < 5; j++) {
// Column 3 of units is stored as a sign byte followed by its magnitude, so -250 becomes 1, 2, 50;
// the other columns get no sign byte.
if (j == 3) {
if (game.units[i][j] < 0) {bytes[idx++] = 1;
bytes[idx++] = (byte)((-game.units[i][j])/100);
bytes[idx++] = (byte)((-game.units[i][j])%100);}
else {bytes[idx++] = 0;
bytes[idx++] = (byte)(game.units[i][j]/100);
bytes[idx++] = (byte)(game.units[i][j]%100);}
}
else {bytes[idx++] = (byte)(game.units[i][j]/100);
bytes[idx++] = (byte)(game.units[i][j]%100);}
}
for (i = 0; i < 11; i++) bytes[idx++] = game.eventFlags[i];
// At this point idx equals the full layout length.
if (rs.getNumRecords() > 0) rs.setRecord(1, bytes, 0, idx);
else rs.addRecord(bytes, 0, idx);
rs.closeRecordStore(); rs = null; bytes = null;
GameState.saved = true;
}catch (Exception e) {}
}
public void loadGame(GameScreen game){
//较复制、保存相似,但相反,将byte数组的游戏数据加载入游戏
RecordStore rs = null;
try {rs = RecordStore.openRecordStore("s", true);
byte[] bytes = rs.getRecord(1);
int idx = 0, i = 0, j = 0, k = 0, n = 0, m = 0, S = 1;
int a, b, c, d;
GameState.year = bytes[idx++];
GameState.season = bytes[idx++];
GameState.day = bytes[idx++];
// In Java the left operand is read before the right, so the bytes come back in the order they were
// written.
GameState.timeLeft = bytes[idx++]*100+bytes[idx++];
GameState.energy = bytes[idx++];
a = bytes[idx++]; b = bytes[idx++];
c = bytes[idx++]; d = bytes[idx++];
GameState.money = a * 1000000+b*10000+c*100+d;
GameState.experience = bytes[idx++]*100+bytes[idx++];
GameState.totalScore = bytes[idx++]*10000+bytes[idx++]*100 +bytes[idx++];
for (k = 0; k < 5; k++) game.levels[k] = bytes[idx++];
for (k = 0; k < 5; k++) game.slots[k] = bytes[idx++];
GameState.fieldCount = bytes[idx++];
GameState.preparedFields = bytes[idx++];
for (i = 0; i < 4; i++)
for (j = 0; j < 48; j++)
for (k = 0; k < 2; k++) game.cells[i][j][k] = bytes[idx++];
GameState.storeLevel = bytes[idx++];
for (i = 0; i < 57; i++) game.board[i] = bytes[idx++];
for (i = 0; i < 4; i++)
for (j = 0; j < 5; j++) {
if (j == 3) {S = bytes[idx++]; a = bytes[idx++]; 
b = bytes[idx++];
// The factor (1 - 2*S) is +1 for S = 0 and -1 for S = 1, so 1, 2, 50 gives back -250.
game.units[i][j] = (short) ((1-2*S)*(100*a+b));}
else {a = bytes[idx++]; b = bytes[idx++]; 
game.units[i][j] = (short) (100*a+b);}
}
for (i = 0; i < 11; i++) game.eventFlags[i] = bytes[idx++];
rs.closeRecordStore(); rs = null; bytes = null;
}catch (Exception e) {try {rs.closeRecordStore();} catch (Exception c) {}}
// advanceTurn runs even when reading failed, for example when no record exists.
game.advanceTurn();
}
public String[] loadStrings(String src){//数据加载函数
String s = ""; String e[] = null; int l = 0, idx = -1;
try {s = src;byte[] bytes = new byte[120]; byte ch ;
InputStream in = getClass().getResourceAsStream("/dat/" + src + ".dat");
// Bytes build up until CR LF ends a line; the first line sets the array size. A CR not followed by
// LF is dropped and only the next byte is kept, and each line must fit in 120 bytes.
if (in != null) {while ((ch = (byte)in.read())!= -1){
if (ch == 0x0D){ch = (byte)in.read();
if (ch == 0x0A){if (idx == -1){e = new String[Integer.parseInt(new String(bytes, 0, l))]; idx = 0;}
else {e[idx] = new String(bytes, 0, l);idx++;}
l = 0;}
else bytes[l++] = ch;}
else bytes[l++] = ch;
}
in.close();}
bytes = null; in = null;
}catch (Exception err) {System.out.println("/dat/"+src+".dat---------------ERROR:"+err+".errfile:"+s);}
// The result is null when the resource is missing or reading fails.
return e;
}
public boolean initFlag(){
//初始化存档游戏标志
try {RecordStore rs = RecordStore.openRecordStore("s1", true);
// With no flag record yet, soundSetting defaults to 1.
if (rs.getNumRecords() <= 0) {GameState.soundSetting = 1;}
else{GameState.soundSetting = rs.getRecord(1)[0];}
rs.closeRecordStore();
}catch (Exception e) {}
// The result is false in every case; the setting itself reaches callers through soundSetting.
return false;
}
public boolean hasSave(){
//检查游戏是否已保存
boolean res = false;
// Opening with create set to true makes an empty store if none exists, which then reports zero
// records and gives false.
try {RecordStore rs = RecordStore.openRecordStore("s", true);
if (rs.getNumRecords() <= 0) res = false;
else res = true;
rs.closeRecordStore();
}catch (Exception e) {}
return res;
}
}
