import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

public class MusicGen
        extends JPanel
        implements ControlContext, ListSelectionListener {

    /**
     * Debug messages print only while this is below 1, so the value 2 keeps Sort silent.
     */
    int _DEBUGINFO = 2;
    public Vector frazy;
    public Vector skale;
    int POPSIZE = 10;
    public int[] rank;
    public float Sredni_rank;
    public float Slaby_rank;
    public int idFrazCounter = 0;

    // Assigns each phrase a non-dominated front number (1 = best) and stores it in its ranking
    public void Sort() {

        int pop_size = frazy.size();
        int idFraz[][] = new int[pop_size][];

        // sprawdzanie komunikatow debugowania
        if (_DEBUGINFO < 1)
            System.out.println("Sort: nof=" + pop_size);

        for (int i = 0; i < pop_size; i++) {
            idFraz[i] = new int[pop_size];
            // Here -1 marks a phrase not yet placed in any front. The rank array must have at
            // least frazy.size() slots before Sort runs.
            rank[i] = -1;
        }

        // This fills the full relation matrix, including each phrase against itself, so that the
        // front loop can look it up by index.
        for (int k = 0; k < pop_size; k++)
            for (int i = 0; i < pop_size; i++)
                // obliczanie relacji dominacji
                idFraz[k][i] = reldom((Fraza) frazy.get(k), (Fraza) frazy.get(i));

        int num_ranked = 0;
        int curnt_rank = 1;
        int nofs[] = new int[pop_size];
        // Each pass must rank at least one phrase to end, so no unranked phrase may be blocked by
        // itself or by a cycle of positive reldom entries among unranked phrases.
        while (num_ranked < pop_size) {

            // The whole front is found before any rank is written, so phrases ranked in this pass
            // do not change the membership test for the rest of the pass.
            for (int i = 0; i < pop_size; i++)
                if (rank[i] < 0) {
                    nofs[i] = 1;
                    // Only entries from phrases still unranked count, so each pass looks at what
                    // is left after the earlier fronts are removed.
                    for (int k = 0; k < pop_size; k++)
                        if ((rank[k] < 0) && (idFraz[k][i] > 0))
                            nofs[i] = 0;
                }

            for (int i = 0; i < pop_size; i++)
                if ((rank[i] < 0) && (nofs[i] > 0)) {
                    rank[i] = curnt_rank;
                    num_ranked++;
                }
            curnt_rank++;
        }
        for (int i = 0; i < pop_size; i++)
            ((Fraza) frazy.get(i)).ranking = rank[i];

        // This is the number of the last front. With an empty population the loop is skipped, so
        // it is 0, and Sredni_rank is 0 as well.
        Slaby_rank = curnt_rank - 1;
        // The cast applies before the division, so this is integer division: 3 fronts give 3 / 2 =
        // 1, and 4 give 2.
        Sredni_rank = (int) Slaby_rank / 2;

        // wyŚwietlanie komunikatów debugowania
        for (int k = 0; k < pop_size; k++) {
            for (int i = 0; i < pop_size; i++)
                if (_DEBUGINFO < 1) {
                    System.out.print(idFraz[k][i]);
                    System.out.print(" ");
                }
            if (_DEBUGINFO < 1)
                System.out.print("\n");
        }

        // wyŚwietlanie komunikatów debugowania
        for (int i = 0; i < pop_size; i++)
            if (_DEBUGINFO < 1)
                System.out.print(rank[i]);

        // wyŚwietlanie komunikatów debugowania
        if (_DEBUGINFO < 1)
            System.out.println("");
    }

    public void Inicjalizacja_ewolucji() {
        Skala skala;
        skala = new Skala("Chromatic:  0 1 2 3 4 5 6 7 8 9 10 11 0");
        skale.add(skala);
        skala = new Skala("Ionian Mode:  0 2 4 5 7 9 11 0");
        skale.add(skala);
        skala = new Skala("Spanish 8 Tone:  0 1 3 4 5 6 8 10 0");
        skale.add(skala);
        skala = new Skala("Spanish Phrygian:  0 1 3 4 5 7 8 10 0");
        skale.add(skala);
        skala = new Skala("Diminished HW:  0 1 3 4 6 7 9 10 0");
        skale.add(skala);
        skala = new Skala("Altered (Dim.WholeT.):  0 1 3 4 6 8 10 0");
        skale.add(skala);
        skala = new Skala("Locrian Mode:  0 1 3 5 6 8 10 0");
        skale.add(skala);
        skala = new Skala("Phrygian Mode:  0 1 3 5 7 8 10 0");
        skale.add(skala);
        skala = new Skala("Neapolitan Minor:  0 1 3 5 7 8 11 0");
        skale.add(skala);
        skala = new Skala("Phrygian #6 (aka Javanese):  0 1 3 5 7 9 10 0");
        skale.add(skala);
        skala = new Skala("Neapolitan Major:  0 1 3 5 7 9 11 0");
        skale.add(skala);
        skala = new Skala("Balinese:  0 1 3 7 8 0");
        skale.add(skala);
        skala = new Skala("Pelog:  0 1 3 7 10 0");
        skale.add(skala);
        skala = new Skala("Persian:                0 1 4 5 6 8 11 0");
        skale.add(skala);
        skala = new Skala("Oriental:               0 1 4 5 6 9 10 0");
        skale.add(skala);
        skala = new Skala("Major Phrygian (aka Jewish, Spanish):         0 1 4 5 7 8 10 0");
        skale.add(skala);
        skala = new Skala("Double Harmonic (aka Gypsy, Byzantine):         0 1 4 5 7 8 11 0");
        skale.add(skala);
        skala = new Skala("Enigmatic:              0 1 4 6 8 10 11 0");
        skale.add(skala);
        skala = new Skala("Iwato:                  0 1 5 6 10 0");
        skale.add(skala);
        skala = new Skala("Japanese (Kumoi):               0 1 5 7 8 0 ");
        skale.add(skala);
        skala = new Skala("In Sen:\t\t\t0 1 5 7 10 0");
        skale.add(skala);
        skala = new Skala("Bebop Minor:\t\t0 2 3 4 5 7 9 10 0");
        skale.add(skala);
        skala = new Skala("Diminished WH:\t\t0 2 3 5 6 8 9 11 0");
        skale.add(skala);
        skala = new Skala("Locrian #2:\t\t0 2 3 5 6 8 10 0 ");
        skale.add(skala);
        skala = new Skala("Aeolian Mode (aka Ethiopian):\t0 2 3 5 7 8 10 0 ");
        skale.add(skala);
        skala = new Skala("Harmonic Minor Sc. (aka Mohammedan):\t0 2 3 5 7 8 11 0    ");
        skale.add(skala);
        skala = new Skala("Dorian Mode:\t\t0 2 3 5 7 9 10 0");
        skale.add(skala);
        skala = new Skala("Melodic Minor Sc.:\t0 2 3 5 7 9 11 0");
        skale.add(skala);
        skala = new Skala("Hungarian Gypsy:        0 2 3 6 7 8 10 0");
        skale.add(skala);
        skala = new Skala("Hungarian Minor:        0 2 3 6 7 8 11 0");
        skale.add(skala);
        skala = new Skala("Hirajoshi:              0 2 3 7 8 0");
        skale.add(skala);
        skala = new Skala("Hawaiian:               0 2 3 7 9 11 0");
        skale.add(skala);
        skala = new Skala("Bebop Major:\t\t0 2 4 5 6 7 9 11 0");
        skale.add(skala);
        skala = new Skala("Major Locrian (aka Arabian):          0 2 4 5 6 8 10 0     ");
        skale.add(skala);
        skala = new Skala("Hindu:                  0 2 4 5 7 8 10 0");
        skale.add(skala);
        skala = new Skala("Mixolydian Mode:\t0 2 4 5 7 9 10 0");
        skale.add(skala);
        skala = new Skala("Bebop Dominant:\t\t0 2 4 5 7 9 10 11 0");
        skale.add(skala);
        skala = new Skala("Lydian Minor:           0 2 4 6 7 8 10 0");
        skale.add(skala);
        skala = new Skala("Lydian Dominant (aka Overtone):\t0 2 4 6 7 9 10 0");
        skale.add(skala);
        skala = new Skala("Lydian Mode:\t\t0 2 4 6 7 9 11 0");
        skale.add(skala);
        skala = new Skala("Lydian Aug.:\t\t0 2 4 6 8 9 11 0");
        skale.add(skala);
        skala = new Skala("Whole Tone:\t\t0 2 4 6 8 10 0");
        skale.add(skala);
        skala = new Skala("Leading Whole Tone:     0 2 4 6 8 10 11 0");
        skale.add(skala);
        skala = new Skala("Pentatonic Major (aka Mongolian, Chinese 1):\t0 2 4 7 9 0         ");
        skale.add(skala);
        skala = new Skala("Pentatonic Suspended:\t0 2 5 7 9 0");
        skale.add(skala);
        skala = new Skala("Egyptian:               0 2 5 7 10 0");
        skale.add(skala);
        skala = new Skala("Hungarian Major:        0 3 4 6 7 9 10 0");
        skale.add(skala);
        skala = new Skala("Blues:  0 3 5 6 7 10 0");
        skale.add(skala);
        skala = new Skala("Pentatonic Minor:  0 3 5 7 10 0");
        skale.add(skala);
        skala = new Skala("Chinese 2:  0 4 6 7 11 0");
        skale.add(skala);


        // New phrases are appended to any already in frazy. Sort then ranks all of them, so rank
        // must cover the full list.
        Fraza fraza;
        for (int k = 0; k < POPSIZE; k++) {
            fraza = new Fraza();
            fraza.inicjalizuj_losowo();
            frazy.add(fraza);
            idFrazCounter++;
        }
        // Sort runs right after creation so every phrase carries a ranking before evolution
        // starts.
        Sort();
    }

    public void konczInicjalizacje() {
        LogXML();
    }

}
