import java.util.Random;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

public class MusicGen extends JPanel implements ControlContext, ListSelectionListener {

    public Random Generator;

    int FindScale(Fraza r1, Fraza r2) {

        int s;
        int s1, s2;
        s1 = r1.skala;
        s2 = r2.skala;
        int w_skali = skale.size();
        if (s1 == s2) {
            return s1;
        }

        float m_s, m_s1;
        float[] pr = new float[w_skali];
        for (s = 0; s < w_skali; s++) {
            m_s = SkaleDistance(s1, s);
            m_s1 = SkaleDistance(s2, s);

            // Scales close to both parents weigh most. Each parent's own scale has distance 0 to
            // itself, so only its distance to the other parent counts.
            pr[s] = 1 / (m_s * m_s + m_s1 * m_s1);

        }

        int sel_s2 = ruletka(pr, w_skali);

        return sel_s2;

    }

    int GenNScale(Fraza r1) {

        int s;
        int s1;
        int w_skali = skale.size();

        s1 = r1.skala;

        float m_s;
        float[] pr = new float[w_skali];
        for (s = 0; s < w_skali; s++) {
            m_s = SkaleDistance(s1, s);
            // Scales at distance 0, the current one included, get weight 0.
            if (m_s > 0) {
                pr[s] = 1 / (m_s * m_s);
            } else {
                pr[s] = 0;
            }

        }

        int sel_s1 = ruletka(pr, w_skali);

        return sel_s1;
    }

    int FindLen(Fraza r1, Fraza r2) {

        float i;
        int s1, s2;
        s1 = Math.min(r1.dlug, r2.dlug);
        s2 = Math.max(r1.dlug, r2.dlug);
        if (s1 == s2) {
            return s1;
        }

        float e;
        int s;
        float[] pr = new float[s2 + 1];
        for (s = 0; s <= s2; s++) {
            pr[s] = 0;
        }
        // Only lengths between the two parents get weight, highest near the middle. s1 = 2, s2 = 4
        // gives weights 1/4, 1/2, 1/4.
        for (s = s1; s <= s2; s++) {
            e = s2 - s;
            i = s - s1;
            pr[s] = 1 / (e * e + i * i);

        }

        int sel_s2 = ruletka(pr, s2 + 1);

        return sel_s2;

    }

    /**
     * One aligned pair of 0-based positions: p1 in the first sequence and p2 in the second.
     */
    public class str2p {

        int p1;
        int p2;
    }

