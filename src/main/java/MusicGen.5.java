import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

public class MusicGen extends JPanel implements ControlContext,ListSelectionListener {

  public float Brak = -2;

  public int idFrazCounter = 0;

  public class nuta {
      public MBT pocz, dlug;
      public int velo, index;

      public nuta(nuta nut) {
          this.pocz = new MBT(nut.pocz);
          this.dlug = new MBT(nut.dlug);
          this.velo = nut.velo;
          this.index = nut.index;
      }

      public nuta(MBT bar1, MBT bar2, int ind, int vel) {
          this.pocz = new MBT(bar1);
          this.dlug = new MBT(bar2);
          this.velo = vel;
          this.index = ind;
      }

      public nuta() {
          this.pocz = new MBT(0, 0, 0);
          this.dlug = new MBT(0, 0, 0);
          this.velo = 0;
          this.index = -60;
      }

      public MBT Koniec(int metrum) {
          MBT kon = (this.pocz).Dodaj(this.dlug, metrum);
          return kon;
      }

  }

  public class Fraza implements Cloneable {

      String komentarz;
      int skala, metrum, dlug, tempo;
      Vector nuty;
      int nots;
      double evalMelo, evalVelo, evalInter, evalRthm, _evalMelo, _evalVelo, _evalInter, _evalRthm;
      float ranking, ranking_uzytkownika;
      int wiek, na_kredyt, id, parent_id, parent_id1;

      class CNT {
           long st, end;
           int min, max, len;
           boolean act;
      }
      ;

