/*
 * Checks MusicGen's rules directly on a fresh instance with no window: the scale table, MBT
 * position arithmetic, roulette selection, dominance and ranking, mapping to another scale,
 * crossover, measure and length changes, and mutation. Tests that draw random numbers seed
 * m.Generator so that each run repeats. Output printed to the console is captured, and any line
 * starting with "!!!" fails the test; phrases are also checked by calling the private Validate
 * through reflection.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;
import org.junit.Test;

/** The rules the jobs rest on: scales, positions, selection, ranking and keeping phrases valid. */
public class RulesTest {
    final MusicGen m = new MusicGen();

    MusicGen.Skala scale(String name) {
	for (Object o : m.skale)
	    if (((MusicGen.Skala) o).Nazwa().startsWith(name)) return (MusicGen.Skala) o;
	throw new AssertionError(name);
    }

    static int[] steps(MusicGen.Skala s) {
	// wart holds a 0 after its Size() steps (see everyScaleParsesAsWritten); copyOf leaves it out.
	return java.util.Arrays.copyOf(s.wart, s.Size());
    }

    static String mbt(MusicGen.MBT t) { return t.measure + "," + t.beat + "," + t.tick; }

    /**
     * Each note is {start tick, length tick, index}, with velocity 80; ticks are normalised under
     * metrum, so 200 in metrum 4 becomes 1,0,8.
     */
    MusicGen.Fraza phrase(int skala, int metrum, int dlug, int[][] notes) {
	MusicGen.Fraza f = m.new Fraza();
	f.skala = skala; f.metrum = metrum; f.dlug = dlug; f.nots = notes.length; f.nuty = new Vector();
	for (int[] n : notes)
	    f.nuty.add(m.new nuta(m.new MBT(0, 0, n[0]).Normal(metrum), m.new MBT(0, 0, n[1]).Normal(metrum), n[2], 80));
	return f;
    }

    /**
     * Only the four evaluation scores are set, which is all that dominance and ranking read.
     */
    MusicGen.Fraza evaluated(double velo, double melo, double rthm, double inter) {
	MusicGen.Fraza f = m.new Fraza();
	f.evalVelo = velo; f.evalMelo = melo; f.evalRthm = rthm; f.evalInter = inter;
	return f;
    }

    static void validate(MusicGen.Fraza f) throws Exception {
	Method v = MusicGen.Fraza.class.getDeclaredMethod("Validate");
	v.setAccessible(true);
	// Any exception Validate throws reaches the test wrapped in InvocationTargetException.
	v.invoke(f);
    }

    interface Work { void run() throws Exception; }

    /** What the work prints to the console. */
    static String console(Work work) throws Exception {
	PrintStream out = System.out;
	ByteArrayOutputStream text = new ByteArrayOutputStream();
	System.setOut(new PrintStream(text, true, "UTF-8"));
	// System.out is restored even when the work throws.
	try { work.run(); } finally { System.setOut(out); }
	return text.toString("UTF-8");
    }

    static String problems(String console) {
	StringBuilder s = new StringBuilder();
	// Only lines starting with "!!!" count as problems.
	for (String line : console.split("\n")) if (line.startsWith("!!!")) s.append(line).append('\n');
	return s.toString();
    }

