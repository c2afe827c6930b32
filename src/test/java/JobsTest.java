/*
 * Runs each job of MusicGen end to end through its controls, using the fixture's running applet.
 * Each test clicks on the event thread, then checks the population in m.frazy, the list and slider
 * that show it, the XML log and MIDI files under LogDir, and the sound objects. Reading results
 * right after edt returns relies on the job finishing inside the click; where a job ends in a file
 * chooser or an error dialog, the click is queued with later and the test answers the dialog.
 * Several tests set PXOVER to 1.0 before evolving.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import org.junit.Test;

/** One test for each job the program offers, driven through its controls. */
public class JobsTest extends AppletFixture {

    JButton button(String text) { return button(m, JButton.class, text); }
    JMenuItem menu(String text) { return button(m, JMenuItem.class, text); }
    JList list() { return find(m, JList.class, l -> true); }
    JSlider slider() { return find(m, JSlider.class, s -> true); }
    /**
     * frazy is a raw Vector, hence the cast.
     */
    MusicGen.Fraza fraza(int i) { return (MusicGen.Fraza) m.frazy.get(i); }
    String log() throws Exception { return new String(Files.readAllBytes(m.LogFile.toPath()), "UTF-8"); }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
     * counts: "a<b>c<b>" splits into "a", "c", "" and gives 3 - 1 = 2. Pattern.quote makes the
     * part literal.
     */
    static int count(String text, String part) { return text.split(Pattern.quote(part), -1).length - 1; }

    void select(int row) throws Exception { edt(() -> list().setSelectedIndex(row)); }

    /**
     * The text fields are private, so they are reached by name through reflection.
     */
    void type(String field, String text) throws Exception {
	edt(() -> ((JTextField) get(m, field)).setText(text));
    }

    void start(int generations) throws Exception {
	type("liczba_pokolenField", String.valueOf(generations));
	edt(() -> button("Start").doClick());
    }

    void assertListShowsPopulation() {
	ListModel model = list().getModel();
	assertEquals(m.frazy.size(), model.getSize());
	// Rows must match Opis of each phrase in the same order as m.frazy.
	for (int i = 0; i < model.getSize(); i++) assertEquals(fraza(i).Opis(), model.getElementAt(i));
    }

    static void assertSameNotes(MusicGen.Fraza a, MusicGen.Fraza b) {
	assertEquals(a.komentarz, b.komentarz);
	// Joined into one string so that a failure shows all the header values at once.
	assertEquals(a.skala + " " + a.metrum + " " + a.dlug + " " + a.tempo + " " + a.nots,
		     b.skala + " " + b.metrum + " " + b.dlug + " " + b.tempo + " " + b.nots);
	for (int i = 0; i < a.nots; i++) {
	    MusicGen.nuta x = (MusicGen.nuta) a.nuty.get(i), y = (MusicGen.nuta) b.nuty.get(i);
	    // Positions are compared as ticks under each phrase's metrum rather than as MBT objects.
	    assertEquals(x.pocz.Tick(a.metrum) + " " + x.dlug.Tick(a.metrum) + " " + x.index + " " + x.velo,
			 y.pocz.Tick(b.metrum) + " " + y.dlug.Tick(b.metrum) + " " + y.index + " " + y.velo);
	}
    }

    @Test
    public void startShowsPopulationAndLogsGenerationZero() throws Exception {
	assertNotNull(button(m, JMenu.class, "Ewolucja"));
	assertNotNull(button(m, JMenu.class, "Opcje"));
	assertEquals(10, m.frazy.size());
	assertListShowsPopulation();
	MusicGen.Fraza first = fraza(0);
	// The slider shows the first phrase's ranking as 1 when it is above Sredni_rank, as 2 when it
	// is above 1, and otherwise as 3; for example, ranking 1 gives 3.
	int expected = first.ranking > m.Sredni_rank ? 1 : first.ranking > 1 ? 2 : 3;
	assertEquals(expected, slider().getValue());
	assertTrue(m.LogFile.getName().matches("MGLogFile\\d+\\.xml"));
	String log = log();
	assertTrue(log.startsWith("<?xml version=\"1.0\"?>\n<?xml-stylesheet type=\"text/xsl\" href=\"../musicgen.xsl\"?>\n<MUSICGEN>\n<POKOLENIE>\n<ID>\n0</ID>"));
	assertEquals(10, count(log, "<FRAZA>"));
	// Each phrase of generation 0 gets a MIDI file named generation_id.mid.
	for (int i = 0; i < 10; i++) assertTrue(new File(m.LogDir, "0_" + fraza(i).id + ".mid").isFile());
    }