    /**
     * Global alignment of seq1 and seq2 with a random tie-break. It returns the number of
     * backtrack steps, and str_p[0..count] lists the aligned positions from the end back to the
     * start.
     */
    int stringcompare(char seq1[], int val1, char seq2[], int val2, str2p[] str_p) {
        int GAP_PEN = -25;
        int MISMATCH_REWARD = 0;
        int MATCH_REWARD = 1;

        int count = 0;
        int col, i, row, r;
        int s1, s2;

        // Index 0 holds a '#' sentinel, so the inputs are copied one place to the right. With
        // 14-wide tables, val1 and val2 may be at most 13.
        char seqA[] = new char[15];
        char seqB[] = new char[15];

        int k[] = new int[3];

        for (i = 0; i < val1; i++) {
            seqA[i + 1] = seq1[i];
        }
        seqA[i + 1] = 0;
        seqA[0] = '#';
        for (i = 0; i < val2; i++) {
            seqB[i + 1] = seq2[i];
        }
        seqB[i + 1] = 0;
        seqB[0] = '#';
        s1 = val1 + 1;
        s2 = val2 + 1;

        // DP table
        int m[][] = new int[14][14];

        // traceback table
        int t2[][] = new int[14][14];

        // initialise DP table
        m[0][0] = 7;
        for (col = 1; col < s2; col++) {
            // Border gaps cost 15 times the inner gap penalty, so paths with leading gaps score
            // far below any inner path.
            m[0][col] = m[0][col - 1] + 15 * GAP_PEN;
        }
        for (row = 1; row < s1; row++) {
            m[row][0] = m[row - 1][0] + 15 * GAP_PEN;
        }

        // calculate alignment scores
        // match char = +1, mismatch char = 0, gap = -25
        for (row = 1; row < s1; row++) {
            for (col = 1; col < s2; col++) {
                if (seqA[row] == seqB[col]) {
                    m[row][col] = m[row - 1][col - 1] + MATCH_REWARD;
                } else {
                    m[row][col] = m[row - 1][col - 1] + MISMATCH_REWARD;
                }

                if ((m[row - 1][col] + GAP_PEN) > m[row][col]) {
                    m[row][col] = m[row - 1][col] + GAP_PEN;
                }

                if ((m[row][col - 1] + GAP_PEN) > m[row][col]) {
                    m[row][col] = m[row][col - 1] + GAP_PEN;
                }
            }
        }

        // initialise traceback table
        t2[0][0] = 8;
        col = 0;
        for (row = 1; row < s1; row++) {
            if (m[row][col] == m[row - 1][col] + GAP_PEN) {
                t2[row][col] = 4;
            } else {
                t2[row][col] = 0;
            }
        }
        row = 0;
        for (col = 1; col < s2; col++) {
            if (m[row][col] == m[row][col - 1] + GAP_PEN) {
                t2[row][col] = 2;
            } else {
                t2[row][col] = 0;
            }
        }

        // populate traceback table
        for (row = 1; row < s1; row++) {
            for (col = 1; col < s2; col++) {
                t2[row][col] = 0;
                if (((m[row][col] == (m[row - 1][col - 1] + MATCH_REWARD)) && (seqA[row] == seqB[col]))
                        || ((m[row][col] == (m[row - 1][col - 1] + MISMATCH_REWARD)) && (seqA[row] != seqB[col]))) {
                    // Bits record every move that reaches this score: 8 diagonal, 4 from the row
                    // above, 2 from the column to the left. Ties keep several bits, and the
                    // backtrack picks among them.
                    t2[row][col] += (8);
                }

                if (m[row][col] == m[row - 1][col] + GAP_PEN) {
                    t2[row][col] += 4;
                }

                if (m[row][col] == m[row][col - 1] + GAP_PEN) {
                    t2[row][col] += 2;
                }
            }
        }

        // backtrack
        row = s1 - 1;
        col = s2 - 1;
        str_p[count].p1 = row - 1;
        str_p[count].p2 = col - 1;

        // Walks from the bottom-right cell toward (0,0). Each step stores the new cell in str_p as
        // 0-based positions into seq1 and seq2, so str_p needs count+1 allocated entries, and -1
        // marks a position before the first character.
        while ((row + col) > 0) {
            if ((t2[row][col] & 8) > 0) {
                k[0] = 1;
            } else {
                k[0] = 0;
            }
            if ((t2[row][col] & 4) > 0) {
                k[1] = 1;
            } else {
                k[1] = 0;
            }
            if ((t2[row][col] & 2) > 0) {
                k[2] = 1;
            } else {
                k[2] = 0;
            }
            // pick one of the allowed directions at random
            r = Generator.nextInt(k[0] + k[1] + k[2]);
            if (k[0] == 0) {
                r++;
            }
            if ((k[1] == 0) && (r >= 1)) {
                r++;
            }
            switch (r) {
                case 0:
                    row = row - 1;
                    col = col - 1;
                    break;
                case 1:
                    row = row - 1;
                    break;
                case 2:
                    col = col - 1;
                    break;
            }
            count++;
            str_p[count].p1 = row - 1;
            str_p[count].p2 = col - 1;
        }
        return (count);
    }

    public int unifyTempo(int t1, int t2) {

        int mt, aT1, aT2;
        double s1, f;
        aT1 = t1;
        aT2 = t2;

        mt = Math.max(aT1, aT2);
        aT2 = Math.min(aT1, aT2);
        aT1 = mt;

        double[] pr = new double[aT1 - aT2 + 1];

        // pr holds cumulative weights for candidates aT2..aT1, each weighted 1/distance. For 100
        // and 102 the weights are 1, 1, 0.2 (cumulative 1, 2, 2.2). Equal tempos give an empty sum
        // and an infinite pr[0], so aT2 is returned.
        pr[0] = 1.0 / distance(aT2, aT1, aT2);
        for (int i = 1; i < aT1 - aT2 + 1; i++) {
            pr[i] = pr[i - 1] + 1.0 / distance(aT2, aT1, aT2 + i);
        }

        s1 = Generator.nextDouble();
        f = s1 * pr[aT1 - aT2];

        int o = 0;
        // Returns the first candidate whose cumulative weight reaches f, with f uniform in [0,
        // total).
        while (o < aT1 - aT2 + 1 && f > pr[o]) {
            o++;
        }
        return (aT2 + o);

    }

