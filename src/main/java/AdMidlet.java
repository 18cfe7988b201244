import com.nokia.mid.ui.DeviceControl;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AdMidlet extends MIDlet {
	public static AdMidlet instance;

	public static GameScreen mainScreen = null;

	/**
	 * When true, text is wrapped by TextLayout.wrapLinesSimple; when false,
	 * by wrapText, and the last two entries of a wrapped line vector
	 * (the space and tag width data) are not drawn by TextLayout.
	 */
	public static boolean simpleWrapping = false;
	
	/*
	 * holds config data 
	 */
	static Hashtable configHashTable;
	
	/*
	 * set once the start advertisement has been requested; later
	 * calls to startApp are ignored until the main app may start
	 */
	static boolean isStartInstanceRunning;
	
	/*
	 * this method is called on application start 
	 * it shows an advertisement
	 */
	protected void startApp() {
		
		if (VservManager.startMainApp) {
			startMainApp();
			return;
		}
		// startApp runs again after every resume. This flag stops a second start advertisement
		// from being requested while the first is still pending.
		if (isStartInstanceRunning) {
			return;
		}
		isStartInstanceRunning = true;
		configHashTable = new Hashtable();
		configHashTable.put("appId", "YOUR_APP_ID");
		configHashTable.put("viewMandatory", "true");
		VservManager vservManager = new VservManager(this, configHashTable);
		vservManager.showAtStart();	
	}
	
	/*
	 * destroys the main app and shows the advertisement at exit
	 */
	public static void showAd() {
		// This only stops MIDI playback through destroyMainApp and does not end the MIDlet. The
		// exit advertisement is then shown.
		instance.destroyApp(true);
		configHashTable = new Hashtable();
		configHashTable.put("appId", "YOUR_APP_ID");
		configHashTable.put("viewMandatory", "true");
		VservManager vservManager = new VservManager(instance, configHashTable);
		vservManager.showAtEnd();	
	}



	public void startMainApp() {

		if (mainScreen == null) {
			mainScreen = new GameScreen();
			// keeps the backlight switched on
			Thread t = new Thread() {
				public final void run() {
					// The loop never exits, so the thread lasts as long as the process. Creating
					// it only while mainScreen is null keeps it to a single thread.
					while (true) {
						DeviceControl.setLights(0, 100);
						try
						{
						Thread.sleep(5000);
						}
						catch (InterruptedException ie)
						{
						ie.printStackTrace();
						}
					}		
				}
			};
				t.start();
		
		}

		Display.getDisplay(instance).setCurrent(mainScreen);
		mainScreen.afterInterruption();
	}

	public void pauseApp() {
		// pauseMainApp dereferences mainScreen, which exists only after startMainApp.
		if (VservManager.startMainApp) {
			pauseMainApp();
		}
	}
	public void pauseMainApp() {
		mainScreen.onInterruption();
	}

	public void destroyApp(boolean unconditional) {
		destroyMainApp(unconditional);
	}
	public void destroyMainApp(boolean unconditional) {
		if (mainScreen != null) {
			mainScreen.stopMidi();
		}
	}




	public void constructorMainApp() {
		// startMainApp and showAd both go through instance, so this must run before either of
		// them.
		AdMidlet.instance = this;
		
		try {
			GameScreen.backgroundImage = Image.createImage(
					"/l.png");
		} catch (Throwable e) {
		}

	}



}