    @Test
    public void playAndStop() throws Exception {
	select(2);
	edt(() -> button("Zagraj").doClick());
	assertTrue(m.sequencer.isRunning());
	// Two events per note, on and off, plus the end-of-track event that every javax.sound.midi
	// Track holds.
	assertEquals(2 * fraza(2).nots, m.sequence.getTracks()[0].size() - 1);
	edt(() -> button("Stop").doClick());
	assertFalse(m.sequencer.isRunning());
    }

    @Test
    public void evolutionLogsEachGenerationAndNamesParents() throws Exception {
	m.PXOVER = 1.0;
	start(3);
	assertListShowsPopulation();
	assertTrue(button("Start").isEnabled());
	String[] generations = log().split("<POKOLENIE>");
	// Splitting on the tag gives the text before the first generation plus one piece per
	// generation: generation 0 and three evolved ones make 5.
	assertEquals(1 + 4, generations.length);
	// Groups: 1 the phrase id, 2 its REF_ID (also its MIDI file stem), 3 and 4 the parent ids, 5
	// and 6 the parents' REF_IDs.
	Pattern fraza = Pattern.compile("<ID>\n(\\d+)</ID>\n<REF_ID>\n(\\S+)</REF_ID>\n<ID_RODZICA>\n(-?\\d+)</ID_RODZICA>\n"
					+ "<ID_RODZICA1>\n(-?\\d+)</ID_RODZICA1>\n<REF_ID_RODZICA>\n(\\S*)</REF_ID_RODZICA>\n"
					+ "<REF_ID_RODZICA1>\n(\\S*)</REF_ID_RODZICA1>");
	Set<String> previous = new HashSet<>();
	int crossed = 0;
	for (int g = 1; g < generations.length; g++) {
	    Set<String> current = new HashSet<>();
	    Matcher f = fraza.matcher(generations[g]);
	    while (f.find()) {
		current.add(f.group(2));
		assertTrue(new File(m.LogDir, f.group(2) + ".mid").isFile());
		// A phrase counts as crossed when its first parent id is neither its own id nor -1; it
		// must then have two different parents, both from the generation before.
		if (!f.group(3).equals(f.group(1)) && !f.group(3).equals("-1")) {
		    crossed++;
		    assertNotEquals(f.group(3), f.group(4));
		    assertTrue(previous.contains(f.group(5)));
		    assertTrue(previous.contains(f.group(6)));
		}
	    }
	    // previous starts empty, so a crossed phrase in generation 0 would fail the check.
	    previous = current;
	}
	assertTrue(crossed > 0);

	int generation = m.idPokolenCounter;
	type("liczba_pokolenField", "dwa");
	// Queued because the error dialog is modal.
	later(() -> button("Start").doClick());
	assertEquals("Z\u0142y format liczby", closeDialog("Liczba pokole\u0144 - error"));
	// Lets the click handler finish after the dialog closes, before checking that no generation
	// ran.
	edt(() -> { });
	assertEquals(generation, m.idPokolenCounter);
    }

    @Test
    public void ratingMovesSliderAndUsunRemovesPhrase() throws Exception {
	select(1);
	MusicGen.Fraza f = fraza(1);
	assertEquals(f.ranking > m.Sredni_rank ? 1 : f.ranking > 1 ? 2 : 3, slider().getValue());
	// Slider position 0 applied with this button marks the phrase for removal with Usun_rank.
	edt(() -> { slider().setValue(0); button("Ustaw ocen\u0119").doClick(); });
	assertEquals(m.Usun_rank, f.ranking_uzytkownika, 0);
	MusicGen.Fraza kept = fraza(2);
	select(2);
	edt(() -> { slider().setValue(0); button("Ustaw ocen\u0119").doClick(); });
	// Resets the selected phrase's user rating to Brak.
	edt(() -> button("Ustaw ocen\u0119 zgodn\u0105 z rankingiem").doClick());
	assertEquals(m.Brak, kept.ranking_uzytkownika, 0);
	start(1);
	// One generation drops the phrase rated Usun_rank.
	assertFalse(m.frazy.contains(f));
    }

    @Test
    public void protectionTimeKeepsPhrases() throws Exception {
	MusicGen.Fraza[] all = new MusicGen.Fraza[10];
	for (int i = 0; i < 10; i++) {
	    all[i] = fraza(i);
	    select(i);
	    // Gives every phrase five generations of protection.
	    type("zycieField", "5");
	    edt(() -> button("Ustaw czas ochronny (liczba pokole\u0144) na").doClick());
	}
	assertEquals(5, all[3].na_kredyt);
	select(3);
	type("zycieField", "x");
	later(() -> button("Ustaw czas ochronny (liczba pokole\u0144) na").doClick());
	assertEquals("Z\u0142y format liczby", closeDialog("Ustaw czas ochhronny - error"));
	select(0);
	// Selecting another row and back reloads the field from the phrase, which shows the rejected
	// text left its stored 5 unchanged.
	select(3);
	assertEquals("5", ((JTextField) get(m, "zycieField")).getText());

	m.PXOVER = 1.0;
	start(2);
	// Two generations later every original phrase is still in the population.
	for (MusicGen.Fraza f : all) assertTrue(m.frazy.contains(f));
    }

