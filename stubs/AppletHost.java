/*
 * Stand-in for the applet viewer: the host that runs JavaSoundApplet. It gives the applet an
 * AppletStub with no parameters, calls init(), shows the applet in a window and calls start();
 * when the window closes it calls stop() and destroy() and exits.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost implements AppletStub {
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return getCodeBase(); }
    public URL getCodeBase() {
	try { return new java.io.File(System.getProperty("user.dir")).toURI().toURL(); }
	catch (Exception e) { return null; }
    }
    public String getParameter(String name) { return null; }
    public AppletContext getAppletContext() { return null; }
    public void appletResize(int width, int height) { }

    /** Builds, initialises and shows the applet in a window; the window's close ends it. */
    static JFrame show(final JavaSoundApplet applet) {
	applet.setStub(new AppletHost());
	applet.init();
	final JFrame frame = new JFrame("MusicGen");
	frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    applet.stop();
		    applet.destroy();
		    frame.dispose();
		    System.exit(0);
		}
	    });
	frame.getContentPane().add(applet);
	frame.pack();
	frame.setVisible(true);
	applet.start();
	return frame;
    }

    public static void main(String[] args) throws Exception {
	SwingUtilities.invokeAndWait(new Runnable() {
		public void run() { show(new JavaSoundApplet()); }
	    });
    }
}
