/*
 * Clears the owning MusicGen's reference to its parameter frame when the user closes that frame's
 * window.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ParametryWindowListener extends WindowAdapter {
    private final MusicGen.ParametryFrame frame;

    ParametryWindowListener(MusicGen.ParametryFrame frame)
    {
	this.frame = frame;
    }

    public void windowClosing(WindowEvent e)
    {
	frame.musicGen.parametryFrame = null;
    }
}