    @Test
    public void newEvolution() throws Exception {
	Object[] old = m.frazy.toArray();
	edt(() -> menu("Nowa").doClick());
	assertEquals(10, m.frazy.size());
	// Nowa replaces the whole population with ten new phrase objects.
	for (Object f : old) assertFalse(m.frazy.contains(f));
	assertListShowsPopulation();
    }

    @Test
    public void addPhraseFromFile() throws Exception {
	File file = new File(m.LogDir, "dodana.txt");
	// saveToFile writes the phrase in the text form that Dodaj Fraze reads back.
	fraza(4).saveToFile(file);
	choose(menu("Dodaj Fraze.."), file);
	assertEquals(11, m.frazy.size());
	MusicGen.Fraza added = fraza(10);
	assertSameNotes(fraza(4), added);
	// The added phrase comes last and takes the next id, 10.
	assertEquals(10, added.id);
	assertListShowsPopulation();

	File bad = new File(m.LogDir, "zla.txt");
	// x stands where a number is expected, so the read fails and the error message names
	// NumberFormatException; the population stays at 11.
	Files.write(bad.toPath(), "zla fraza\n1 x 2 100\n".getBytes("UTF-8"));
	choose(menu("Dodaj Fraze.."), bad);
	assertTrue(closeDialog("Dodaj Fraze - error").contains("NumberFormatException"));
	assertEquals(11, m.frazy.size());
    }

    @Test
    public void savePhraseReadsBackTheSame() throws Exception {
	File file = new File(m.LogDir, "zapisana.txt");
	// After Nowa no row is selected, so neither save item may open a chooser.
	edt(() -> menu("Nowa").doClick());
	for (String item : new String[] {"Zapisz Fraze..", "Zapisz Fraze jako  plik midi.."}) {
	    later(menu(item)::doClick);
	    // Lets the queued click run before the open windows are checked.
	    edt(() -> { });
	    for (java.awt.Window w : java.awt.Window.getWindows())
		assertFalse("no phrase is selected", w.isShowing() && find(w, JFileChooser.class, x -> true) != null);
	}
	select(5);
	choose(menu("Zapisz Fraze.."), file);
	waitFor(file::isFile);
	// The Fraza(File) constructor reads the saved text back.
	assertSameNotes(fraza(5), m.new Fraza(file));
    }

    @Test
    public void savePhraseAsMidi() throws Exception {
	File file = new File(m.LogDir, "fraza.mid");
	select(6);
	choose(menu("Zapisz Fraze jako  plik midi.."), file);
	waitFor(file::isFile);
	Sequence s = MidiSystem.getSequence(file);
	MusicGen.Fraza f = fraza(6);
	// f.skala is an index into m.skale.
	MusicGen.Skala skala = (MusicGen.Skala) m.skale.get(f.skala);
	int on = 0, off = 0;
	for (int i = 0; i < s.getTracks()[0].size(); i++) {
	    MidiEvent e = s.getTracks()[0].get(i);
	    // Meta events such as end of track carry no note.
	    if (!(e.getMessage() instanceof ShortMessage)) continue;
	    ShortMessage sm = (ShortMessage) e.getMessage();
	    // Separate counters pair the nth note-on and the nth note-off with the nth note of the
	    // list.
	    MusicGen.nuta n = (MusicGen.nuta) f.nuty.get(sm.getCommand() == ShortMessage.NOTE_ON ? on++ : off++);
	    assertEquals(skala.Actual(n.index), sm.getData1());
	    assertEquals(sm.getCommand() == ShortMessage.NOTE_ON ? n.pocz.Tick(f.metrum) : n.Koniec(f.metrum).Tick(f.metrum),
			 e.getTick());
	}
	assertEquals(f.nots, on);
	assertEquals(f.nots, off);
    }