    /**
     * Sums (i - t2)^2 over i in [t0, t1). t1 itself is excluded, and an empty range gives 0.
     */
    public double distance(int t0, int t1, int t2) {
        double res = 0;
        for (int i = t0; i < t1; i++) {
            res += (i - t2) * (i - t2);
        }

        return (res);
    }

    public int unifyMeasure(int m1, int m2) {

        int temp, temp2;
        int tT1, tT2;
        tT1 = m1;
        tT2 = m2;

        // If one value is at least twice the other, the smaller is doubled once before drawing.
        // For example, 3 and 8 give the range 6..8.
        if (tT1 >= 2 * tT2) {
            tT2 = 2 * tT2;
        }
        if (tT2 >= 2 * tT1) {
            tT1 = 2 * tT1;
        }
        temp = tT1 > tT2 ? tT1 : tT2;
        temp2 = tT1 > tT2 ? tT2 : tT1;

        double[] pr = new double[temp - temp2 + 1];

        pr[0] = 1.0 / distance(temp2, temp, temp2);
        for (int i = 1; i < temp - temp2 + 1; i++) {
            pr[i] = pr[i - 1] + 1.0 / distance(temp2, temp, temp2 + i);
        }

        double s1;
        s1 = Generator.nextDouble();
        double f = s1 * pr[temp - temp2];

        int o = 0;
        while (o < temp - temp2 + 1 && f > pr[o]) {
            o++;
        }
        return (temp2 + o);

    }

    // dissimilarity of two scales: size difference, foreign tones, step set and interval set
    float SkaleDistance(int s1, int s2) {
        Skala sk1 = (Skala) skale.get(s1);
        Skala sk2 = (Skala) skale.get(s2);
        int[] tab = new int[12];
        // Divided by sk1.now, so the result is not symmetric in its arguments. wart values below
        // now index tab, so they must lie in 0..11.
        float d_size = (float) Math.abs(sk1.now - sk2.now) / sk1.now;
        float d_tones;
        int diff;
        if (sk1.now < sk2.now) {
            for (int i = 0; i < 12; i++) {
                tab[i] = 0;
            }
            for (int i = 0; i < sk2.now; i++) {
                tab[sk2.wart[i]] = 1;
            }
            diff = 0;
            for (int i = 0; i < sk1.now; i++) {
                if (tab[sk1.wart[i]] == 0) {
                    diff++;
                }
            }
            // Fraction of the smaller scale's tones that are absent from the larger one.
            d_tones = (float) diff / sk1.now;
        } else {
            for (int i = 0; i < 12; i++) {
                tab[i] = 0;
            }
            for (int i = 0; i < sk1.now; i++) {
                tab[sk1.wart[i]] = 1;
            }
            diff = 0;
            for (int i = 0; i < sk2.now; i++) {
                if (tab[sk2.wart[i]] == 0) {
                    diff++;
                }
            }
            d_tones = (float) diff / sk2.now;
        }

        // steps between neighbouring tones
        for (int i = 0; i < 12; i++) {
            tab[i] = 0;
        }
        for (int i = 0; i < sk1.now; i++) {
            // This reads wart[now], the last parsed value, which now does not count, as the
            // neighbour of the top tone. Bit 1 marks scale 1 and bit 2 marks scale 2. tab % 3 > 0
            // keeps steps found in only one scale, since 3 means both.
            tab[(12 + sk1.wart[i + 1] - sk1.wart[i]) % 12] |= 1;
        }
        for (int i = 0; i < sk2.now; i++) {
            tab[(12 + sk2.wart[i + 1] - sk2.wart[i]) % 12] |= 2;
        }
        int steps = 0;
        for (int i = 0; i < 12; i++) {
            if (tab[i] % 3 > 0) {
                steps++;
            }
        }
        float d_steps = steps / 12.0F;

        // intervals between any two tones
        for (int i = 0; i < 12; i++) {
            tab[i] = 0;
        }
        for (int i = 0; i < sk1.now; i++) {
            for (int j = 0; j < sk1.now; j++) {
                tab[(12 + sk1.wart[j] - sk1.wart[i]) % 12] |= 1;
            }
        }
        for (int i = 0; i < sk2.now; i++) {
            for (int j = 0; j < sk2.now; j++) {
                tab[(12 + sk2.wart[j] - sk2.wart[i]) % 12] |= 2;
            }
        }
        int intervals = 0;
        for (int i = 0; i < 12; i++) {
            if (tab[i] % 3 > 0) {
                intervals++;
            }
        }
        // The step term counts double. A scale compared with itself scores 0 in every term.
        return d_size + d_tones + 2.0F * d_steps + intervals / 12.0F;
    }

