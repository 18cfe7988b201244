// Stand-in for the Vserv J2ME ad SDK (VservManager), which no package registry serves.
// It shows no ad: it only drives AdMidlet's hooks as the SDK does around its start and exit ads.

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
	public static boolean startMainApp;

	private final AdMidlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = (AdMidlet) midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		midlet.constructorMainApp();
		midlet.startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
