import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Random;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ListSelectionListener;

public class MusicGen extends JPanel
                             implements ControlContext,
                                        ListSelectionListener
{
    /**
     * A criterion counts as better only when it exceeds the other by more than 5%.
     */
    double prefThresh = 1.05;
    /**
     * All debug prints test _DEBUGINFO < 1, so 2 keeps them silent.
     */
    int _DEBUGINFO = 2;


    private JList list;
    private DefaultListModel listModel;

    private JButton zagrajButton;
    private JButton startButton;
    private JButton stopButton;
    private JButton zycieButton;
    private JButton ustawOceneButton;
    private JButton ustawPoczatkowaOceneButton;

    private JSlider ocenaSlider;
    public Vector frazy;
    public Vector skale;


    int POPSIZE=10; // wielkość populacji
    double PXOVER=0.25; // udział populacji przeznaczony do krzyżowania
    public Random Generator; // generator liczb losowych
    public float Slaby_rank; // ranking, od którego zaczyna się usuwanie nadmiarowych fraz
    /**
     * Both sentinels are compared with == against float ranks, so they must be stored exactly as
     * given.
     */
    public float Usun_rank=65535; // ranking użytkownika oznaczający frazę do usunięcia
    public float Brak = -2; // brak oceny użytkownika
    public int idFrazCounter = 0;
    public int idPokolenCounter = 0;
    public File LogFile, LogDir;

    public class nuta 
    {
      public MBT pocz;
      public MBT dlug; // długość
      public int velo;
      public int index;

      public nuta(nuta o) 
      {
         pocz = new MBT(o.pocz);
         dlug = new MBT(o.dlug);
         velo = o.velo;
         index = o.index;
      }
      
      public nuta(MBT p, MBT d, int i, int v) 
      {
         pocz = new MBT(p);
         dlug = new MBT(d);
         velo = v;
         index = i;
      }
      
      public nuta() 
      {
         pocz = new MBT(0,0,0);
         dlug = new MBT(0,0,0);
         velo = 0;
         index = -60;
      }
      
      public MBT Koniec(int tempo)
      {
        return pocz.Dodaj(dlug,tempo);
      }
    }




    public class Fraza implements Cloneable
    {
      String komentarz;
      
      int skala;
      int metrum;
      int dlug;
      int tempo;
      Vector nuty;
      int nots;
      
      // wartości funkcji oceny
      double evalMelo; // dft
      double evalVelo;
      double evalInter;
      double evalRthm;    // dct
      // surowe wartości, z których liczone są oceny
      double _evalMelo;
      double _evalVelo;
      double _evalInter;
      double _evalRthm;
      // wartości odniesienia i składniki dodawane we wzorach ocen

      double _bestMelo = 4.0;
      double _bestVelo = 15.0;
      double _bestInter = 2.0;
      double _bestRthm = 0.5;
      double _addMelo = 1.0;
      double _addVelo = 25.0;
      double _addRthm = 0.5;

      double[] tabeval= {
        0, // 0
        0.1, // 1
        0.15, // 2
        0.25, // 3
        0.3, // 4
        0.2, // 5
        1.2, // 6
        0.2, // 7
        0.7, // 8
        0.7, // 9
        0.6, // 10
        0.6}; // 11


    void RhythmDCTEval()
    {
    	int i, j;
    	int ok;
    	long pt, ct, len, last, limit;
    	double[] dct;
    	int[] line;
    	double[] avg, power;
    	double power_avg;
    	Skala sk;
    	
    	
    	
      if(_DEBUGINFO < 1) System.out.println("Calculating RhythmDCTEval for "+komentarz);
      
      // The phrase is laid out on a grid of 48 ticks per beat, so metrum 4 and dlug 2 give 384
      // slots.
      len = 48*metrum*dlug;

      // An empty grid scores as if the raw value were 0: 0.5/(0.5+0.5) = 0.5. Returning here also
      // avoids zero-length arrays and the divisions by len below.
      if(len == 0) {
        evalRthm = _addRthm/(_bestRthm+_addRthm);
        return;
      }

      line = new int[(int)len];
      sk = (Skala)(skale.get(skala));

      for(j=0; j<len; j++) line[j] = 0;

      for(i=0; i<nots; i++)
      {

          nuta nuta_a;

          nuta_a = (nuta)nuty.get(i);


    		// Duration and start are converted to grid slots the same way; with metrum 4, measure
    		// 1, beat 2, tick 12 gives 12 + 48*(2+4) = 300. pt + ct must not exceed len, or line
    		// is indexed past its end.
    		ct = (nuta_a).dlug.tick + 48*((nuta_a).dlug.beat+metrum*(nuta_a).dlug.measure);
    		pt = (nuta_a).pocz.tick + 48*((nuta_a).pocz.beat+metrum*(nuta_a).pocz.measure);


    		for( j = 0; j < ct; j++ ) {
    			// Later notes overwrite earlier ones where they overlap.
    			line[(int)(pt+j)] = i;   // wartością jest indeks nuty w szeregu
    		}
    			
      }
    	    

      
   
      power_avg = 0;

    	// skracanie linii, dopóki dzieli się na identyczne odcinki
    	for(limit = len; dzielnik(len,limit) > 1; )
    	{

    	  last = dzielnik(len, limit);

    	  ok = 1;
    	  for(j=0; ((j<len/last) && ok > 0); j++) 
    	  {
    		  if(ident(line, j*last, last) == 0) ok = 0;
    	  }
    		
    	  // A shortening is accepted only if the new len stays a multiple of dlug, so the
    	  // per-measure split into len/dlug slots below remains exact.
    	  if(ok>0 && (len/last)%dlug==0) 
    	  {
    		  for(j=0; ((j<len/last) && ok >0); j++) 
    			  line[j] = wart(line, j*last, last);
    		  len /= last;


    	  }
    	  else 
    	  {
    		  // On rejection, limit drops below the rejected value, so the next dzielnik call gets
    		  // a smaller limit. The loop ends once dzielnik returns 1 or less.
    		  limit = last - 1;

    		}

    	}
      
      
      zeros(line, 0, len); // zerowanie linii

      // inicjalizacja tablic do celów DCT
      dct= new double[(int)len];
      avg = new double[(int)len];
      power = new double[(int)len];

      last = 200;
      for(i=0; i<dlug; i++)
      {
        // Each of the dlug sections is passed separately, and the frequency cap is shared evenly
        // between them: 200 over 2 sections gives 100 each.
        CalculateDCT(line, dct, i, len/dlug,
                      last/dlug); // ostatni = maksymalna częstotliwość
      }
      

    	//akumulacja amplitudy dct
    	for(i=0; i < len/dlug; i ++){
    		avg[i] = 0;
    		power[i] = 0;

    		for(j=0; j<dlug; j++){
    			avg[i] += dct[(int)(j*len/dlug+i)];
    	}


    		for(j=0; j<dlug; j++){
    			power[i] += dct[(int)(j*len/dlug+i)]*dct[(int)(j*len/dlug+i)];
    		}


    	// These steps give the population standard deviation of coefficient i across sections:
    	// values 1 and 3 with dlug 2 give sqrt((2*10 - 16)/4) = 1.
    	power[i] *= dlug;
    	power[i] -= avg[i]*avg[i];
    	power[i] /= (dlug*dlug);
    	power[i] = Math.sqrt(power[i]);

    	// avg is reused here as the mean absolute value of coefficient i across sections.
    	avg[i] = 0;
    		for(j=0; j<dlug; j++){
    			avg[i] += (dct[(int)(j*len/dlug+i)] > 0 ? dct[(int)(j*len/dlug+i)] : -dct[(int)(j*len/dlug+i)]);
    		}

    	avg[i] /= dlug;
    	}

    	// pt is reused as the normaliser; pt/dlug is integer division, so len 384 and dlug 2 give
    	// 200/2 = 100.
    	pt = Math.min(len, 200);

    	//ocena
    	power_avg = 0;
      // Index 0 is skipped and higher coefficients are damped by 1/i.
      for(i = 1; i < len/dlug; i ++){
      		power_avg += (avg[i] + power[i])/i;
      }

      _evalRthm = power_avg/(pt/dlug);
     
      // The score is 1 only when the raw value equals _bestRthm and is folded to stay at or below
      // 1. Raw 0.25 gives 1.0/0.75, folded to 0.75; raw 1.5 gives 1.0/2.0 = 0.5.
      evalRthm = (_bestRthm+_addRthm)/(double)(_evalRthm + _addRthm);
    
      if (evalRthm > 1)
    	  evalRthm = 1/evalRthm;

    	if(_DEBUGINFO < 1) System.out.println(komentarz+" - RhythmEval: "+
          1000.0*_evalRthm+" -> "+1000.0*evalRthm);


  }


    
    void MelodyDFTEval()
    {
      int i, j;
      int ok;
      long pt, ct, len, last, limit;
      double[] re, im;
      int[] line;
      double avg;
      Skala sk;
      
      
    if(_DEBUGINFO < 1) System.out.println("Calculating MelodyDFTEval...");

                                       
      len = 48*metrum*dlug;

      if(len == 0) {
        evalMelo = _addMelo/(_bestMelo+_addMelo);
        return;
      }

      line = new int[(int)len];
      sk = (Skala)(skale.get(skala));
      

      // wypełnianie tablicy wysokościami nut
      for(j=0; j<len; j++) line[j] = 0;

      for(i=0; i<nots; i++)
      {

          nuta nuta_a;
          int wys;

          nuta_a = (nuta)nuty.get(i);

    		ct = (nuta_a).dlug.tick + 48*((nuta_a).dlug.beat+metrum*(nuta_a).dlug.measure);
    		pt = (nuta_a).pocz.tick + 48*((nuta_a).pocz.beat+metrum*(nuta_a).pocz.measure);
    		wys = sk.Actual(nuta_a.index);
                
    		for( j = 0; j < ct; j++ ) {
    			line[(int)(pt+j)] = wys;
    		}
    			
      }
    	    

    	// skracanie linii, dopóki dzieli się na identyczne odcinki
    	for(limit = len; dzielnik(len,limit) > 1; )
      {

    	  last = dzielnik(len, limit);

    	  ok = 1;

    	  for(i=0; ((i<len/last) && ok > 0); i++) 
    	  {
    		  if(ident(line, i*last, last) == 0) ok = 0;
    	  }
    	

    	  if(ok>0) 
    	  {

    		  for(i=0; ((i<len/last) && ok >0); i++) line[i] = wart(line, i*last, last);

    		  len /= last;

    	  }
    	  else 
    	  {
    		  limit = last - 1;

    	  }

    	}


      
      zeros(line, 0, len); // zerowanie linii

      // inicjalizacja tablic do celów DFT
      re = new double[(int)len];
      im = new double[(int)len];


    	CalculateDFT(line, re, im, len, 150);
      
    	//ocena
    	avg = 0;

    	for(i = 1; i < len; i ++)
      {
    		avg += Math.sqrt( (re[i]*re[i]) + (im[i]*im[i])) / i;
    		
      }
    	
      // The raw melody value is the 1/i-weighted spectrum per slot, scaled by tempo/60.
      _evalMelo = (double)(avg)/len*(double)(tempo)/60.0;

    	evalMelo = (_bestMelo+_addMelo)/(double)(_evalMelo + _addMelo);
    
      if (evalMelo > 1)
    	  evalMelo = 1/evalMelo;


          }


    
    void VelocityDFTEval()
    {
      long i, j;
      int ok;
      long pt, ct, len, last, limit;
      double[] re, im;
      int[] line;
      double avg, peak;
      
                                       
      len = 48*metrum*dlug;

      if(_DEBUGINFO < 1) System.out.println("Calculating VelocityDFTEval for "+komentarz);
      
      if(len == 0) {
        evalVelo = _addVelo/(_bestVelo+_addVelo);
        return;
      }

      line = new int[(int)len];

      // tablica wartości dynamiki
      for(i=0; i<len; i++)
        line[(int)i] = 0;

      for(i=0; i<nots; i++)
      {

          nuta nuta_a;

          nuta_a = (nuta)nuty.get((int)i);


    		ct = (nuta_a).dlug.tick + 48*((nuta_a).dlug.beat+metrum*(nuta_a).dlug.measure);
    		pt = (nuta_a).pocz.tick + 48*((nuta_a).pocz.beat+metrum*(nuta_a).pocz.measure);
    		
                
    		for( j = 0; j < ct; j++ ) {
    			line[(int)(pt+j)] = nuta_a.velo;
    		}
    			
      }

    	// skracanie linii, dopóki dzieli się na identyczne odcinki
    	for(limit = len; dzielnik(len,limit) > 1; )
    	{

    	  last = dzielnik(len, limit);

    	  ok = 1;
    	  for(i=0; ((i<len/last) && ok > 0); i++) 
    	  {
    		  if(ident(line, i*last, last) == 0) ok = 0;
    	  }
    		

    	  if(ok>0) 
    	  {

    		  for(i=0; ((i<len/last) && ok >0); i++) line[(int)i] = wart(line, i*last, last);

    		  len /= last;

    	  }
    	  else 
    	  {
    		  limit = last - 1;

    	  }
    	}


      zeros(line, 0, len);

      // inicjalizacja tablic do celów DFT
      re = new double[(int)len];
      im = new double[(int)len];

      CalculateDFT(line, re, im, len, 150);

    	//ocena
    	avg = 0;
    	peak = 0;
    	for(i = 1; i < len; i ++)
    	{
    		avg += Math.sqrt( (re[(int)i]*re[(int)i]) + (im[(int)i]*im[(int)i])) / i;
    		peak =  Math.sqrt( ((re[(int)i]*re[(int)i]) + (im[(int)i]*im[(int)i]))/len) > peak ?
    				Math.sqrt( ((re[(int)i]*re[(int)i]) + (im[(int)i]*im[(int)i]))/len) : peak;
    	}
    	// średnia ważona widma plus składnik szczytowy
   	_evalVelo = (double)(avg)/len + (double)(peak)/4.0;

	evalVelo = (_bestVelo+_addVelo)/(double)(_evalVelo + _addVelo);

        if (evalVelo > 1)
    	  evalVelo = 1/evalVelo;

          }

    double intereval(int k) // ocena interwału
    {
      // (k+180)%12 maps the interval into 0..11 only for k >= -180; below that Java's % is
      // negative and tabeval is indexed out of range. For k = -7: (173)%12 = 5 and |5-6| = 1.
      // (|k|-1)/12 is integer division, adding 1 from 13 semitones and 0 for k = 0.
      return ( 0.8*Math.log(1+2+Math.abs(k)) + Math.log(8-Math.abs((k+180)%12-6)) + tabeval[(k+180)%12] +
          (Math.abs(k)-1)/12 );

    }

    void IntervalEval()
    {
          nuta nuta_a, nuta_b;
          double avg, ival, fmin, imax;
          int i;
          Skala sk;
          
          
          
          sk = (Skala)skale.get(skala);
          
    	avg = 0;
    	fmin = 0;
        for(i=1; i<nots; i++) {

            nuta_a = (nuta)nuty.get(i-1);

              nuta_b = (nuta)nuty.get(i);
    	  ival = intereval(sk.Actual(nuta_a.index) - sk.Actual(nuta_b.index));
    	  // waga interwału zależna od długości obu nut i przerwy między nimi
              double a_a,a_b,a_d;
              a_a=(nuta_a).dlug.Clock(metrum,tempo);
              a_b=(nuta_b).dlug.Clock(metrum,tempo);
              // a_d is the gap between the end of note a and the start of note b.
              a_d=(nuta_b).pocz.Clock(metrum,tempo) - (nuta_a).Koniec(metrum).Clock(metrum,tempo);
         	  // Equal lengths with no gap give min(2/2, 1/1) = 1, the full weight.
         	  imax  = Math.min((a_a+a_b)/(a_a+a_b+a_d),(a_a+a_d)/(a_b+a_d));
    	  avg += ival * imax;
    	  fmin += imax;
        }

    	// With fewer than two notes, avg and fmin stay 0 and the quotient is NaN.
    	_evalInter = avg/fmin;
    	evalInter = (_bestInter+1)/(double)(_evalInter + 1);

        if (evalInter > 1)
    	  evalInter = 1/evalInter;

    }
    }



    //---------------------------------------------------------------------
    // ogólna procedura inicjalizacyjna
    public void Inicjuj_srodowisko() {

      // Only the phrase counter is reset; idPokolenCounter keeps counting.
      if (frazy != null) frazy.removeAllElements();
      idFrazCounter = 0;
    }


    public void LogXML() 
    {
        try 
        {
            // The log is opened in append mode, so each call adds one more <POKOLENIE> block to
            // the same file.
            BufferedWriter wyjscie = new BufferedWriter(new FileWriter(LogFile.getAbsolutePath(), true));
            Fraza frazka;
            wyjscie.write("<POKOLENIE>\n");
            
            wyjscie.write("<ID>\n");
            wyjscie.write(String.valueOf(idPokolenCounter));
            wyjscie.write("</ID>\n");
            
            for (int idx = 0; idx < frazy.size(); idx++) 
            {
                frazka = (Fraza) frazy.get(idx);
                wyjscie.write(frazka.opisXML());                
                // MIDI files are named generation_id.mid, so idPokolenCounter must change between
                // calls to keep files apart.
                zapisz_fraze_midi(new File(this.LogDir.getAbsolutePath() + "/" + String.valueOf(idPokolenCounter) + "_" + String.valueOf(frazka.id) + ".mid"), idx);
            }
     
            wyjscie.write("</POKOLENIE>\n");
            wyjscie.close();
        } 
        catch (Exception e)
        {
            System.out.println("!!!"+e.getClass()+ " with message: "+e.getMessage());                                    
        }
    }
    
    //---------------------------------------------------------------------
    // procedura ewolucyjna
    // Jeden krok - jedno pokolenie
    public void Ewolucja(int noe) 
    {

        Fraza frazka, new_frazka;
        int _worst, parent_1, parent_2, partner, n_deletions;
        int nofrazy;
        double[] udzial;
        double range;

        // Controls stay disabled for the whole run and are re-enabled only after the last
        // generation.
        zagrajButton.setEnabled(false);
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        ocenaSlider.setEnabled(false);
        zycieButton.setEnabled(false);
        ustawOceneButton.setEnabled(false);
        ustawPoczatkowaOceneButton.setEnabled(false);

        // sekwencyjne generowanie populacji
        for (int silnik=0; silnik<noe; silnik++) 
        {
            idPokolenCounter++;
            System.out.println("### Pokolenie " + silnik);
            
          // liczenie fraz oznaczonych przez użytkownika do usunięcia
          n_deletions = 0;

          nofrazy = frazy.size();

          if(_DEBUGINFO<1) System.out.println("nof:"+nofrazy);

          for(int i=nofrazy-1; i>=0; i--)
              if(((Fraza)frazy.get(i)).ranking_uzytkownika == Usun_rank)
                  n_deletions++;

          if(_DEBUGINFO<1) System.out.println("todel:"+n_deletions+" nof:"+nofrazy);

          // usuwanie fraz oznaczonych do usunięcia
          for(int i=nofrazy-1; i>=0; i--)
              if(((Fraza)frazy.get(i)).ranking_uzytkownika == Usun_rank)
              {
                frazy.removeElementAt(i);
                  if(_DEBUGINFO<1) {System.out.print("usuwanie ");
  		System.out.println(i);}
              }

          // sortowanie
          Sort();

          // przygotowanie wektora do stochastycznego próbkowania według
          // rankingów
          nofrazy = frazy.size();
          udzial = new double[nofrazy];
          // Roulette weights are cumulative inverse ranks, taken from the user's rank if set, else
          // the computed one; lower ranks get bigger shares. Ranks 1, 2, 4 give 1, 1.5, 1.75.
          // frazy must not be empty here.
          if(((Fraza)frazy.get(0)).ranking_uzytkownika==Brak)
            udzial[0] = 1/((Fraza)frazy.get(0)).ranking;
          else udzial[0] = 1/((Fraza)frazy.get(0)).ranking_uzytkownika;
          ((Fraza)frazy.get(0)).wiek++;
          for(int i=1; i<nofrazy; i++) {

            if(((Fraza)frazy.get(i)).ranking_uzytkownika==Brak)
              udzial[i] = udzial[i-1]+1/((Fraza)frazy.get(i)).ranking;
            else udzial[i] = udzial[i-1]+1/((Fraza)frazy.get(i)).ranking_uzytkownika;
            
            if (((Fraza)frazy.get(i)).na_kredyt > 0) ((Fraza)frazy.get(i)).na_kredyt--;
            ((Fraza)frazy.get(i)).wiek++;


          }

          // wybór rodziców metodą ruletki i tworzenie potomków
          partner = (int)(POPSIZE*PXOVER+Generator.nextDouble());

          if(partner<2) {
            if((double)(PXOVER) > 0.0) partner = 2;
          }
          if(partner > 0) partner = Generator.nextInt(partner);
          else partner = 0;
          // The offspring count never exceeds the current population size.
          if(partner > nofrazy) partner = nofrazy;

          for(int new_creatures=0; new_creatures<partner; new_creatures++)
          {
              int i;

              range = Generator.nextDouble()*udzial[nofrazy-1];
              // This picks the first index whose cumulative weight reaches range.
              for(i=0; i<nofrazy && range>udzial[i]; i++) {}

              parent_1 = i;

              // drugi rodzic musi być różny od pierwszego
              for(parent_2 = parent_1; parent_1==parent_2 && nofrazy>1; parent_2 = i)
              {
                range = Generator.nextDouble()*udzial[nofrazy-1];
                for(i=0; i<nofrazy && range>udzial[i]; i++) {}
              }

              new_frazka = new Fraza();

              new_frazka.newXover((Fraza)frazy.get(parent_1), 
                      (Fraza)frazy.get(parent_2));

              frazy.add(new_frazka);

              System.out.println("##");
            
            // walidacja
            new_frazka.Validate();

            idFrazCounter++;

          }

      // usuwanie nadmiarowych fraz, począwszy od najgorszego rankingu
      nofrazy = frazy.size();
      // Removal aims at POPSIZE plus the number of user deletions this generation.
      partner = nofrazy - this.POPSIZE - n_deletions;

      _worst = (int)Slaby_rank;

     // The scan runs from the end, removing only phrases whose rank equals _worst exactly and
     // whose na_kredyt is 0. Past index 0 it wraps to the last phrase and lowers _worst by one,
     // and it stops once enough are removed or _worst goes below 0.
     for(int i=nofrazy-1; ((partner>0) && (_worst>=0)); i--) {

       if(i<0)
       {
         i = frazy.size() - 1;
         _worst--;

       }

       frazka = (Fraza)frazy.get(i);


       if(frazka.ranking_uzytkownika==Brak)
       {
         if(frazka.ranking==_worst)
        {
                if (frazka.na_kredyt == 0)
         {
                partner--;
             frazy.removeElementAt(i);

         if(_DEBUGINFO<1) {System.out.print("usuwanie ");
             System.out.println(i);}
                }
         }

       }
       else
       {
         if(frazka.ranking_uzytkownika==_worst)
        {
                if (frazka.na_kredyt == 0)
                {
                partner--;
                 frazy.removeElementAt(i);

         if(_DEBUGINFO<1) {System.out.print("usuwanie ");
             System.out.println(i);}
                }
        }
           }
         }

      nofrazy = frazy.size();

      // mutacja wszystkich fraz
      for(int i = 0; i < nofrazy; i++)
                {
                    frazka = (Fraza)frazy.get(i);

                    frazka.Mut();
                    frazy.set(i,frazka);
            }


            // UPDATING LISTMODEL and LIST

            listModel = new DefaultListModel();
            for (int i = 0; i < frazy.size(); i++) 
            {
                frazka = (Fraza) frazy.get(i);
                listModel.addElement(frazka.komentarz);
            }

            // A new model replaces the old one each generation, so the list always mirrors frazy
            // after mutation.
            list.setModel(listModel);
                
            //Wypisz zawartosc frazy do XML
            LogXML();    
            
        }
        
        Sort();
        
        // UPDATING LISTMODEL and LIST

        listModel = new DefaultListModel();
        for (int i = 0; i < frazy.size(); i++) 
        {
            frazka = (Fraza) frazy.get(i);
            listModel.addElement(frazka.komentarz);
        }

        list.setModel(listModel);
        
        zagrajButton.setEnabled(true);
        startButton.setEnabled(true);
        stopButton.setEnabled(true);
        ocenaSlider.setEnabled(true);
        zycieButton.setEnabled(true);
        ustawOceneButton.setEnabled(true);
        ustawPoczatkowaOceneButton.setEnabled(true);

    }

    /**
     * Returns 1 when x is better by the margin on some criterion and never worse by it. Returns -1
     * when x is only ever worse by it, and 0 when both or neither hold. With prefThresh 1.05, 1.1
     * against 1.0 counts as better.
     */
    public int reldom(Fraza x, Fraza y) {
    // czy x dominuje y
    int _x = 1, _y = 0;
    if (x.evalVelo > prefThresh * y.evalVelo) _y = 1;
    if (prefThresh * x.evalVelo < y.evalVelo) _x = 0;
    if (x.evalMelo > prefThresh * y.evalMelo) _y = 1;
    if (prefThresh * x.evalMelo < y.evalMelo) _x = 0;
    if (x.evalRthm > prefThresh * y.evalRthm) _y = 1;
    if (prefThresh * x.evalRthm < y.evalRthm) _x = 0;
    if (x.evalInter > prefThresh * y.evalInter) _y = 1;
    if (prefThresh * x.evalInter < y.evalInter) _x = 0;
    return (_x+_y-1);
}


}