    public Vector skale;

    public class Skala {

        public int now; // ilosc elementow w skali
        public int[] wart; // odstepy kolejnych dzwiekow w skali (w
        // pol-tonach) poczynajac od 0
        String nazwa;

        public Skala(String nowaskala) {
            wart = new int[13];
            // The trailing space lets indexOf(" ") find the end of the last number like the
            // others.
            String test_text = new String(nowaskala.concat(" "));
            String sub_text;
            int pos_step, pos2;
            int latest_step = 1;
            pos2 = test_text.indexOf(":");
            nazwa = new String(test_text.substring(0, pos2));

            pos_step = test_text.indexOf("0", pos2);

            // The text is expected as name, colon, then 0 and a space; adding 2 skips that pair.
            pos_step += 2;
            wart[0] = 0;
            now = 1;
            int stop = 1;
            while ((stop > 0) && (pos_step < test_text.length() - 2)) {
                while (test_text.charAt(pos_step) == ' ') {
                    pos_step++;
                }
                pos2 = test_text.indexOf(" ", pos_step);
                if ((pos_step >= 0) && (pos2 >= 0)) {
                    sub_text = new String(test_text.substring(pos_step, pos2));
                    latest_step = Integer.parseInt(sub_text, 10);
                    wart[now++] = latest_step;
                    pos_step = pos2;
                } else {
                    stop = 0;
                }
            }
            // Before this, now counts the leading 0 plus every parsed value. The decrement leaves
            // the last parsed value at wart[now], outside the count. wart has 13 slots, so at most
            // 12 values may follow the 0.
            now--;
        }

        public Skala(Skala c) {
            nazwa = c.nazwa;
            now = c.now;
            // Only wart[0..now-1] is copied, so wart[now] is 0 in the copy.
            wart = new int[13];
            for (int i = 0; i < now; i++) {
                this.wart[i] = c.wart[i];
            }
        }

        public int Size() {
            return now;
        }

        public int Step(int i) {
            return wart[i];
        };

        public int Tone(int i) {
            for (int ii = 0; ii < now; ii++) {
                if (wart[ii] == i) {
                    return ii;
                }
            }
            return -1;
        };

        public String Nazwa() {
            return nazwa;
        };

        // najniski dozwolony jest -5 dla now=7,... najwyzszy +5
        public int Actual(int i) {
            // Adding 10*now keeps the index non-negative for i >= -10*now. Degree 0 maps to 60 +
            // wart[0], and every now degrees add 12. With now = 7, i = -1 gives 48 + wart[6].
            int in = (i + 10 * now) % now;
            return (12 * ((i + 10 * now) / now - 5) + this.wart[in]);
        }
    };
    /**
     * A position as measure, beat and tick with 48 ticks per beat. The b passed to most methods is
     * beats per measure.
     */
    public class MBT {

        public int measure;
        public int beat;
        public int tick;

        public MBT() {
            measure = 0;
            beat = 0;
            tick = 0;
        }