    @Test
    public void everyScaleParsesAsWritten() {
	assertEquals(50, m.skale.size());
	for (Object o : m.skale) {
	    MusicGen.Skala s = (MusicGen.Skala) o;
	    assertTrue(s.Nazwa(), s.Size() >= 5);
	    // Steps rise strictly and stay below an octave.
	    for (int i = 1; i < s.Size(); i++) assertTrue(s.Nazwa(), s.Step(i - 1) < s.Step(i) && s.Step(i) < 12);
	    assertEquals(s.Nazwa(), 0, s.wart[s.Size()]);
	}
	assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, steps(scale("Chromatic")));
	assertArrayEquals(new int[] {0, 2, 3, 5, 7, 8, 11}, steps(scale("Harmonic Minor Sc.")));
	assertArrayEquals(new int[] {0, 2, 4, 5, 6, 8, 10}, steps(scale("Major Locrian")));
	assertArrayEquals(new int[] {0, 2, 4, 7, 9}, steps(scale("Pentatonic Major")));
	assertArrayEquals(new int[] {0, 1, 5, 7, 10}, steps(scale("In Sen")));
	MusicGen.Skala ionian = scale("Ionian");
	assertEquals(60, ionian.Actual(0));
	// With seven steps, index 9 is one octave above 60 plus the third step, 4: 72 + 4 = 76.
	assertEquals(76, ionian.Actual(9));
	// Index -1 is the last step one octave down: 48 + 11 = 59.
	assertEquals(59, ionian.Actual(-1));
	assertEquals(48, ionian.Actual(-7));
    }

    @Test
    public void positionArithmetic() {
	// A beat is 48 ticks and a measure has metrum beats: 1,0,10 plus 0,1,20 gives 1,1,30.
	assertEquals("1,1,30", mbt(m.new MBT(1, 0, 10).Dodaj(m.new MBT(0, 1, 20), 4)));
	// 1,3,40 plus 10 ticks gives tick 50, which carries 48 into a fourth beat and so into the next
	// measure: 2,0,2.
	assertEquals("2,0,2", mbt(m.new MBT(1, 3, 40).Dodaj(10, 4)));
	// 202 - 68 = 134 ticks, which is two beats of 48 and 38 ticks.
	assertEquals("0,2,38", mbt(m.new MBT(1, 0, 10).Odejmij(m.new MBT(0, 1, 20), 4)));
	assertEquals("1,0,8", mbt(m.new MBT(0, 0, 200).Normal(4)));
	assertEquals(4 * 48 * 2 + 48 + 5, m.new MBT(2, 1, 5).Tick(4));
	assertEquals("6,0,0", mbt(m.new MBT(8, 0, 0).Skroc(2, 4, 4)));
	assertEquals("2,2,0", mbt(m.new MBT(3, 0, 0).Skroc(2, 4, 4)));
	assertEquals("1,0,0", mbt(m.new MBT(1, 0, 0).Skroc(2, 4, 4)));
	assertEquals("5,1,0", mbt(m.new MBT(3, 1, 0).Wydluz(0, 2, 4)));
	assertEquals("2,2,0", mbt(m.new MBT(1, 1, 0).Wydluz(0, 2, 4)));
    }

    @Test
    public void rouletteDominanceAndFronts() {
	// With all weight on index 1, every draw must return 1.
	for (int i = 0; i < 20; i++) assertEquals(1, m.ruletka(new float[] {0, 1, 0}, 3));
	MusicGen.Fraza best = evaluated(1, 1, 1, 1), middle = evaluated(.5, .5, .5, .5),
	    worst = evaluated(.2, .2, .2, .2), mixed = evaluated(1, .2, .2, .2), near = evaluated(1.04, 1, 1, 1);
	assertEquals(1, m.reldom(best, middle));
	assertEquals(-1, m.reldom(middle, best));
	assertEquals(0, m.reldom(mixed, middle));
	// A difference of 0.04 in one score is not enough for dominance.
	assertEquals(0, m.reldom(near, best));

	m.frazy = new Vector();
	m.frazy.add(worst); m.frazy.add(best); m.frazy.add(middle); m.frazy.add(mixed);
	// best dominates all, middle and mixed do not dominate each other, and both dominate worst, so
	// the fronts are 1, 2, 2 and 3.
	m.Sort();
	assertEquals(3, worst.ranking, 0);
	assertEquals(1, best.ranking, 0);
	assertEquals(2, middle.ranking, 0);
	assertEquals(2, mixed.ranking, 0);
	assertEquals(3, m.Slaby_rank, 0);
	assertEquals(1, m.Sredni_rank, 0);
    }

    @Test
    public void scaleMappingFollowsAlignment() {
	int pentatonic = m.skale.indexOf(scale("Pentatonic Major"));
	MusicGen.Fraza f = phrase(m.skale.indexOf(scale("Ionian")), 4, 2,
				  new int[][] {{0, 48, 0}, {48, 48, 1}, {96, 48, 2}, {144, 48, 3}, {192, 48, 4}, {240, 48, 5}, {288, 48, 6}});
	f.Map2Scale(pentatonic);
	assertEquals(pentatonic, f.skala);
	int[] keys = new int[7];
	for (int i = 0; i < 7; i++) keys[i] = scale("Pentatonic Major").Actual(((MusicGen.nuta) f.nuty.get(i)).index);
	// Pentatonic has five steps against Ionian's seven, so two pairs of neighbouring notes land on
	// the same key.
	assertArrayEquals(new int[] {60, 62, 64, 67, 67, 69, 69}, keys);
	// against an empty sequence the alignment runs along the border
	MusicGen.str2p[] sp = new MusicGen.str2p[15];
	for (int i = 0; i < 15; i++) sp[i] = m.new str2p();
	// Against an empty sequence the result is the other sequence's length, 3, either way round.
	assertEquals(3, m.stringcompare(new char[0], 0, "024".toCharArray(), 3, sp));
	assertEquals(3, m.stringcompare("024".toCharArray(), 3, new char[0], 0, sp));
    }

    @Test
    public void crossoverKeepsParentsOnsetsAndNoteCount() throws Exception {
	m.Generator = new Random(1);
	int[] kept = new int[1];
	String out = console(() -> {
	    for (int i = 0; i < 200; i++) {
		// only the second parent has an onset at tick 48
		MusicGen.Fraza a = phrase(1, 4, 1, new int[][] {{0, 96, 0}, {96, 48, 1}});
		MusicGen.Fraza b = phrase(1, 4, 1, new int[][] {{0, 48, 0}, {48, 48, 2}, {96, 48, 1}});
		MusicGen.Fraza c = m.new Fraza();
		c.X(a, b);
		validate(c);
		// Counts children that keep three notes, the count of the second parent.
		if (c.nots == 3) kept[0]++;
		MusicGen.Fraza s = m.new Fraza();
		s.simpleXover(a, b);
		// simpleXover must keep nots equal to the list size.
		assertEquals(s.nuty.size(), s.nots);
	    }
	});
	// About half of 200 is expected.
	assertTrue(kept[0] + " of 200", kept[0] > 70 && kept[0] < 130);
	assertEquals("", problems(out));
    }

    @Test
    public void measureAndLengthChangesKeepPhrasesValid() throws Exception {
	m.Generator = new Random(11);
	String out = console(() -> {
	    for (int i = 0; i < 24; i++) {
		MusicGen.Fraza f = m.new Fraza();
		f.inicjalizuj_losowo();
		// Metrum cycles through 1 to 8.
		f.changeMeasure(1 + i % 8);
		assertEquals(1 + i % 8, f.metrum);
		validate(f);
		MusicGen.Fraza g = m.new Fraza();
		g.inicjalizuj_losowo();
		// The new length is drawn between 1 and twice the phrase's length.
		int len = 1 + m.Generator.nextInt(2 * g.dlug);
		g.Map2Len(len);
		assertEquals(len, g.dlug);
		validate(g);
	    }
	    // the first two notes share a pitch, and each note ends where the next begins
	    for (int i = 0; i < 30; i++) {
		MusicGen.Fraza f = phrase(1, 1, 3, new int[][] {{7, 24, 0}, {31, 32, 0}, {63, 33, 1}});
		f.Map2Len(7);
		assertEquals(7, f.dlug);
		validate(f);
	    }
	    // long notes of one pitch give a candidate repeat for every measure they span
	    MusicGen.Fraza f = phrase(1, 1, 6, new int[][] {{0, 96, 0}, {96, 96, 0}, {192, 96, 0}});
	    f.Map2Len(18);
	    assertEquals(18, f.dlug);
	    validate(f);
	    // pitches repeated twelve measures apart, in a phrase shortened to ten
	    m.Generator = new Random(3);
	    for (int i = 0; i < 20; i++) {
		f = phrase(1, 1, 15, new int[][] {{0, 48, 0}, {48, 48, 1}, {576, 48, 0}, {624, 48, 1}, {672, 48, 2}});
		f.Map2Len(10);
		assertEquals(10, f.dlug);
		validate(f);
	    }
	});
	assertEquals("", problems(out));
    }

    @Test
    public void mutationKeepsPhrasesValid() throws Exception {
	m.Generator = new Random(5);
	m.PMUT = 1.0;
	int[] velocities = new int[2];
	String out = console(() -> {
	    for (int i = 0; i < 6; i++) {
		MusicGen.Fraza f = m.new Fraza();
		f.inicjalizuj_losowo();
		for (int k = 0; k < 15; k++) {
		    f.Mut();
		    // Velocity stays within 0 to 119 after every mutation.
		    for (Object n : f.nuty) assertTrue(((MusicGen.nuta) n).velo >= 0 && ((MusicGen.nuta) n).velo <= 119);
		}
		for (Object n : f.nuty) { velocities[0] += ((MusicGen.nuta) n).velo; velocities[1]++; }
	    }
	});
	// Mutation prints lines mentioning "metrum".
	assertTrue(out.contains("metrum"));
	// they start at 68..117 and do not drift down
	assertTrue(velocities[0] > 75 * velocities[1]);
	assertEquals("", problems(out));
    }

    static int lastEnd(MusicGen.Fraza f) {
	// End tick of the last note in the list.
	return ((MusicGen.nuta) f.nuty.get(f.nots - 1)).Koniec(f.metrum).Tick(f.metrum);
    }

    @Test
    public void lengthMutationStretchesTheNotes() throws Exception {
	m.PMUT = 0.1;
	int[] grown = new int[1];
	String out = console(() -> {
	    for (int seed = 0; seed < 6; seed++) {
		m.Generator = new Random(seed);
		MusicGen.Fraza f = m.new Fraza();
		f.inicjalizuj_losowo();
		int dlug = f.dlug, end = lastEnd(f);
		// only the fourth chance drawn in Mut, the length mutation's, comes out below PMUT
		m.Generator = new Random(seed) {
		    int draws;
		    public float nextFloat() { return ++draws == 4 ? 0f : 0.99f; }
		};
		f.Mut();
		if (f.dlug > dlug) {
		    grown[0]++;
		    // Where the length grew, the notes must be stretched so that the last one ends later.
		    assertTrue(lastEnd(f) > end);
		}
	    }
	});
	assertTrue(grown[0] > 0);
	assertEquals("", problems(out));
    }
}