    @Test
    public void settingsTakeEffectAndWindowReopens() throws Exception {
	edt(() -> menu("Ustawienia procesu ewolucji..").doClick());
	MusicGen.ParametryFrame p = m.parametryFrame;
	assertTrue(p.isShowing());
	edt(() -> {
	    // pxoverField gets text that is no number, while the other three fields get valid values.
	    p.pmutField.setText("0.3");
	    p.pxoverField.setText("abc");
	    p.popsizeField.setText("8");
	    p.dlugoscField.setText("12");
	});
	later(p.okButton::doClick);
	assertEquals("Z\u0142y format liczby", closeDialog("Prawdopodobie\u0144stwo krzy\u017cowania - error"));
	edt(() -> { });
	// The valid fields are applied even though one is rejected, and PXOVER keeps 0.25.
	assertEquals(0.3, m.PMUT, 0);
	assertEquals(0.25, m.PXOVER, 0);
	assertEquals(8, m.POPSIZE);
	assertEquals(12, m.MAX_DLUG);

	// With the XML log turned off, two generations change neither the log nor the number of files
	// in LogDir.
	JCheckBox generuj = button(p, JCheckBox.class, "Generuj log XML");
	edt(() -> { p.pxoverField.setText("0.25"); generuj.doClick(); p.okButton.doClick(); });
	String before = log();
	int files = m.LogDir.list().length;
	start(2);
	assertEquals(before, log());
	assertEquals(files, m.LogDir.list().length);
	edt(() -> { generuj.doClick(); p.okButton.doClick(); });
	start(1);
	// Turned back on, one generation adds exactly one generation to the log.
	assertEquals(count(before, "<POKOLENIE>") + 1, count(log(), "<POKOLENIE>"));
	String name = m.LogFile.getName();
	assertTrue(m.LogFile.delete());
	// OK with the log file gone writes a new one under the same name, starting with the XML
	// header.
	edt(p.okButton::doClick);
	assertTrue(new File(m.LogDir, name).isFile());
	assertTrue(log().startsWith("<?xml version=\"1.0\"?>\n"));

	for (int i = 0; i < 2; i++) {
	    JFrame shown = m.parametryFrame;
	    // Closing the window clears m.parametryFrame, and the menu item then opens a new one; done
	    // twice to show reopening repeats.
	    edt(() -> shown.dispatchEvent(new java.awt.event.WindowEvent(shown, java.awt.event.WindowEvent.WINDOW_CLOSING)));
	    assertNull(m.parametryFrame);
	    edt(() -> menu("Ustawienia procesu ewolucji..").doClick());
	    assertTrue(m.parametryFrame.isShowing());
	}
    }

    @Test
    public void appletInfo() throws Exception {
	edt(() -> menu("Applet Info").doClick());
	assertTrue(closeDialog("Applet Info").startsWith("Program MusicGen"));
    }

    @Test
    public void closeReleasesSoundAndCompletesLog() throws Exception {
	Synthesizer synthesizer = m.synthesizer;
	edt(() -> menu("Ustawienia procesu ewolucji..").doClick());
	JFrame settings = m.parametryFrame;
	// stop must close the synthesizer, drop the sequencer, dispose of the settings window and
	// finish the log as well-formed XML with root MUSICGEN.
	edt(applet::stop);
	assertFalse(synthesizer.isOpen());
	assertNull(m.sequencer);
	assertFalse(settings.isDisplayable());
	assertNull(m.parametryFrame);
	assertEquals("MUSICGEN", DocumentBuilderFactory.newInstance().newDocumentBuilder()
		     .parse(m.LogFile).getDocumentElement().getTagName());
    }

    @Test
    public void logReadsThroughStylesheet() throws Exception {
	start(2);
	edt(applet::stop);
	// The log's stylesheet link is relative, so the stylesheet is copied from basedir into the
	// working directory.
	File xsl = new File(System.getProperty("user.dir"), "musicgen.xsl");
	Files.copy(new File(System.getProperty("basedir"), "musicgen.xsl").toPath(), xsl.toPath(),
		   java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	TransformerFactory factory = TransformerFactory.newInstance();
	Source log = new StreamSource(m.LogFile);
	// getAssociatedStylesheet finds the stylesheet through the log's xml-stylesheet instruction.
	Source stylesheet = factory.getAssociatedStylesheet(log, null, null, null);
	StringWriter html = new StringWriter();
	factory.newTransformer(stylesheet).transform(new StreamSource(m.LogFile), new StreamResult(html));
	String page = html.toString();
	// Generations 0, 1 and 2 give three headings.
	assertEquals(3, count(page, "<h2>"));
	assertTrue(page.contains("<h2>Pokolenie 2</h2>"));
	// The page has three rows more than the log has phrases.
	assertEquals(count(log(), "<FRAZA>") + 3, count(page, "<tr>"));
	// Rows link to each phrase's MIDI file of generation 2.
	assertTrue(page.contains("<a href=\"2_" + fraza(0).id + ".mid\">"));
    }
}