        public MBT(int m, int b, int t) {
            measure = m;
            beat = b;
            tick = t;
        }

        public MBT(MBT m) {
            measure = m.measure;
            beat = m.beat;
            tick = m.tick;
        }

        /**
         * Carries ticks into beats only, so beat may reach b or more until Normal is called.
         */
        public void Init(int m, int b, long t) {
            measure = m;
            beat = b;
            while (t >= 48) {
                beat++;
                t -= 48;
            }
            tick = (int) t;
        }

        public MBT Dodaj(MBT m1, MBT m2, int b) {
            MBT res = new MBT();
            res.tick = m1.tick + m2.tick;
            if (res.tick >= 48) {
                res.beat = res.tick / 48;
                res.tick = res.tick % 48;
            } else {
                res.beat = 0;
            }
            res.beat += m1.beat + m2.beat;
            if (res.beat >= b) {
                res.measure = res.beat / b;
                res.beat = res.beat % b;
            } else {
                res.measure = 0;
            }
            res.measure += m1.measure + m2.measure;
            return (res);
        }

        public MBT Dodaj(MBT m1, int b) {
            MBT res = new MBT();
            res.tick = m1.tick + tick;
            if (res.tick >= 48) {
                res.beat = res.tick / 48;
                res.tick = res.tick % 48;
            } else {
                res.beat = 0;
            }
            res.beat += m1.beat + beat;
            if (res.beat >= b) {
                res.measure = res.beat / b;
                res.beat = res.beat % b;
            } else {
                res.measure = 0;
            }
            res.measure += m1.measure + measure;
            return (res);
        }

        public MBT Dodaj(int ti, int b) {
            MBT res = new MBT();
            res.tick = tick + ti;
            if (res.tick >= 48) {
                res.beat = res.tick / 48;
                res.tick = res.tick % 48;
            } else {
                res.beat = 0;
            }
            res.beat += beat;
            if (res.beat >= b) {
                res.measure = res.beat / b;
                res.beat = res.beat % b;
            } else {
                res.measure = 0;
            }
            res.measure += measure;
            return (res);
        }

        /**
         * Borrows are taken from this object's own fields, so the receiver changes as well. With b
         * = 4, (1,0,10) minus (0,1,20) gives (0,2,38), that is 202 - 68 = 134 ticks.
         */
        public MBT Odejmij(MBT m, int b) {
            MBT tres = new MBT();
            if (tick < m.tick) {
                if (beat < 1) {
                    if (measure < 1) {
                        ;
                    }
                    measure--;
                    beat += b;
                }
                beat--;
                tick += 48;
            }
            tres.tick = tick - m.tick;
            if (beat < m.beat) {
                if (measure < 1) {
                    ;
                }
                measure--;
                beat += b;
            }
            tres.beat = beat - m.beat;
            if (measure < m.measure) {
                ;
            }
            tres.measure = measure - m.measure;
            return tres;
        }

        /**
         * Seconds from the start, taking tempo as beats per minute.
         */
        public double Clock(int b, double tempo) {
            return (60 * (measure * b + beat + ((double) tick) / 48) / tempo);
        }

        public int Tick(int b) {
            return (48 * (measure * b + beat) + tick);
        }

        /**
         * True when mbt lies strictly before this position. Each side uses its own beats per
         * measure.
         */
        public boolean pozniej(int b, MBT mbt, int b2) {
            int n1, n2;
            n1 = 48 * (b * measure + beat) + tick;
            n2 = 48 * (b2 * mbt.measure + mbt.beat) + mbt.tick;
            if (n2 < n1) {
                return true;
            } else {
                return false;
            }
        }

        public MBT Normal(int b) {
            while (tick >= 48) {
                tick -= 48;
                beat++;
            }
            while (beat >= b) {
                beat -= b;
                measure++;
            }
            return this;
        }

        /**
         * An odd measure moves into beats and an odd beat into ticks before halving, so a
         * normalised input stays normalised. An odd tick count loses half a tick.
         */
        public MBT Div2(int b) {
            if (measure % 2 > 0) {
                beat += b;
                measure--;
            }
            measure /= 2;
            if (beat % 2 > 0) {
                tick += 48;
                beat--;
            }
            beat /= 2;
            tick /= 2;
            return this;
        }