      /** Crosses phrases a and b into this phrase. */
      public void X(Fraza a, Fraza b) {

          CNT[] inter;

          // Both parents need at least one note and the same metrum, skala and dlug. a and b are
          // read after nots is cleared, so neither may be this phrase.
          nots = 0;

          metrum = a.metrum;

          skala = a.skala;
          dlug = a.dlug;

          // On a mismatch only nots, metrum, skala and dlug have changed; nuty keeps its old
          // notes.
          if (metrum != b.metrum) {
              System.out.println("rozne metrum");
              return;
          }
          if (skala != b.skala) {
              System.out.println("rozna skala");
              return;
          }
          if (dlug != b.dlug) {
              System.out.println("rozna dlug");
              return;
          }

          int i, j, k,
              ilok = 0, irok = 0, icnt = 0, ncnt = 0;
          int overlap;
          int start;
          int stop;

          // A phrase lasts dlug*metrum*48 ticks, e.g. 2 bars of 4 give 384. The sentinels -1 and
          // length+1 let the merge below run both lists to their ends, so every onset must lie
          // between them.
          long incA[] = new long[a.nots + 2], incB[] = new long[b.nots + 2];
          for (i = 0; i < a.nots; i++)
              incA[i + 1] = ( (nuta) a.nuty.get(i)).pocz.Tick(this.metrum);
          incA[0] = -1;
          incA[a.nots + 1] = this.dlug * this.metrum * 48 + 1;
          for (i = 0; i < b.nots; i++)
              incB[i + 1] = ( (nuta) b.nuty.get(i)).pocz.Tick(this.metrum);
          incB[0] = -1;
          incB[b.nots + 1] = this.dlug * this.metrum * 48 + 1;

          // merged onsets of both phrases, with the index of the last note of a and b begun at each
          long all[] = new long[a.nots + b.nots + 2];
          int idxA[] = new int[a.nots + b.nots + 2], idxB[] = new int[a.nots + b.nots + 2];
          // Equal onsets are stored once and advance both lists. idxA[n] counts a's notes starting
          // at or before all[n], so a difference of two entries gives a's onsets inside an
          // interval.
          for (irok = ilok = 0; ( (ilok <= a.nots) || (irok <= b.nots));) {

              if (incA[ilok] < incB[irok]) {
                  all[icnt] = incA[ilok];
                  ++ilok;
              }
              else {
                  all[icnt] = incB[irok];
                  if (incA[ilok] == incB[irok])
                      ++ilok;
                  ++irok;
              }
              idxA[icnt] = ilok - 1;
              idxB[icnt] = irok - 1;

              ++icnt;
          } ;

          // Only the icnt*(icnt-1)/2 pairs with i<j are filled; ncnt ends as the number in use.
          inter = new CNT[ (icnt) * (icnt + 1) / 2];
          for (i = 0; i < ( (icnt) * (icnt + 1)) / 2; i++)
              inter[i] = new CNT();

          for (i = 0; i < icnt; i++) {
              for (j = i + 1; j < icnt; j++) {
                  inter[ncnt].st = all[i];
                  inter[ncnt].end = all[j];
                  inter[ncnt].len = j - i;
                  // For each interval between two merged onsets, min and max are the parents'
                  // onset counts in it, and len is the number of merged onsets the child can still
                  // use.
                  inter[ncnt].min = Math.min(idxA[j] - idxA[i], idxB[j] - idxB[i]);
                  inter[ncnt].max = Math.max(idxA[j] - idxA[i], idxB[j] - idxB[i]);
                  inter[ncnt].act = false;

                  ++ncnt;
              }
          }
          nuta[] wyn = new nuta[icnt];
          for (i = 0; i < icnt; i++)
              wyn[i] = new nuta();

          ilok = 0;

          // choose which merged onsets start a note in the child
          float dr[] = new float[2];
          // i starts at 1 to skip the -1 sentinel. dr[0] and dr[1] weigh skipping and keeping
          // all[i]; a result above 0 from ruletka keeps it.
          for (i = 1; i < icnt; i++) {

              for (j = 0; j < ncnt; j++) {
                  if (inter[j].act == false) {
                      if ( (all[i] > inter[j].st) && (all[i] <= inter[j].end)) {
                          inter[j].act = true;
                      }
                  }
                  else {
                      if (all[i] > inter[j].end)
                          inter[j].act = false;
                  }

              }

              dr[1] = 0.9f;
              dr[0] = 0.1f;
              for (j = 0; j < ncnt; j++) {
                  if ( (inter[j].act == true) && (dr[1] < 1) && (dr[0] > 0)) {
                      // max 0 means an interval may take no more onsets, so keeping is ruled out.
                      // min equal to len means every remaining onset is needed, so keeping is
                      // forced.
                      if (inter[j].max == 0)
                          dr[0] = 0;
                      if (inter[j].min == inter[j].len)
                          dr[1] = 1;

                      if ( (dr[1] < 1) && (dr[0] > 0)) {
                          if (inter[i].min < dr[1] * inter[i].len)
                              dr[1] = (float) inter[i].min / inter[i].len;
                          if (inter[i].max > dr[0] * inter[i].len)
                              dr[0] = (float) inter[i].max / inter[i].len;
                      }
                  }
              }
              if (dr[0] == 0)
                  dr[1] = 0;

              if (dr[1] == 1)
                  dr[0] = 1;
              // The keep weight is the mean of the two bounds. With nothing forced it is
              // (0.9+0.1)/2 = 0.5; it is 0 when dr[0] was 0 and 1 when dr[1] was 1.
              dr[1] = (dr[1] + dr[0]) / 2;

              dr[0] = 1 - dr[1];

              overlap = MusicGen.this.ruletka(dr, 2);

              if (overlap > 0) {
                  wyn[ilok].pocz = new MBT(0, 0, (int) all[i]);
                  wyn[ilok].pocz.Normal(this.metrum);
                  ++ilok;
              }
              // Each step uses up one onset of every active interval, and one allowed count when
              // kept. This keeps the child's count in each interval between the parents' counts.
              for (j = 0; j < ncnt; j++) {
                  if (inter[j].act == true) {
                      if (overlap > 0) {
                          --inter[j].min;
                          --inter[j].max;
                      }
                      --inter[j].len;
                  }
              }

          } ;

          // note lengths: the pause before the next note is drawn between the parents' pauses
          int gapA = 0, gapB = 0, span, pmin, pmax, pause, ja, jb;
          for (i = 1; i < ilok; i++) {
              start = wyn[i].pocz.Tick(this.metrum);
              span = start - wyn[i - 1].pocz.Tick(this.metrum);

              // ja and jb end at each parent's last note starting at or before this onset, and
              // gapA and gapB are the rests before those notes. A parent at note 0 takes the
              // other's gap, and if both are at 0 the previous gaps stay.
              for (ja = 0; ja < a.nots - 1; ja++) {
                  if ( ( (nuta) a.nuty.get(ja + 1)).pocz.Tick(this.metrum) > start)
                      break;
              }

              for (jb = 0; jb < b.nots - 1; jb++) {
                  if ( ( (nuta) b.nuty.get(jb + 1)).pocz.Tick(this.metrum) > start)
                      break;
              }
              if (ja > 0)
                  gapA = ( (nuta) a.nuty.get(ja)).pocz.Tick(this.metrum)
                      - ( (nuta) a.nuty.get(ja - 1)).Koniec(this.metrum).Tick(this.metrum);
              if (jb > 0)
                  gapB = ( (nuta) b.nuty.get(jb)).pocz.Tick(this.metrum)
                      - ( (nuta) b.nuty.get(jb - 1)).Koniec(this.metrum).Tick(this.metrum);
              if (ja == 0)
                  gapA = gapB;
              if (jb == 0)
                  gapB = gapA;

              pmin = Math.min(gapA, gapB);
              pmax = Math.max(gapA, gapB);
              // If a parent has no onset exactly here, the upper bound is the other parent's gap.
              if ( ( (nuta) a.nuty.get(ja)).pocz.Tick(this.metrum) < start)
                  pmax = gapB;
              if ( ( (nuta) b.nuty.get(jb)).pocz.Tick(this.metrum) < start)
                  pmax = gapA;

              if (pmax > pmin) {
                  dr = new float[pmax - pmin + 1];
                  for (j = 0; j <= pmax - pmin; j++) {
                      // The weight 1/(j²+(n-j)²)⁴, with n = pmax-pmin, peaks in the middle: for
                      // n=2 it is 1/256, 1/16, 1/256. Pauses of span or more get weight 0, so the
                      // length span-pause stays above 0.
                      dr[j] = 1 / (float) (j * j + ( (pmax - pmin - j) * (pmax - pmin - j)));
                      dr[j] *= dr[j] * dr[j] * dr[j];
                      if (j >= span - pmin)
                          dr[j] = 0;
                  }
                  pause = MusicGen.this.ruletka(dr, pmax - pmin + 1) + pmin;
              }
              else
                  pause = pmin;
              wyn[i - 1].dlug = new MBT(0, 0, span - pause);

              wyn[i - 1].dlug.Normal(this.metrum);

          }
          nuta nut1 = (nuta) a.nuty.get(a.nots - 1);
          nuta nut2 = (nuta) b.nuty.get(b.nots - 1);
          // The last note lasts at least until the earlier parent ending, no less than the shorter
          // parent last note, and at least 1 tick. start is the distance to the later ending.
          overlap = Math.max(Math.min(nut1.Koniec(this.metrum).Tick(this.metrum),
                                      nut2.Koniec(this.metrum).Tick(this.metrum)) -
                             wyn[ilok - 1].pocz.Tick(this.metrum),
                             Math.min(nut1.dlug.Tick(this.metrum),
                                      nut2.dlug.Tick(this.metrum)));
          start = Math.max(nut1.Koniec(this.metrum).Tick(this.metrum),
                           nut2.Koniec(this.metrum).Tick(this.metrum)) -
              wyn[ilok - 1].pocz.Tick(this.metrum);
          if (overlap < 1)
              overlap = 1;

          if (start > overlap) {
              dr = new float[1 + (start - overlap)];
              // Because dr[0] is 0, the length grows by 1 to start-overlap ticks, most likely near
              // the middle.
              dr[0] = 0;
              for (i = 1; i <= start - overlap; i++) {
                  dr[i] = 1 / (float) (i * i + ( (start - overlap - i) * (start - overlap - i)));
                  dr[i] *= dr[i] * dr[i] * dr[i];
              }
              overlap += MusicGen.this.ruletka(dr, 1 + (start - overlap));
          }

          wyn[ilok - 1].dlug = new MBT(0, 0, overlap);

          wyn[ilok - 1].dlug.Normal(this.metrum);

          // These hold, per tick, the index of the sounding parent note, or -101 for silence. A
          // later overlapping note overwrites an earlier one, and every note must end within the
          // phrase.
          int histA[] = new int[this.dlug * this.metrum * 48];
          int histB[] = new int[this.dlug * this.metrum * 48];
          nuta cur_nuta;
          // The last note's pitch is fixed at 0; the loop below fills the others backwards from
          // it.
          wyn[ilok - 1].index = 0;

          for (i = 0; i < this.dlug * this.metrum * 48; i++) {
              histB[i] = -101;
              histA[i] = -101;
          }

          for (i = 0; i < a.nots; i++) {
              cur_nuta = (nuta) a.nuty.get(i);
              int pocz = cur_nuta.pocz.Tick(this.metrum),
                  koniec = cur_nuta.Koniec(this.metrum).Tick(this.metrum);
              for (j = pocz; j < koniec; j++)
                  histA[j] = cur_nuta.index;
          }

          for (i = 0; i < b.nots; i++) {
              cur_nuta = (nuta) b.nuty.get(i);
              int pocz = cur_nuta.pocz.Tick(this.metrum),
                  koniec = cur_nuta.Koniec(this.metrum).Tick(this.metrum);
              for (j = pocz; j < koniec; j++)
                  histB[j] = cur_nuta.index;
          }

          // pitches, chosen backwards from the last note, weighted by the parents' pitches under each note
          int llice[] = new int[120];
          dr = new float[120];
          float dist2 = 0;
          int dmin, dmax, wynik, suma, ile;

          // Pitches are counted per tick, so a longer parent note weighs more. llice and dr are
          // offset by 60, so indices must lie in -60..59.
          for (i = ilok - 2; i >= 0; i--) {
              start = wyn[i].pocz.Tick(this.metrum);
              stop = wyn[i].Koniec(this.metrum).Tick(this.metrum);
              dmin = 120;
              dmax = -120;
              suma = 0;
              ile = 0;
              for (j = 0; j < 120; ++j)
                  llice[j] = 0;

              for (j = start; j < stop; j++) {
                  if (histA[j] > -100) {
                      ++llice[histA[j] + 60];
                      suma += histA[j];
                      ile++;
                      if (histA[j] + 60 < dmin)
                          dmin = histA[j] + 60;
                      if (histA[j] + 60 > dmax)
                          dmax = histA[j] + 60;
                  }
                  if (histB[j] > -100) {
                      ++llice[histB[j] + 60];
                      suma += histB[j];
                      ile++;
                      if (histB[j] + 60 < dmin)
                          dmin = histB[j] + 60;
                      if (histB[j] + 60 > dmax)
                          dmax = histB[j] + 60;
                  }
              }
              for (j = 0; j < dmin; ++j)
                  dr[j] = 0;

              for (j = dmin; j <= dmax; j++) {
                  dr[j] = 0;
                  for (k = dmin; k <= dmax; k++) {
                      // The weight is 1 over the tick-weighted squared distance to the parents'
                      // pitches, shifted by dist2. Example: with 12 ticks of 0, 12 ticks of 2 and
                      // dist2 0, slots 60, 61 and 62 get 1/48, 1/24 and 1/48, so pitch 1 is twice
                      // as likely.
                      dr[j] += llice[k] * (j - dist2 - k) * (j - dist2 - k);
                  }
                  if (dmax > dmin)
                      dr[j] = 1 / dr[j];
                  else
                      dr[j] = 1;

              }
              wynik = MusicGen.this.ruletka(dr, dmax + 1) - 60;

              wyn[i].index = wynik;
              // dist2 carries half the distance from the chosen pitch to the parents' mean into
              // the next choice.
              dist2 = 0.5f * (wynik - (float) suma / ile);
          }
          for (i = 0; i < this.dlug * this.metrum * 48; i++) {
              histB[i] = -101;
              histA[i] = -101;
          }

          for (i = 0; i < a.nots; i++) {
              cur_nuta = (nuta) a.nuty.get(i);
              int pocz = cur_nuta.pocz.Tick(this.metrum),
                  koniec = cur_nuta.Koniec(this.metrum).Tick(this.metrum);
              for (j = pocz; j < koniec; j++)
                  histA[j] = cur_nuta.velo;
          }

          for (i = 0; i < b.nots; i++) {
              cur_nuta = (nuta) b.nuty.get(i);
              int pocz = cur_nuta.pocz.Tick(this.metrum),
                  koniec = cur_nuta.Koniec(this.metrum).Tick(this.metrum);
              for (j = pocz; j < koniec; j++)
                  histB[j] = cur_nuta.velo;
          }

          // velocities, chosen the same way from the first note onwards
          dist2 = 0;

          // Velocities index the 120 slots directly, so they must lie in 0..119. Unlike pitches,
          // the last note is included.
          for (i = 0; i < ilok; i++) {
              start = wyn[i].pocz.Tick(this.metrum);
              stop = wyn[i].Koniec(this.metrum).Tick(this.metrum);
              dmin = 200;
              dmax = -120;
              suma = 0;
              ile = 0;
              for (j = 0; j < 120; ++j)
                  llice[j] = 0;

              for (j = start; j < stop; j++) {
                  if (histA[j] > -100) {
                      ++llice[histA[j]];
                      suma += histA[j];
                      ile++;
                      if (histA[j] < dmin)
                          dmin = histA[j];
                      if (histA[j] > dmax)
                          dmax = histA[j];
                  }
                  if (histB[j] > -100) {
                      ++llice[histB[j]];
                      suma += histB[j];
                      ile++;
                      if (histB[j] < dmin)
                          dmin = histB[j];
                      if (histB[j] > dmax)
                          dmax = histB[j];
                  }
              }

              for (j = 0; j < dmin; ++j)
                  dr[j] = 0;

              for (j = dmin; j <= dmax; j++) {
                  dr[j] = 0;
                  for (k = dmin; k <= dmax; k++) {
                      dr[j] += llice[k] * (j - dist2 - k) * (j - dist2 - k);
                  }
                  if (dmax > dmin)
                      dr[j] = 1 / dr[j];
                  else
                      dr[j] = 1;

              }
              wynik = MusicGen.this.ruletka(dr, dmax + 1);

              wyn[i].velo = wynik;
              dist2 = 0.5f * (wynik - (float) suma / ile);
          }
          this.nots = ilok;

          this.nuty = new Vector();
          for (i = 0; i < this.nots; i++) {
              this.nuty.add(wyn[i]);
          }
      }


