/*
 * Creates the main GameView, shows it when the MIDlet starts and runs it as the game thread once
 * startGame is called; quit ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** 
* MIDlet类
*/
public class Farm extends MIDlet {
	
	public GameView canvas;//主画布对象
	public Thread gameThread = null;//游戏线程
	
	//构造方法
	public Farm() {
		super();
		canvas = new GameView(this);//创建主画布对象
	
	}
	
	//程序启动时的响应方法
	public void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}
	
	//程序暂停时的响应方法
	public void pauseApp() {} 
	//程序结束时的响应方法
	public void destroyApp(boolean unconditional) {}
	
	//退出游戏时执行的方法
	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	//开始游戏时执行的方法,参数：主画布对象
	public void startGame(GameView canvas) {
		// The null check means repeated calls start at most one game thread.
		if (gameThread == null){
			gameThread = new Thread(canvas);
			gameThread.start();
		}
	}
	
	//线程等待时调用,参数：等待时间（毫秒）
	public void sleepMillis(int millis) {
	  // Any interruption is ignored, so the wait may end early with no error.
	  try{
	    Thread.sleep(millis);
	  } catch(Exception e){}
	}
	
}
