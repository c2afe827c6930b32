/*
 * Gives each test a running applet: before a test it builds JavaSoundApplet on the Swing event
 * thread, shows it through AppletHost.show and keeps its first content component as m; after the
 * test it stops the applet and disposes the window. The helpers run work on the event thread (edt
 * waits and rethrows, later queues without waiting), poll a condition, read private fields by
 * reflection and search the component tree, menus included. The dialog helpers build on these: a
 * click that opens a modal dialog is queued with later so that the test thread stays free to find
 * and answer the dialog.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;

/** Starts the applet the way the host stand-in does and drives its controls on the event thread. */
public abstract class AppletFixture {
    JavaSoundApplet applet;
    JFrame frame;
    /**
     * The applet's first content component, cast to MusicGen; the tests drive its controls and
     * read its fields.
     */
    MusicGen m;

    @Before
    public void startApplet() throws Exception {
	edt(() -> {
	    applet = new JavaSoundApplet();
	    frame = AppletHost.show(applet);
	    m = (MusicGen) applet.getContentPane().getComponent(0);
	});
    }

    @After
    public void stopApplet() throws Exception {
	edt(() -> { applet.stop(); frame.dispose(); });
    }

    interface Action { void run() throws Exception; }

    static void edt(Action a) throws Exception {
	// A Runnable cannot throw a checked exception, so the one-slot array carries it out of the
	// event thread to be rethrown on the caller's thread.
	Exception[] thrown = new Exception[1];
	SwingUtilities.invokeAndWait(() -> {
	    try { a.run(); } catch (Exception e) { thrown[0] = e; }
	});
	if (thrown[0] != null) throw thrown[0];
    }

    /**
     * Does not wait, so a click that opens a modal dialog does not block the test thread until
     * that dialog closes.
     */
    static void later(Runnable r) { SwingUtilities.invokeLater(r); }

    static void waitFor(BooleanSupplier condition) throws Exception {
	// Up to 200 polls 50 ms apart, about ten seconds; the condition is checked once more
	// afterwards, so success on the last poll still passes.
	for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
	if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
	// getDeclaredField looks only at the object's own runtime class, not its superclasses.
	Field f = o.getClass().getDeclaredField(name);
	f.setAccessible(true);
	return (T) f.get(o);
    }

    /** The first component of the type, in the tree or in a menu, that the test accepts. */
    static <T> T find(Component c, Class<T> type, Predicate<T> test) {
	// Depth first, with a component tested before its children, so the first match in tree order
	// wins.
	if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
	// A JMenu's items are reached through getMenuComponents rather than getComponents; any other
	// leaf gives no children.
	Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
	    : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
	for (Component child : children) {
	    T found = find(child, type, test);
	    if (found != null) return found;
	}
	return null;
    }

    static <T extends javax.swing.AbstractButton> T button(Component c, Class<T> type, String text) {
	return find(c, type, b -> text.equals(b.getText()));
    }

    static JDialog dialog(Predicate<JDialog> test) throws Exception {
	JDialog[] found = new JDialog[1];
	waitFor(() -> {
	    for (Window w : Window.getWindows())
		if (w instanceof JDialog && w.isShowing() && test.test((JDialog) w)) found[0] = (JDialog) w;
	    return found[0] != null;
	});
	return found[0];
    }

    /** Waits for the message dialog with this title, closes it and returns its message. */
    static String closeDialog(String title) throws Exception {
	JDialog d = dialog(w -> title.equals(w.getTitle()));
	String message = String.valueOf(find(d, JOptionPane.class, p -> true).getMessage());
	edt(d::dispose);
	return message;
    }

    /** Chooses the file in the file chooser that the menu item opens. */
    static void choose(javax.swing.JMenuItem item, File file) throws Exception {
	// Queued rather than run with edt, because the chooser dialog is modal and would block the
	// event-thread call until it closed.
	later(item::doClick);
	JFileChooser fc = find(dialog(d -> find(d, JFileChooser.class, x -> true) != null),
			       JFileChooser.class, x -> true);
	// Approving closes the chooser and lets the menu item's handler go on with the chosen file.
	edt(() -> { fc.setSelectedFile(file); fc.approveSelection(); });
	// An empty round trip on the event thread, so the work queued behind the approval gets a
	// chance to run before the test checks the result.
	edt(() -> { });
    }
}