      public Fraza(Fraza fraza) {

          // komentarz must not be null. The copy starts fresh with ranking 0, user ranking Brak,
          // age 0 and no parents, and takes idFrazCounter as its id without advancing it.
          this.komentarz = new String(fraza.komentarz);

          this.skala = fraza.skala;
          this.metrum = fraza.metrum;
          this.dlug = fraza.dlug;
          this.tempo = fraza.tempo;
          this.ranking = 0;
          this.ranking_uzytkownika = Brak;
          this.wiek = 0;
          this.na_kredyt = 0;
          this.id = idFrazCounter;
          this.parent_id = -1;
          this.parent_id1 = -1;

          this.nots = 0;

          this.nuty = new Vector();

          int i = 0;

          for (i = 0; i < fraza.nots; i++) {
              // nuta's copy constructor gives each copied note new MBT objects for onset and
              // length.
              nuta nuta1 = new nuta( ( (nuta) fraza.nuty.get(i)));
              this.nuty.add(nuta1);
              this.nots++;
          }
      }

      public String Opis() {
          String s = new String();
          // Scores are scaled before truncation: _evalMelo and _evalInter by 100, _evalVelo by 10,
          // the rest by 1000.
          s = "[".concat(String.valueOf( (int)this.ranking)).concat("] w:").concat(String.valueOf(this.
              wiek)).concat(" M=").concat(String.valueOf( (int) (this._evalMelo * 100))).concat("->").
              concat(String.valueOf( (int) (this.evalMelo * 1000))).concat(" V=").concat(String.valueOf(
                  (int) (this._evalVelo * 10))).concat("->").concat(String.valueOf( (int) (this.evalVelo *
                      1000))).concat(" I=").concat(String.valueOf( (int) (this._evalInter * 100))).
              concat("->").concat(String.valueOf( (int) (this.evalInter * 1000))).concat(" R=").concat(
              String.valueOf( (int) (this._evalRthm * 1000))).concat("->").concat(String.valueOf( (int) (
                  this.evalRthm * 1000))).concat(" [").concat(String.valueOf(this.nots)).concat(":").
              concat(String.valueOf(this.dlug)).concat("*").concat(String.valueOf(this.metrum)).concat(
                  "/4@").concat(String.valueOf(this.tempo)).concat("] ").concat(this.komentarz);
          return s;
      }
  }
}
