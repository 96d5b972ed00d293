/*
 * Draws strings with a bitmap font held in one PNG image whose rows are 10 pixels tall. drawText
 * turns each character into a glyph index, a font row and a one-pixel vertical shift, and adds up
 * the glyph widths so the text can be placed by its anchor. It then clips to each glyph's cell and
 * draws the whole font image offset so that only that glyph shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer {//文本显示支持类
public int totalWidth =0,currentGlyph =0;
public int  	glyphHeight =10,  glyphStyle =2; 
public int currentChar =32,spacing =0;
public Image fontImage=null;//文本图对象
/**
 * glyphOffsets gives each glyph's x position within its row of the font image and glyphWidths
 * gives its width; both are indexed by glyph index.
 */
public int glyphOffsets[]={0,3,7,12,18,24,32,39,43,47,51,55,61,65,70,74,79,85,88,94,100,106,112,118,124,130,136,140,144,148,154,158,164,0,6,12,18,24,30,36,42,48,52,58,64,69,77,83,89,95,101,107,113,119,125,131,139,145,151,157,162,172,176,0,5,10,15,20,25,29,34,39,43,46,51,53,61,66,71,76,81,85,89,93,98,103,111,116,121,126,132,136,142,157,164,170,176,182,172,177,182};
public int glyphWidths[]={3,4,5,6,6,8,7,4,4,4,4,6,4,5,4,5,6,3,6,6,6,6,6,6,6,6,4,4,4,6,4,6,8,6,6,6,6,6,6,6,6,4,6,6,5,8,6,6,6,6,6,6,6,6,6,8,6,6,6,5,10,4,7,5,5,5,5,5,4,5,5,4,3,5,2,8,5,5,5,5,4,4,4,5,5,8,5,5,5,6,4,5,7,7,6,6,6,5,5,5,5};
public int glyphInfo[][];

public TextRenderer(){
try{fontImage=Image.createImage("/imgText" + glyphHeight + ".png");}
catch (Exception e){e.printStackTrace();}
}
public void drawText(Graphics g, String s, int x, int y, int anchor) {
int x0=0;
currentChar=32;
currentGlyph=0;
totalWidth=0;
int l = s.length();
// Per character, [0] is the glyph index, [1] the font row (0 uppercase, 1 lowercase, 2 digits and
// punctuation) and [2] a one-pixel downward shift; characters in none of the branches keep all
// three at zero.
glyphInfo=new int[l][3];
for (int i=0;i<l;i++){
currentChar = s.charAt(i);
if(currentChar >= 32 && currentChar <= 64){
// For example '5' (53) maps to glyph 21, and '@' (64) maps to 32 + 0 = 32.
if(currentChar < 64){glyphInfo[i][0] = currentChar % 32;}
else{glyphInfo[i][0] = 32 + currentChar % 32;}
glyphInfo[i][1] = 2; glyphInfo[i][2] = 0;}
else if(currentChar >= 65 && currentChar <= 94){
// For example 'A' (65) maps to glyph 33, and 'a' (97) below maps to glyph 63.
glyphInfo[i][0] = 33 + currentChar % 65; glyphInfo[i][1] = 0;
glyphInfo[i][2] = 0;}
else if(currentChar >= 97 && currentChar <= 126){
glyphInfo[i][0] = 63 + currentChar % 97; glyphInfo[i][1] = 1;
if(currentChar > 122)glyphInfo[i][2] = 0;
else glyphInfo[i][2] = 1;}
else if(currentChar == 95||currentChar == 196||currentChar == 214||currentChar == 220||currentChar == 223||currentChar == 228||currentChar == 246||currentChar == 252){
glyphInfo[i][0] = 93; glyphInfo[i][1] = 1; 
glyphInfo[i][2] = 0;
switch (currentChar){
case 95: glyphInfo[i][0] += 0; break;
case 196: glyphInfo[i][0] += 1; break;
case 214: glyphInfo[i][0] += 2; break;
case 220: glyphInfo[i][0] += 3; break;
case 223: glyphInfo[i][0] += 4; break;
case 228: glyphInfo[i][0] += 5; glyphInfo[i][1] = 2; 
glyphInfo[i][2] = 1; break;
case 246: glyphInfo[i][0] += 6; glyphInfo[i][1] = 2;  
glyphInfo[i][2] = 1; break;
case 252: glyphInfo[i][0] += 7; glyphInfo[i][1] = 2; 
glyphInfo[i][2] = 1; break;
}}

totalWidth+=glyphWidths[glyphInfo[i][0]];
}

// Any other anchor leaves x0 at 0, so the text starts at the left edge.
if (anchor == (Graphics.LEFT|Graphics.TOP)) x0 = x;
else if (anchor == (Graphics.RIGHT|Graphics.TOP)) x0 = x - totalWidth;
else if (anchor == (Graphics.HCENTER|Graphics.TOP)) x0 = x - (totalWidth/2);

for(int i=0; i<glyphInfo.length; i++){
currentGlyph=glyphInfo[i][0];
glyphStyle=glyphInfo[i][1];
g.setClip(x0,y+ glyphInfo[i][2] ,glyphWidths[currentGlyph] , 10);
// Shifting the image up by row times 10 pixels brings the wanted row to y.
g.drawImage(fontImage, x0 - glyphOffsets[currentGlyph], y - glyphStyle*10+ glyphInfo[i][2], Graphics.TOP|Graphics.LEFT);
x0 += glyphWidths[currentGlyph];
}
// Restores the full-screen clip for later drawing.
g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
}
}
