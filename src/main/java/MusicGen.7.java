import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

public class MusicGen extends JPanel implements ControlContext, ListSelectionListener{

	public Vector skale;

	public class nuta {
		public MBT pocz, dlug;
		public int index, velo;

		/**
		 * Both copies get their own MBT objects, so changing one note's position leaves the source
		 * unchanged.
		 */
		public nuta (nuta a) { pocz = new MBT(a.pocz); dlug = new MBT(a.dlug); velo = a.velo; index = a.index; }

		public nuta (MBT a, MBT b, int i, int v) { pocz = new MBT(a); dlug = new MBT(b); velo = v; index = i; }

		public nuta () { pocz = new MBT(0, 0, 0); dlug = new MBT(0, 0, 0); velo = 0; index = -60; }
		
		/**
		 * End of the note, computed as start plus length.
		 */
		public MBT Koniec (int metrum) { return pocz.Dodaj(dlug, metrum); }	
	}

	public class str2p { int p1, p2; }

	public class Fraza implements Cloneable {
		int skala, metrum, dlug, tempo;
		Vector nuty;
		int nots;

		public void Map2Scale (int scale)
		{
			int oscale = skala;
			float[][] mtx = new float[12][12]; // macierz przejścia

			if(oscale == scale) // takie same
				return;
			skala = scale;
			Skala s1 = (Skala)skale.get(oscale);
			Skala s2 = (Skala)skale.get(scale);
			// skala is already updated here, so a scale with the same number of steps keeps every
			// note index unchanged.
			if(s1.Size() == s2.Size()) // ta sama liczba stopni
				return;

			// Room for 14 steps plus the terminating 0, so neither scale may have more than 14
			// steps.
			char[] c1 = new char[15];
			char[] c2 = new char[15];
			for(int i=0; i<s1.Size(); i++) // zamiana nut na ciąg znaków (odwrócony)
				c1[i] = (char)(48+s1.Step(s1.Size()-i-1));
			for(int i=0; i<s2.Size(); i++)
				c2[i] = (char)(48+s2.Step(s2.Size()-i-1));
			c1[s1.Size()] = 0; // '\0'
			c2[s2.Size()] = 0;
			str2p[] sp = new str2p[15];
			for(int i=0; i<15; i++)
				sp[i] = new str2p();
			int re = stringcompare(c1,s1.Size(),c2,s2.Size(),sp);

			for(int i=0; i<re; i++)
			{
				sp[i].p1 = s1.Tone(c1[sp[i].p1]-48);
				sp[i].p2 = s2.Tone(c2[sp[i].p2]-48);
			}
			for(int i=0; i<12; i++)
				for(int j=0; j<12; j++)
					mtx[i][j] = 0;
			for(int i=0; i<re; i++)
				mtx[sp[i].p1][sp[i].p1] = 1;
			for(int i=0; i<nots; i++)
			{
				nuta n=(nuta)nuty.get(i);
				// Adding 10*Size keeps the remainder non-negative for indices down to -10*Size;
				// e.g. Size 7, index -3 gives 67%7 = 4 as degree and 67/7-10 = -1 as octave.
				int r = (n.index+10*s1.Size())%s1.Size(); // stopień skali, z którego wykonujemy przejście
				// The octave stays the same while the degree is redrawn by ruletka from row r of
				// mtx.
				n.index = ((n.index+10*s1.Size())/s1.Size()-10)*s2.Size() + ruletka(mtx[r],12);
			}
		}
		
		public class CAND // kandydat
		{
			public int type;
			public long start, end; 
			public float eval;
		}
		
