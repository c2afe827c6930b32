import java.util.Random;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

public class MusicGen
    extends   JPanel
   implements   ControlContext,
                ListSelectionListener
{
    /** Control parameter: how much debug info is printed to the console
      *  (printing happens when the value is below 2)
      */
     int _DEBUGINFO              = 2 ;    
    

    /** Pulaina skal generowanych losowo */
    public Vector skale ;

    public class nuta
    {
        public MBT pocz ;
        public MBT dlug ;
        public int velo ;
        public int index ;

        /**
         * Copies the start and length into new MBT objects, so changing the copy does not move the
         * source note.
         */
        public nuta ( nuta src )
        {
            this.pocz  = new MBT ( src.pocz ) ;
            this.dlug  = new MBT ( src.dlug ) ;
            this.velo  = src.velo ;
            this.index = src.index ;
        }

        public nuta ( MBT pocz_, MBT dlug_, int index_, int velo_ )
        {
            this.pocz = new MBT ( pocz_ ) ;
            this.dlug = new MBT ( dlug_ ) ;
            this.velo = velo_ ;
            this.index = index_ ;
        }

        /**
         * A note at position 0 with zero length and velocity. The index starts at -60.
         */
        public nuta ()
        {
            pocz = new MBT ( 0, 0, 0 ) ;
            dlug = new MBT ( 0, 0, 0 ) ;
            velo = 0 ;
            index = -60 ;
        }

        public MBT Koniec ( int metrum )
        {
            return pocz.Dodaj ( dlug, metrum ) ;
        }
    }

    int MAX_DLUG                = 20 ;
    public Random Generator ;
    public int idPokolenCounter = 0 ;

    public class Fraza
        implements  Cloneable
    {
        String      komentarz ;
        int         skala ;
        int         metrum ;
        int         dlug ;
        int         tempo ;

        Vector nuty ;
        int nots ;

        double      evalMelo ;
        double      evalVelo ;
        double      evalInter ;
        double      evalRthm ;

        double      _evalMelo ;
        double      _evalVelo ;
        double      _evalInter ;
        double      _evalRthm ;

        float ranking ;

        int         wiek ;
        int         na_kredyt;

        int         id;
        int         parent_id;
        int         parent_id1;

        int         id_pokolen_parent;
        int         id_pokolen_parent1;

        public String opisXML()
        {
            String res = new String();

            res = "<FRAZA>\n".
                  concat ( "<ID>\n").
                  concat (String.valueOf(id)).
                  concat ("</ID>\n").	
                  concat ( "<REF_ID>\n").
                  concat (idPokolenCounter+"_"+id).
                  concat ("</REF_ID>\n").	
                  concat ( "<ID_RODZICA>\n").
                  concat (String.valueOf(parent_id)).
                  concat ("</ID_RODZICA>\n").			
                  concat ( "<ID_RODZICA1>\n").
                  concat (String.valueOf(parent_id1)).
                  concat ("</ID_RODZICA1>\n").			
                  concat ( "<REF_ID_RODZICA>\n");

            // Parent references are written only after the first generation. Before that the tag
            // stays empty.
            if(idPokolenCounter>0)
		res=res.concat(String.valueOf(id_pokolen_parent)+"_"+String.valueOf(parent_id));
	
            res=res.concat("</REF_ID_RODZICA>\n");
            res=res.concat ( "<REF_ID_RODZICA1>\n");
            if(idPokolenCounter>0)
		res=res.concat(String.valueOf(id_pokolen_parent1)+"_"+String.valueOf(parent_id1));
	
            res=res.concat("</REF_ID_RODZICA1>\n");
		
            res=res.
                 concat ("<KOMENTARZ>\n").
                 concat (komentarz).
                 concat("</KOMENTARZ>\n").
                 concat ( "<SKALA>\n").
                 concat (((Skala)skale.get(skala)).nazwa).
                 concat ( "</SKALA>\n").
                 concat ("<METRUM>\n").
	         concat (String.valueOf(metrum)+"/4").
                 concat ("</METRUM>\n").
                 concat("<DLUGOSC>\n").
                 concat (String.valueOf(dlug)).
                 concat ("</DLUGOSC>\n").
                 concat ( "<TEMPO>\n").
                 concat (String.valueOf(tempo)).
                 concat("</TEMPO>\n").
                 concat("<MID>\n").
                 concat (idPokolenCounter+"_"+String.valueOf(id)).
                 concat(".mid").
		 concat("</MID>\n").
			concat("<EVAL>\n").
				concat("<M>\n").
					concat(String.valueOf((int)(_evalMelo*100))).
					concat("->").
					concat(String.valueOf((int)(evalMelo*1000))).
					concat("</M>\n").
				concat("<V>\n").
					concat(String.valueOf((int)(_evalVelo*10))).
					concat("->").
					concat(String.valueOf((int)(evalVelo*1000))).
					concat("</V>\n").
				concat("<I>\n").
					concat(String.valueOf((int)(_evalInter*100))).
					concat("->").
					concat(String.valueOf((int)(evalInter*1000))).
					concat("</I>\n").
				concat("<R>\n").
					concat(String.valueOf((int)(_evalRthm*1000))).
					concat("->").
					concat(String.valueOf((int)(evalRthm*1000))).
					concat("</R>\n").
			concat("</EVAL>\n").
			concat("<RANKINGI>\n").
				concat(String.valueOf((int)(ranking))).			
			concat("</RANKINGI>\n").
                 	concat ("<WIEK>\n").
			concat(String.valueOf(wiek)).
			concat("</WIEK>\n").
                 	concat ("<POKOLENIA_NA_KREDYT>\n").
				concat(String.valueOf(na_kredyt)).
                 	concat("</POKOLENIA_NA_KREDYT>\n").
                 	concat ("<NUTY>\n");
        		nuta n;
            // Only the first nots notes are written. nuty may hold more.
            for(int i=0;i<nots;i++)
            {
                n=(nuta)nuty.get(i);
                res=res.concat("<NUTA>\n");
                res=res.concat("<INDEKS>\n").concat(String.valueOf(n.index)).concat("</INDEKS>\n");
                res=res.concat("<SZYBKOSC>\n").concat(String.valueOf(n.velo)).concat("</SZYBKOSC>\n");
                res=res.concat("<POCZATEK>\n");
                res=res.concat("<M>\n").concat(String.valueOf(n.pocz.measure)).concat("</M>\n");
                res=res.concat("<B>\n").concat(String.valueOf(n.pocz.beat)).concat("</B>\n");
                res=res.concat("<T>\n").concat(String.valueOf(n.pocz.tick)).concat("</T>\n");
                res=res.concat("</POCZATEK>\n");
                res=res.concat("<DLUGOSC>\n");
                res=res.concat("<M>\n").concat(String.valueOf(n.dlug.measure)).concat("</M>\n");
                res=res.concat("<B>\n").concat(String.valueOf(n.dlug.beat)).concat("</B>\n");
                res=res.concat("<T>\n").concat(String.valueOf(n.dlug.tick)).concat("</T>\n");
                res=res.concat("</DLUGOSC>\n");
                res=res.concat("</NUTA>\n");
            }
            res=res.concat("</NUTY>\n");
            res=res.concat ("</FRAZA>\n");
            return res;
        }

        /**
         * Rescales every note when the meter changes to beat beats per measure. Notes are first
         * normalised to the current metrum, so beat and tick can be read as an in-measure offset.
         * Each stage ends with Validate.
         */
        public void changeMeasure ( int beat )
        {
            // An unchanged meter leaves the notes and tempo as they are.
            if ( beat == metrum )
		return ;
	
	    int i ;
            nuta n ;

            for ( i = 0 ; i < nots ; i++ )
            {
                n = (nuta)nuty.get ( i ) ;
                n.pocz.Normal ( metrum ) ;
                n.dlug.Normal ( metrum ) ;
            }
    
    	    Validate () ;

	    // While the target is at least twice the metrum, each beat is split in two. The metrum
	    // doubles, the tempo halves, and every in-measure tick position (48 per beat) doubles, so
	    // the phrase keeps the same sounding length.
	    while ( beat >= metrum * 2 )
	    {
		metrum *= 2 ;
		tempo /= 2 ;
                for ( i = 0 ; i < nots ; i++ )
                {
                    n = (nuta)nuty.get ( i ) ;
                    n.pocz.Normal ( metrum / 2 ) ;
                    n.dlug.Normal ( metrum / 2 ) ;

                    MBT koniec = new MBT ( n.pocz ).
                                 Dodaj   ( n.dlug, metrum / 2 ) ;

                    MBT np = new MBT ( n.pocz.measure, 0, 0 ) ;
                    MBT nk = new MBT (  koniec.measure, 0, 0 ) ;

                    int np_tick = n.pocz.beat * 48 + n.pocz.tick ;
                    int nk_tick = koniec.beat * 48 + koniec.tick ;
                     
                    np_tick *= 2 ;
                    nk_tick *= 2 ;

                    n.pocz = np.Dodaj ( np_tick, metrum ) ;
                    n.dlug = nk.Dodaj ( nk_tick, metrum ) ;

                    n.dlug = n.dlug.Odejmij ( n.pocz, metrum ) ;

                    n.pocz.Normal ( metrum ) ;
                    n.dlug.Normal ( metrum ) ;
                }
            }
    
    	    Validate () ;
	
	    int beat_ = beat ;
	    // beat is doubled here only to bring it within a factor of two of metrum for the stretch
	    // below. tempo doubles with it. The requested value is kept in beat_.
	    while ( ( beat * 2 ) <= metrum )
	    {
		beat *= 2 ;

		if ( _DEBUGINFO < 2 )
		{
		System.out.println ( "metrum: "+metrum+"; -> nowe metrum: "+beat ) ;
		}

		tempo *= 2 ;
	    }

	    if ( metrum != beat )	// Metrum nie rozni sie o potege dwojki
	    {
            	 
		if ( _DEBUGINFO < 2 )
		{
                System.out.println ( "Id frazy "+id ) ;
		System.out.println ( "Metrum fraza:nowe : "+metrum+":"+beat) ;
		}

		// p1 maps min beats onto max beats with steps of 1 or 2, starting at 0 and ending at max.
		// Every step is 1 until the remaining slots i2 drop to dyf, because dyf / i2 is integer
		// division. For metrum 3 to 4 this gives p1 = 0,1,2,4. The earlier loops leave max below
		// 2*min, so dyf is always smaller than min.
		int max = ( metrum > beat )?metrum:beat ;
		int min = ( metrum > beat )?beat:metrum ;
		int p1[] = new int[min+1] ;
		p1[0] = 0 ;
		int dyf = max - min ;
		for ( int i2 = min, j2 = 1; i2 > 0 ; i2--, j2++ )
		{
		    if ( Generator.nextFloat () <= ( dyf / i2 ) )
		    {
			p1[j2] = p1[j2 - 1] + 2 ;
			dyf-- ;
		    }
		    else
			p1[j2] = p1[j2 - 1] + 1 ;
		}
		
		if ( _DEBUGINFO < 2 )
		{
		System.out.print ( "Punkty prostej: ") ;
		for ( int i2 = 0; i2 < min+1 ; i2++ )
		    System.out.print ( ""+p1[i2]+", " ) ;
		System.out.println ( "" ) ;
		}

		
		if ( metrum < beat ) // Rozdzielamy wezly
		{
		    if ( _DEBUGINFO < 2 )
		    System.out.println ( "Liczba nut " + nots ) ;
 
		    for ( i = 0 ; i < nots; i++ )
		    {
			n = (nuta)nuty.get ( i ) ;

		        if ( _DEBUGINFO < 2 )
		        System.out.println ( "Obliczenia dla nuty " + i ) ;
		        
			/******************************************************
			 * Obliczamy nowe pozycji tickow poczatku i konca nuty
			  *****************************************************/
			MBT koniec = new MBT ( n.pocz ).
			             Dodaj   ( n.dlug, metrum ) ;
			
		        if ( _DEBUGINFO < 2 )
			{
			System.out.println ("@@") ;
		        System.out.println ( "Poczatek przed modyfikacjami M B T " + n.pocz.measure + " " + n.pocz.beat + " " + n.pocz.tick ) ;
		        System.out.println ( "Dlugosc przed modyfikacjami M B T " + n.dlug.measure + " " + n.dlug.beat + " " + n.dlug.tick ) ;
		        System.out.println ( "Koniec przed modyfikacjami M B T " + koniec.measure + " " + koniec.beat + " " + koniec.tick ) ;
			}

                    	MBT np = new MBT ( n.pocz.measure, 0, 0 ) ;
                    	MBT nk = new MBT (  koniec.measure, 0, 0 ) ;

                   	int np_tick = (int)n.pocz.beat * 48 + (int)n.pocz.tick ;
                    	int nk_tick = (int)koniec.beat * 48 + (int)koniec.tick ;
	
		        if ( _DEBUGINFO < 2 )
			{
		        System.out.println ( "tick poczatek "+ np_tick ) ;
		        System.out.println ( "tick koniec "+ nk_tick ) ;
			}


                     	// Each old beat b is stretched to the span p1[b]..p1[b+1], so the new tick
                     	// is p1[b]*48 plus the offset inside the beat times the span width. With
                     	// p1 = 0,1,2,4, beat 2 tick 12 (tick 108) becomes 2*108 + (2 - 2*2)*48 =
                     	// 120, which is beat 2 tick 24. This needs beat + 1 to be at most min, so
                     	// beat must stay below the old metrum.
                     	np_tick = (int)((p1[n.pocz.beat + 1] - p1[n.pocz.beat]) *
                               np_tick + ( p1[n.pocz.beat] - (int)(p1[n.pocz.beat + 1] - p1[n.pocz.beat]) *  (int)n.pocz.beat)*48) ;
                     	nk_tick = (int)((p1[koniec.beat + 1] - p1[koniec.beat]) *
                               nk_tick  + (p1[koniec.beat]-(int)(p1[koniec.beat + 1] - p1[koniec.beat]) *  (int)koniec.beat)*48) ;
                     	n.pocz = np.Dodaj ( np_tick, beat ) ;
	
		        if ( _DEBUGINFO < 2 )
			{
		        System.out.println ( "nowy tick poczatek "+ np_tick ) ;
		        System.out.println ( "tick koniec "+ nk_tick ) ;
		        System.out.println ( "Poczatek M B T " + n.pocz.measure + " " + n.pocz.beat + " " + n.pocz.tick ) ;
			}

                     	n.dlug = nk.Dodaj ( nk_tick, beat ) ;

		        if ( _DEBUGINFO < 2 )
		        System.out.println ( "Koniec M B T " + n.dlug.measure + " " + n.dlug.beat + " " + n.dlug.tick ) ;

                    	n.dlug = n.dlug.Odejmij ( n.pocz, beat ) ;

		        if ( _DEBUGINFO < 2 )
		        System.out.println ( "Dlugosc M B T " + n.dlug.measure + " " + n.dlug.beat + " " + n.dlug.tick ) ;
		    }
		}
		else	// Scalamy wezly
		{		

		    if ( _DEBUGINFO < 2 )
		    System.out.println ( "Liczba nut " + nots ) ;

		    for ( i = 0 ; i < nots; i++ )
		    {
			n = (nuta)nuty.get ( i ) ;

			if ( _DEBUGINFO < 2 )
		        System.out.println ( "Obliczenia dla nuty " + i ) ;


                        /******************************************************
			 * poczatek
			*******************************************************/

			int j2 = 0 ;
			while ( (j2 <= min) && ( n.pocz.beat >= p1[j2] ) )j2++ ;
			j2-- ;

			if ( _DEBUGINFO < 2 )
		        System.out.println ( "PB " + n.pocz.beat ) ;

			/******************************************************/

                     	MBT koniec = new MBT ( n.pocz ).
                                  Dodaj   ( n.dlug, metrum ) ;

                         /******************************************************
			 * koniec
			 *****************************************************/
	
	    		int k2 = 0 ;
			while ( (k2 <= min) && ( koniec.beat >= p1[k2] ) )k2++ ;

			if ( _DEBUGINFO < 2 )
		        System.out.println ( "KB " + koniec.beat ) ;

			k2-- ;
			if ( _DEBUGINFO < 2 )
			{
			System.out.println ("++") ;
		        System.out.println ( "Poczatek przed modyfikacjami M B T " + n.pocz.measure + " " + n.pocz.beat + " " + n.pocz.tick ) ;
		        System.out.println ( "Dlugosc przed modyfikacjami M B T " + n.dlug.measure + " " + n.dlug.beat + " " + n.dlug.tick ) ;
		        System.out.println ( "Koniec przed modyfikacjami M B T " + koniec.measure + " " + koniec.beat + " " + koniec.tick ) ;
		        System.out.println ( "poczatek_pocz_przedzialu "+j2 ) ;
		        System.out.println ( "koniec_pocz_przedzialu "+k2 ) ;
			}

                    	 MBT np = new MBT ( n.pocz.measure, 0, 0 ) ;
                    	 MBT nk = new MBT ( koniec.measure, 0, 0 ) ;
		         if ( _DEBUGINFO < 2 )
			 {
		         System.out.println ( "koniec_measure M B T " + nk.measure + " " + nk.beat + " " + nk.tick ) ;
		         System.out.println ( "poczatek_measure M B T " + np.measure + " " + np.beat + " " + np.tick ) ;
			 }

                   	int np_tick = (int)n.pocz.beat * 48 + (int)n.pocz.tick ;
                   	int nk_tick = (int)koniec.beat * 48 + (int)koniec.tick ;
	
		        if ( _DEBUGINFO < 2 )
			{
		        System.out.println ( "tick poczatek "+ np_tick ) ;
		        System.out.println ( "tick koniec "+ nk_tick ) ;
			}
	

			 // This is the inverse of the split. j2 is the last old position with p1[j2] <= beat,
			 // and the new tick is j2*48 + (old tick - p1[j2]*48) / width. With p1 = 0,1,2,4, old
			 // beat 3 tick 0 (tick 144) gives j2 = 2 and width 2, so 72 + 96 - 48 = 120, which is
			 // beat 2 tick 24.
			 double np_tick_ = 1.0 / (p1[j2 + 1] - p1[j2]) *
                               np_tick + j2 * 48 - (1.0 / (p1[j2 + 1] - p1[j2])) * (p1[j2] * 48);  

			 double nk_tick_ = 1.0 / (p1[k2 + 1] - p1[k2]) *
                               nk_tick  +  k2*48  - (1.0 / (p1[k2 + 1] - p1[k2])) * (p1[k2] * 48);

			if ( _DEBUGINFO < 2 )
			{
			System.out.println ( "nowy tick poczatek "+ np_tick_ ) ;
			System.out.println ( "nowy tick koniec "+ nk_tick_ ) ;
			System.out.println ( "P:K:N_P:N_K "+ np_tick + ":" + nk_tick + ":" + np_tick_ + ":" + nk_tick_ ) ;
			}

                      	 n.pocz = np.Dodaj ((int)np_tick_, beat ) ;

		         if ( _DEBUGINFO < 2 )
			 {
		         System.out.println ( "Poczatek M B T " + n.pocz.measure + " " + n.pocz.beat + " " + n.pocz.tick ) ;
		         System.out.println ( "koniec_measure M B T " + nk.measure + " " + nk.beat + " " + nk.tick ) ;
			 }

                         n.dlug = nk.Dodaj ((int) nk_tick_, beat ) ;
		         
			if ( _DEBUGINFO < 2 )
		         System.out.println ( "Koniec M B T " + n.dlug.measure + " " + n.dlug.beat + " " + n.dlug.tick ) ;

                    	 n.dlug = n.dlug.Odejmij ( n.pocz, beat ) ;
		         if ( _DEBUGINFO < 2 )
		         System.out.println ( "Dlugosc M B T " + n.dlug.measure + " " + n.dlug.beat + " " + n.dlug.tick ) ;
		    }
		} // else
	        // metrum takes the stretched value only in this branch. In the power-of-two case it
	        // stays equal to the doubled beat until the loop below.
	        this.metrum = beat ;
	    }
            Validate () ;

	   beat = beat_ ;
	   // This undoes the doubling of beat. metrum is halved back down to the requested value, and
	   // in-measure ticks are halved with it. Integer division drops an odd tick.
	   while ( metrum > beat )
	   {
		metrum /= 2 ;
		for ( i = 0 ; i < nots; i++ )
		{
                    n = (nuta)nuty.get ( i ) ;

                    MBT koniec = new MBT ( n.pocz ).
                    Dodaj   ( n.dlug, metrum * 2 ) ;

                    MBT np = new MBT ( n.pocz.measure, 0, 0 ) ;
                    MBT nk = new MBT (  koniec.measure, 0, 0 ) ;

                    int np_tick = n.pocz.beat * 48 +
                    n.pocz.tick ;
                    int nk_tick = koniec.beat * 48 +
                    koniec.tick ;

                    np_tick /= 2 ;
                    nk_tick /= 2 ;

                    n.pocz = np.Dodaj ( np_tick, metrum ) ;
                    n.dlug = nk.Dodaj ( nk_tick, metrum ) ;
                    n.dlug =
                    n.dlug.Odejmij ( n.pocz, metrum ) ;
                }
            }
    	    Validate () ;
	}

        public void inicjalizuj_losowo ()
        {
            skala = Generator.nextInt ( skale.size () ) ;

            // There is a 1 in 4 chance of a metrum of 5 to 8 beats; otherwise it is 1 to 4.
            if ( Generator.nextInt ( 4 ) == 0 )
            {
                metrum = Generator.nextInt ( 4 ) + 5 ;
            }
            else
            {
                metrum = Generator.nextInt ( 4 ) + 1 ;
            }
            // Tempo is drawn from 80 to 159.
            tempo = 80 + Generator.nextInt ( 80 ) ;
            // This local dlug is 3 to 22 notes (MAX_DLUG 20). It fits in akord_, which holds 2 *
            // MAX_DLUG entries. The field dlug is set separately, from the measure in which the
            // last note ends.
            int dlug =
            Generator.nextInt ( MAX_DLUG ) + MAX_DLUG / 10 + 1 ;
            Skala s =
            (Skala)(skale.get ( skala )) ;
    
            int oktawy = s.now ;

            nuty = new Vector () ;

            int akord = Generator.nextInt ( oktawy * 2 + 1 ) - oktawy ;

            MBT t1_start = new MBT () ;

    	    /*
             *  Offset pierwszej nuty
             */
            int t1_poczatek0 = Generator.nextInt ( 2 ) + 1 ;

            MBT t1_poczatek = new MBT ( 0, t1_start.beat +
                                        Generator.nextInt ( metrum ) /
            t1_poczatek0, t1_start.tick + Generator.nextInt ( 10 ) ) ;

            int akord_[] = new int[2 * MAX_DLUG] ;

            akord_[dlug - 1] = 0 ;

            // The pitch indices are built as a backward random walk that ends at 0 on the last
            // note. Each step moves by -(oktawy/2) up to oktawy - 1 - oktawy/2. nextInt needs
            // oktawy above 0.
            for ( int h = dlug - 2 ; h >= 0 ; h-- )
            {
                akord_[h] = akord_[h + 1] - ( oktawy / 2 ) + Generator.nextInt ( oktawy ) ;
            }

            MBT offset = new MBT ( 0, 0, 0 ) ;

            for ( int h = 0 ; h < dlug ; h++ )
            {
                MBT def = new MBT () ;
                MBT pocz = (t1_poczatek.Dodaj ( offset, metrum ) ) ;
                t1_poczatek = pocz ;
                // The same offset becomes this note's length and the gap to the next note's start,
                // so each note ends exactly where the next one begins. Each note lasts 0 to metrum
                // beats, divided by 1 or 2, plus 24 to 33 ticks.
                offset = new MBT ( 0, Generator.nextInt ( metrum + 1 ) / t1_poczatek0, Generator.nextInt ( 10 ) + 24 ) ;

                int index__ = akord_[h] ;
                int velo__ = 68 + Generator.nextInt ( 50 ) ;
                nuta n = new nuta ( pocz,
                offset,
                index__,
                velo__ ) ;  
                nuty.add ( n ) ;

                if ( h == dlug - 1 )
                    this.dlug = n.Koniec ( metrum ).measure + 1 ;
            }

     	    /*
             *  Wpisanie dlugosci sekwencji do komentarza
             */

            nots = dlug ;

            // The note count is appended only while allEval runs, and then replaced by the scale
            // name. komentarz must not be null before this call.
            komentarz = komentarz.concat ( String.valueOf ( nots ) ) ;

            allEval () ;

     	    /*
             *  Przywracamy prawdziwy komentarz
             */
    
            komentarz = s.nazwa ;
        }
    }
}