        public MBT Mul2(int b) {
            tick *= 2;
            beat *= 2;
            measure *= 2;
            this.Normal(b);
            return this;
        }

        /**
         * Positions before measure od stay as they are, and later ones are measured from od.
         * Inside the first spodzoneciu measures that offset is halved; beyond them, those measures
         * shrink to half and the rest shift back. With od = 2, spodzoneciu = 4, b = 4, (8,0,0)
         * becomes 2 + 2 + 2 = (6,0,0).
         */
        public MBT Skroc(int od, int spodzoneciu, int b) {
            MBT tm2, tm3, wynik;
            this.Normal(b);
            if (measure < od) {
                return this;
            }
            measure -= od;
            if (measure >= spodzoneciu) {
                tm2 = new MBT(spodzoneciu, 0, 0);
                tm3 = new MBT(measure, beat, tick);
                tm3 = tm3.Odejmij(tm2, b);
                tm2 = tm2.Div2(b);
                wynik = tm3.Dodaj(tm2, b);
                measure = wynik.measure;
                beat = wynik.beat;
                tick = wynik.tick;
                measure += od;
                return this;
            } else {
                this.Div2(b);
                measure += od;
                return this;
            }
        }

        /**
         * Mirror of Skroc: the first predkoczno measures after od are doubled and the rest shift
         * forward. With od = 0, predkoczno = 2, (3,1,0) becomes (5,1,0).
         */
        public MBT Wydluz(int od, int predkoczno, int b) {
            MBT tm2, tm3, wynik;
            this.Normal(b);
            if (measure < od) {
                return this;
            }
            measure -= od;
            if (measure >= predkoczno) {
                tm2 = new MBT(predkoczno, 0, 0);
                tm3 = new MBT(measure, beat, tick);
                tm3 = tm3.Odejmij(tm2, b);
                tm2 = tm2.Mul2(b);
                wynik = tm3.Dodaj(tm2, b);
                measure = wynik.measure;
                beat = wynik.beat;
                tick = wynik.tick;
                measure += od;
                return this;
            } else {
                this.Mul2(b);
                measure += od;
                return this;
            }
        }
    };

    public class nuta {

        public MBT pocz;
        public MBT dlug;
        public int velo;
        public int index;

        public nuta(nuta r) {
            this.pocz = new MBT(r.pocz);
            this.dlug = new MBT(r.dlug);
            this.velo = r.velo;
            this.index = r.index;
        }

        public nuta(MBT p, MBT l, int i, int v) {
            pocz = new MBT(p);
            dlug = new MBT(l);
            velo = v;
            index = i;
        }

        public nuta() {
            pocz = new MBT(0, 0, 0);
            dlug = new MBT(0, 0, 0);
            velo = 0;
            index = -1 * 60;
        }

        /**
         * End position is start plus length, carried with b beats per measure.
         */
        public MBT Koniec(int b) {
            return pocz.Dodaj(dlug, b);
        }
    };

    public class Fraza implements Cloneable {

        String komentarz;
        int skala;
        int metrum;
        int dlug;
        int tempo;
        Vector nuty;
        int nots;
        double evalMelo;
        double evalVelo;
        double evalInter;
        double evalRthm;
        double _evalMelo;
        double _evalVelo;
        double _evalInter;
        double _evalRthm;
        double _bestMelo = 4.0;
        double _bestVelo = 15.0;
        double _bestInter = 2.0;
        double _bestRthm = 0.5;
        double _addMelo = 1.0;
        double _addVelo = 25.0;
        double _addInter = 0.0;
        double _addRthm = 0.5;
        double[] tabeval = {0.0, 0.1, 0.15, 0.25, 0.3, 0.2, 1.2, 0.2, 0.7, 0.7, 0.6, 0.6};
        float ranking;
        float ranking_uzytkownika;
        int wiek;
        int na_kredyt;
        int id;
        int parent_id;
        int parent_id1;
        int id_pokolen_parent;
        int id_pokolen_parent1;
    }
}