		public void Map2Len (int len)
		{
			int dlugold=len; // docelowa długość przed skalowaniem
			
			// podwaja docelową długość, dopóki jest co najmniej 2 razy mniejsza od bieżącej
			while(2*len <= dlug)
				len *= 2;
			// wydłuża całą frazę 2 razy, dopóki jest co najmniej 2 razy krótsza od docelowej
			while(2*dlug <= len)
			{
				// Tempo doubles together with all lengths, and the loop at the end halves both
				// again.
				tempo *= 2;
				dlug *= 2;
				for(int i=0; i<nots; i++)
				{
					nuta a = (nuta)nuty.get(i);
					a.pocz.Mul2(metrum);
					a.dlug.Mul2(metrum);
				}
			}
			
			Skala sc = (Skala)skale.get(skala);
			
			CAND[] cands = new CAND[nots*nots];
			long ncand=0; // liczba kandydatów
			for(int i=0;i<nots*nots; i++) cands[i] = new CAND();
			
			int pocz=dlug; // długość frazy po podwojeniu
			// A measure holds metrum*48 ticks; e.g. metrum 4 and 2 measures give 384 ticks.
			int suma=pocz*metrum*48; // długość frazy w tickach
			// Returns only when no doubling happened, since otherwise dlugold differs from pocz.
			if(pocz == len && pocz == dlugold) return; // fraza ma już docelową długość
			
			int[] st      = new int[suma]; // wysokość dźwięku w każdym ticku frazy
			int[] bligni  = new int[suma]; // odległość od początku nuty lub pauzy
			int[] bligold = new int[suma]; // odległość do końca nuty lub pauzy
			float[] wagi  = new float[dlug+1]; // wagi dla przesunięć o daną liczbę taktów
			
			for(int i=0; i<suma; i++)
			{
				st[i]=0; bligni[i]=0; bligold[i]=0;
			} 
			
			for(int i=0; i<nots; i++)
			{
				nuta a = (nuta)nuty.get(i);
				for(int j=0; j < a.dlug.Tick(metrum); j++)
				{
					st[j+a.pocz.Tick(metrum)] = sc.Actual(a.index);
					bligni[j+a.pocz.Tick(metrum)]  = j;
					bligold[j+a.pocz.Tick(metrum)] = a.dlug.Tick(metrum)-j-1;
				}
				a.pocz.Normal(metrum); // ustalamy wartości MBT
				a.dlug.Normal(metrum);
			}
			for(int i=1; i<nots; i++)
			{
				nuta a = (nuta)nuty.get(i-1);
				nuta b = (nuta)nuty.get(i);
				for(int k = a.Koniec(metrum).Tick(metrum); k < b.pocz.Tick(metrum); k++) // pauza od końca a do początku b
				{
					int offset = b.pocz.Tick(metrum)+k;
					st[k] = 0;
					bligni[k]  = k-a.Koniec(metrum).Tick(metrum);
					bligold[k] = b.pocz.Tick(metrum)-k-1;
				}
			}
			
			// Shifts are indexed by measure, so the phrase must stay under 100 measures.
			int[]   offweight = new int[100]; // najlepsze przesunięcia dla każdej liczby taktów
			float[] offsets   = new float[100]; // oceny tych przesunięć
			
			if(len > pocz) // wydłużanie frazy
			{
				for(int i=0; i<=dlug; i++)
					if(i < len-pocz)
					{ 
						// The weight peaks at 1 for a shift of exactly len-pocz measures; e.g.
						// pocz 4, len 6 gives 0.83, 1, 0.75 for shifts 1, 2, 3.
						wagi[i] = Math.max((float)(pocz+i)/len , (float)(i)/(len-pocz));
					}
					else
					{
						wagi[i] = 1 - (float)(pocz+i-len)/pocz;
					}
			}
			else // skracanie frazy
			{
				for(int i=0; i<=dlug; i++)
					if(i < pocz-len)
					{ 
						// Shortening mirrors this: pocz 6, len 4 gives 0.67, 0.8, 1, 0.5 for
						// shifts 0 to 3.
						wagi[i] =  (float)(len)/(pocz-i);
					}
					else
					{
						wagi[i] = (float)(pocz-i)/len * (pocz-len)/i;
					}
			}
			
			// kandydat o zerowej długości
			cands[(int)ncand].type  = 0;
			cands[(int)ncand].start = 0;
			cands[(int)ncand].end   = 0;
			cands[(int)ncand].eval  = wagi[0];
			ncand++;
			
			// powtórzenia między nutami o tym samym indeksie
			for(int i=0; i<nots; i++)
				for(int j=i+1; j<nots; j++)
				{
					nuta a = (nuta)nuty.get(i);
					nuta b = (nuta)nuty.get(j);
					nuta e = (i>0?(nuta)nuty.get(i-1):(nuta)nuty.get(i)); // nuta przed a
					nuta h = (nuta)nuty.get(j-1); // nuta przed b
					nuta k = (i<nots-1?(nuta)nuty.get(i+1):(nuta)nuty.get(i)); // nuta po a
					nuta l = (j<nots-1?(nuta)nuty.get(j+1):(nuta)nuty.get(j)); // nuta po b
					
					// Only the pair made of the first and the last note is skipped, because
					// neither of them has a neighbour to compare.
					if(a.index == b.index) if(i>0 || j<nots-1)
						{
							for(int m = 0; m <= b.Koniec(metrum).measure; m++)
							{
								offweight[m] = -1;
								offsets[m] = -1;
							}
							for(int m = 0; m < a.dlug.Tick(metrum); m++) // m w obrębie nuty a
								for(int n = b.pocz.measure; n <= b.Koniec(metrum).measure; n++)
								{
									int off1 = m + a.pocz.Tick(metrum); // tick wewnątrz nuty a
									// The same position within measure n; e.g. metrum 4, off1 200
									// and n 2 give 392.
									int off2 = n*metrum*48 + off1%(metrum*48); // ten sam tick w takcie n
									
									if(off2 >= b.pocz.Tick(metrum) && off2 < b.Koniec(metrum).Tick(metrum)) // off2 w obrębie nuty b
									{
										float off_anac, off_kata;
										// The smaller distance divided by the larger, so the score
										// lies in 0..1: both zero gives 1, exactly one zero gives
										// 0.
										if(bligni[off1] > 0 && bligni[off2] > 0)
											off_anac = (float)bligni[off1] / bligni[off2];
										else if(bligni[off1] + bligni[off2] == 0)
											off_anac = 1;
										else
											off_anac = 0;
										if(off_anac > 1)
											off_anac = 1/off_anac;

										if(bligold[off1] > 0 && bligold[off2] > 0) // to samo dla odległości do końca
											off_kata = (float)bligold[off1] / bligold[off2];
										else if(bligold[off1] + bligold[off2] == 0)
											off_kata = 1;
										else
											off_kata = 0;
										if(off_kata > 1)
											off_kata = 1/off_kata;
										
										// Notes use the geometric mean, whereas pauses further on
										// use the plain product.
										float off_total1 = (float)Math.sqrt(off_anac*off_kata);
										
										// Keeps, for each shift in measures, the tick inside a
										// with the best match.
										if(off_total1 > offsets[(off2-off1)/(metrum*48)])
										{
											offsets[(off2-off1)/(metrum*48)] = off_total1;
											offweight[(off2-off1)/(metrum*48)] = m;
										}
									}
								}
							// wagi wg podobieństwa sąsiednich nut
							float nkof1, nkof2;
							
							if(i>0)
								nkof1 = 1-(float)Math.abs(e.index-h.index)/sc.Size();
							else nkof1 = 1;
							
							if(j<nots-1)
								nkof2 = 1-(float)Math.abs(k.index-l.index)/sc.Size();
							else nkof2 = 1;
							
							if(nkof1 < 0) nkof1 = 0;
							if(nkof2 < 0) nkof2 = 0;
							
							// At an edge the missing neighbour takes the other similarity, so the
							// product becomes its square.
							if(i==0) nkof1 = nkof2;
							if(j==nots-1) nkof2 = nkof1;
							
							for(int m=0; m <= b.Koniec(metrum).measure; m++)
							{ // tworzymy kandydatów
								if(offweight[m] >= 0 && offsets[m] > 0)
								{	
									float off_total = offsets[m]*nkof1*nkof2;
									
									cands[(int)ncand].type  = 0;
									cands[(int)ncand].start = a.pocz.Tick(metrum) + offweight[m];
									cands[(int)ncand].end   = cands[(int)ncand].start + metrum*48*m;
									cands[(int)ncand].eval  = off_total * wagi[m];
									ncand++;
								}
							}
						}
				}
			
			// Candidates before this index repeat notes (type 0), and the ones after it repeat
			// pauses (type 1).
			long padded_ncand = ncand;
			
			// powtórzenia pauz między nutami
			for(int i=1; i<nots; i++)
				for(int j=i+1; j<nots; j++)
				{
					nuta c = (nuta)nuty.get(i-1);
					nuta d = (nuta)nuty.get(i);
					nuta e = (nuta)nuty.get(j-1);
					nuta f = (nuta)nuty.get(j);
					nuta g = (i<nots-1?(nuta)nuty.get(i+1):(nuta)nuty.get(i));
					nuta h = (j<nots-1?(nuta)nuty.get(j+1):(nuta)nuty.get(j));
					nuta k = (i>1?(nuta)nuty.get(i-2):(nuta)nuty.get(i));
					// j > i >= 1, so j-2 is never negative.
					nuta l = (nuta)nuty.get(j-2);
					
					for(int m = 0; m <= f.pocz.measure; m++)
					{
						offweight[m] = -1;
						offsets[m] = -1;
					}
					for(int m=c.Koniec(metrum).Tick(metrum); m < d.pocz.Tick(metrum); m++) // m w obrębie pauzy między c i d
						for(int n = e.Koniec(metrum).measure; n <= f.pocz.measure; n++)
						{
							int off1 = m;
							int off2 = n*metrum*48 + off1%(metrum*48);
							
							if(off2 >= e.Koniec(metrum).Tick(metrum) && off2 < f.pocz.Tick(metrum)) // off2 w obrębie pauzy między e i f
							{
								float off_anac, off_kata;
								
								if(bligni[off1] > 0 && bligni[off2] > 0)
									off_anac = (float)bligni[off1] / bligni[off2];
								else if(bligni[off1] + bligni[off2] == 0)
									off_anac = 1;
								else
									off_anac = 0;
								if(off_anac > 1)
									off_anac = 1/off_anac;
									
								if(bligold[off1] > 0 && bligold[off2] > 0)
									off_kata = (float)bligold[off1] / bligold[off2];
								else if(bligold[off1] + bligold[off2] == 0)
									off_kata = 1;
								else
									off_kata = 0;
								if(off_kata > 1)
									off_kata = 1/off_kata;
								
								float off_total1 = off_anac * off_kata;
								if(off_total1 > offsets[(off2-off1)/(metrum*48)])
								{
									offsets[(off2-off1)/(metrum*48)] = off_total1;
									offweight[(off2-off1)/(metrum*48)] = m;
								}
							}
						}
					
					float nkof1, nkof2, nkof3, nkof4, nkof5;
					
					nkof1 = 1-(float)Math.abs(c.index-e.index)/sc.Size();
					
					nkof2 = 1-(float)Math.abs(d.index-f.index)/sc.Size();
					
					// Compares the interval across the first pause with the one across the second.
					nkof3 = 1-(float)Math.abs(d.index+e.index-c.index-f.index)/sc.Size();
					
					if(i>1)
						nkof4 = 1-(float)Math.abs(k.index-l.index)/(2*sc.Size());
					else nkof4 = 1;
					
					if(j<nots-1)
						nkof5 = 1-(float)Math.abs(g.index-h.index)/(2*sc.Size());
					else nkof5 = 1;
					
					if(nkof1 < 0) nkof1 = 0;
					if(nkof2 < 0) nkof2 = 0;
					if(nkof4 < 0) nkof4 = 0;
					if(nkof5 < 0) nkof5 = 0;
					if(nkof3 < 0) nkof3 = 0;
					
					for(int m=0; m <= f.pocz.measure; m++)
					{ // tworzymy kandydatów
						if(offweight[m] >= 0 && offsets[m] > 0)
						{
							float off_total = offsets[m]*nkof1*nkof2*nkof4*nkof5*nkof3;
							
							cands[(int)ncand].type  = 1;
							cands[(int)ncand].start = offweight[m];
							cands[(int)ncand].end   = cands[(int)ncand].start + metrum*48*m;
							cands[(int)ncand].eval  = off_total*wagi[m];
							ncand++;
						}
					}
				}
			
			// evalmax starts from the zero-length candidate, while evalmax0 skips it because the
			// loop starts at 1.
			float evalmax = cands[0].eval;
			float evalmax0 = 0;
			float evalmax1 = 0;
			for(int i=1; i < padded_ncand; i++)
			{
				if(cands[i].eval > evalmax)  evalmax  = cands[i].eval;
				if(cands[i].eval > evalmax0) evalmax0 = cands[i].eval;
			}
			for(int i=(int)padded_ncand; i < (int)ncand; i++)
			{
				if(cands[i].eval > evalmax)  evalmax  = cands[i].eval;
				if(cands[i].eval > evalmax1) evalmax1 = cands[i].eval;
			}
			// odrzuca kandydatów wyraźnie gorszych od najlepszych
			for(int i=0; i<padded_ncand; i++)
			{
				// E.g. a group best of 0.8 drops anything below 0.16; below 1/8 of the overall
				// best is dropped too, cands[0] included.
				if(cands[i].eval * 5 < evalmax0) cands[i].eval = 0;
				if(cands[i].eval * 8 < evalmax) cands[i].eval = 0;
			}
			for(int i=(int)padded_ncand; i<(int)ncand; i++)
			{
				if(cands[i].eval * 5 < evalmax1) cands[i].eval = 0;
				if(cands[i].eval * 8 < evalmax) cands[i].eval = 0;
			}	
			
			float[] causht = new float[(int)ncand];
			for(int i=0; i<(int)ncand; i++)
				causht[i] = cands[i].eval;
			int cnd = ruletka(causht, (int)ncand);		
			
			// start and end differ by whole measures, so this division is exact.
			int a=0, ss=(int)((cands[cnd].end-cands[cnd].start)/(metrum*48)); // liczba taktów powtórzenia
			for(int i=0; i<nots; i++)
			{
				nuta b = (nuta)nuty.get(i);
				if(b.pocz.Tick(metrum) >= cands[cnd].start && b.pocz.Tick(metrum) < cands[cnd].end) a++; // nuty w powtarzanym fragmencie
			}
			
			// When shortening, the fragment is removed: a notes are dropped and later notes move
			// back by ss measures.
			if(len < pocz)
			{
				a *= -1;
				ss *= -1;
			}

			// nowa tablica nut po dodaniu lub usunięciu fragmentu
			nuta[] p2=new nuta[nots+a];
			
			for(int i=0; i<nots; i++)
			{	
				nuta b=(nuta)nuty.get(i);
				if(b.pocz.Tick(metrum) < cands[cnd].start)
				{
					p2[i] = b;
					if(b.Koniec(metrum).Tick(metrum) >= cands[cnd].start && a<0)
					{
						nuta c = (nuta)nuty.get(i-a);
						p2[i].dlug = c.Koniec(metrum).Odejmij(b.pocz, metrum);//trzeba dluzsza
						p2[i].dlug.measure += ss;
					}
				}
				else if(b.pocz.Tick(metrum) < cands[cnd].end)
				{
					if(a>0)
					{
						p2[i] = new nuta(b);
						p2[i+a] = new nuta(b);
						p2[i+a].pocz.measure += ss;
							if(b.Koniec(metrum).Tick(metrum) >= cands[cnd].end)
						{
							nuta c = (nuta)nuty.get(i-a);
							p2[i].dlug = c.Koniec(metrum);//trzeba dluzsza
							p2[i].dlug.measure += ss;
							p2[i].dlug = p2[i].dlug.Odejmij(p2[i].pocz, metrum);
						}
					}				
				}
				else
				{
					// The same object is moved rather than copied, and only notes inside the
					// fragment get duplicated.
					p2[i+a] = b;
					p2[i+a].pocz.measure += ss;
				}
			}
			
			nuty=new Vector();
			for(int i=0; i<nots+a; i++)
			{
				nuty.add(p2[i]);
			}
			nots += a;
			dlug += ss;
			
			int dlugnew = dlug;
			float[] lin; 
			if(len > dlugnew) lin=new float[len];
			else              lin=new float[dlugnew];
			
			// Only the first dlugnew entries are 1 and the rest stay 0, so ruletka picks only from
			// those.
			for(int i=0; i<dlugnew; i++) lin[i]=1;
		 			
			if(dlugnew > len) // skracanie
			{
				int dver = dlugnew-len;
				
				int pos = ruletka(lin, 2*len-dlugnew+1);
				
				MBT beg, end, length;
				for(int i=0; i<nots; i++)
				{
					nuta n=(nuta)nuty.get(i);
					beg=n.pocz;
					end=n.Koniec(metrum); 
					
					beg.Skroc(pos, dver*2, metrum);
					end.Skroc(pos, dver*2, metrum);
					
					n.pocz=beg;
					length=end.Odejmij(beg, metrum);
					n.dlug=length;
				}
				dlug=len;
			}
			
			if(dlugnew < len) // wydłużanie
			{
				int dver = len-dlugnew;
				int pos = ruletka(lin, 2*dlugnew-len+1);
				
				MBT beg, end, length;

				for(int i=0; i<nots; i++)
				{
					nuta n=(nuta)nuty.get(i);
					beg=n.pocz;
					end=n.Koniec(metrum);
					beg.Wydluz(pos, dver, metrum);
					end.Wydluz(pos, dver, metrum);
					n.pocz=beg;
					length=end.Odejmij(beg, metrum);
					n.dlug=length;
				}
				dlug=len;
			}

			// pocz is reused here for the target length before any doubling.
			pocz = dlugold;
			
			// cofa wcześniejsze podwojenia
			while(2*pocz <= dlug)
			{
				dlug /= 2;
				tempo /= 2;
				for(int i=0; i<nots; i++)
				{
					nuta n = (nuta)nuty.get(i);
					n.pocz.Div2(metrum);
					n.dlug.Div2(metrum);
				}
			}
		}
	}
}
