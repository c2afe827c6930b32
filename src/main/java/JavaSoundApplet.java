/*
 * Hosts a MusicGen panel as an applet, opening it when the applet starts and closing it when it
 * stops.
 */
import javax.swing.JApplet;

public class JavaSoundApplet extends JApplet
{
    static JavaSoundApplet applet;
    private MusicGen demo;

    public void init()
    {
	applet = this;
	String audioDir = "./audio";
	String cmd = null;
	
	if((cmd = getParameter("dir")) != null) 
	{
	    audioDir = cmd;
	}
	
	// start and stop dereference demo, so init must run first.
	getContentPane().add("Center", demo = new MusicGen());
    }

    public void start()
    {
	demo.open();
    }

    public void stop()
    {
	demo.close();		
    }
}
