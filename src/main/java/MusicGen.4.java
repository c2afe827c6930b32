import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

public class MusicGen extends JPanel implements ControlContext, ListSelectionListener {
	
	int _DEBUGINFO=2;
	
	
	
	public Vector skale;              // skale
	

	
	
	
	
	// nuta
	public class nuta{
		public MBT pocz;
		public MBT dlug;
		public int velo;
		public int index;
		
		public nuta(nuta inna){
			pocz = new MBT(inna.pocz);
			dlug = new MBT(inna.dlug);
			velo = inna.velo;
			index = inna.index;
		}
		
		public nuta(MBT start, MBT dlugosc, int idx, int velocity){
			pocz = new MBT(start);
			dlug = new MBT(dlugosc);
			velo = velocity;
			index = idx;
		}
		
		public nuta(){
			pocz = new MBT(0,0,0);
			dlug = new MBT(0,0,0);
			velo = 0;
			index = -60;
		}
		
		/**
		 * The end is the start plus the length, added by MBT with the given PPQ.
		 */
		public MBT Koniec(int PPQ){
			return(pocz.Dodaj(dlug, PPQ));
		}
		
	}	
	
	// constant ---------------------------------------
	public float Brak=-2.f;
	
	
	
	// fraza
	//
	public class Fraza implements Cloneable{
		String komentarz; 						// komentarz
		int skala;                              // indeks skali w skale
		int metrum;
		int dlug;
		int tempo;
		Vector nuty;                                     // nuty z pliku 
		int nots;
		float ranking;
		float ranking_uzytkownika;             // jesli ktos wystawi ocene
		int wiek;
		int na_kredyt;
		int id; 
		
		int parent_id;
		int parent_id1;
		int id_pokolen_parent;
		int id_pokolen_parent1;
		
		/**
		 * Reads a phrase file: a comment line, a header line, a note-count line, then one block
		 * per note.
		 */
		Fraza(File plc){                 // wczytuje fraze z pliku
			
			// Brak marks that no user rating has been given yet.
			this.ranking_uzytkownika = Brak;
			int i=0;
			int j=0;
			int k=0;
			
			// With _DEBUGINFO at its default of 2, none of these trace prints run.
			if ( _DEBUGINFO < 1 ) System.out.print("#Phrase ");
			
			try {
	            BufferedReader in = new BufferedReader( new FileReader(plc));
				
	            
	            komentarz = in.readLine();
	            
	            if ( _DEBUGINFO < 1 ) System.out.println(komentarz);

	            // Appending a space gives the last number a terminating blank, so each token loop
	            // stops inside the string instead of running past its end.
	            String lin = in.readLine().concat(" ");
	            i=0;j=0;
				// Each field is read by skipping spaces or tabs, then taking characters up to the
				// next blank. For example, "  3\t4 8 120" gives skala 3, metrum 4, dlug 8, tempo
				// 120.
				while(lin.charAt(i)==' ' || lin.charAt(i)=='\t'){i++;}
				while(lin.charAt(i+j)!=' ' && lin.charAt(i+j)!='\t'){j++;}
				skala = Integer.valueOf(lin.substring(i, i+j));
				// k holds the offset just past the previous token, so the next scan starts there.
				k=i+j;
				i=0;j=0;
				while(lin.charAt(i+k)==' ' || lin.charAt(i+k)=='\t'){i++;}
				while(lin.charAt(i+k+j)!=' ' && lin.charAt(i+k+j)!='\t'){j++;}
				metrum = Integer.valueOf(lin.substring(i+k, i+j+k));
				k=i+j+k;
				i=0;j=0;
				while(lin.charAt(i+k)==' ' || lin.charAt(i+k)=='\t'){i++;}
				while(lin.charAt(i+k+j)!=' ' && lin.charAt(i+k+j)!='\t'){j++;}
				dlug = Integer.valueOf(lin.substring(i+k, i+j+k));
				k=i+j+k;
				i=0;j=0;
				while(lin.charAt(i+k)==' ' || lin.charAt(i+k)=='\t'){i++;}
				while(lin.charAt(i+k+j)!=' ' && lin.charAt(i+k+j)!='\t'){j++;}
				tempo = Integer.valueOf(lin.substring(i+k, i+j+k));
				
				if ( _DEBUGINFO < 1 ) System.out.println(skala+" "+metrum+" "+dlug+" "+tempo);
	            
	            lin = in.readLine().concat(" ");
	            i=0;j=0;
				while(lin.charAt(i)==' ' || lin.charAt(i)=='\t'){i++;}
				while(lin.charAt(i+j)!=' ' && lin.charAt(i+j)!='\t'){j++;}
				nots = Integer.valueOf(lin.substring(i, i+j));
	            
				if ( _DEBUGINFO < 1 ) System.out.print(nots+":");
				
				nuty = new Vector();
				
	            for ( i=0; i<nots; i++ ) {
	            	// This discards the blank line that saveToFile writes before each note, so the
	            	// two must stay in step.
	            	lin = in.readLine();
	            	// Each note uses three lines: start as measure, beat and tick; length in the
	            	// same form; then index and velocity.
	            	lin = in.readLine().concat(" ");
		            j=0;k=0;
		            int meas, beats, tik, m, im;
		            
		            
		            
		            
		            
					while(lin.charAt(j)==' ' || lin.charAt(j)=='\t'){j++;}
					while(lin.charAt(j+k)!=' ' && lin.charAt(j+k)!='\t'){k++;}
					meas = Integer.valueOf(lin.substring(j, j+k));
					m=j+k;
					j=0;k=0;
					while(lin.charAt(j+m)==' ' || lin.charAt(j+m)=='\t'){j++;}
					while(lin.charAt(j+m+k)!=' ' && lin.charAt(j+m+k)!='\t'){k++;}
					beats = Integer.valueOf(lin.substring(j+m, j+k+m));
					im=j+k+m;
					j=0;k=0;
					while(lin.charAt(j+im)==' ' || lin.charAt(j+im)=='\t'){j++;}
					while(lin.charAt(j+im+k)!=' ' && lin.charAt(j+im+k)!='\t'){k++;}
					tik = Integer.valueOf(lin.substring(j+im, j+im+k));
					
	            	lin = in.readLine().concat(" ");
		            j=0;k=0;
		            int meas1, beats1, tik1, m1, im1;
		            
					while(lin.charAt(j)==' ' || lin.charAt(j)=='\t'){j++;}
					while(lin.charAt(j+k)!=' ' && lin.charAt(j+k)!='\t'){k++;}
					meas1 = Integer.valueOf(lin.substring(j, j+k));
					m1=j+k;
					j=0;k=0;
					while(lin.charAt(j+m1)==' ' || lin.charAt(j+m1)=='\t'){j++;}
					while(lin.charAt(j+m1+k)!=' ' && lin.charAt(j+m1+k)!='\t'){k++;}
					beats1 = Integer.valueOf(lin.substring(j+m1, j+k+m1));
					im1=j+k+m1;
					j=0;k=0;
					while(lin.charAt(j+im1)==' ' || lin.charAt(j+im1)=='\t'){j++;}
					while(lin.charAt(j+im1+k)!=' ' && lin.charAt(j+im1+k)!='\t'){k++;}
					tik1 = Integer.valueOf(lin.substring(j+im1, j+im1+k));
					
		            
		            int index, velocity;
	            	lin = in.readLine().concat(" ");
		            j=0;k=0;
					while(lin.charAt(j)==' ' || lin.charAt(j)=='\t'){j++;}
					while(lin.charAt(j+k)!=' ' && lin.charAt(j+k)!='\t'){k++;}
					index = Integer.valueOf(lin.substring(j, j+k));
					m=j+k;
					j=0;k=0;
					while(lin.charAt(j+m)==' ' || lin.charAt(j+m)=='\t'){j++;}
					while(lin.charAt(j+m+k)!=' ' && lin.charAt(j+m+k)!='\t'){k++;}
					velocity = Integer.valueOf(lin.substring(j+m, j+k+m));
					
	            	
					MBT legat = new MBT(meas, beats, tik);
					MBT legat1 = new MBT(meas1, beats1, tik1);
					nuta nt = new nuta(legat,legat1, index, velocity);
					nuty.add(nt);
		            if ( _DEBUGINFO < 1 ) System.out.print(" "+index);
	            }
	            in.close();
	        } 
			catch (Exception e) {
	            System.out.println("!!!" + e.getClass() + " with message: " + e.getMessage());
	        }
			if ( _DEBUGINFO < 1 ) System.out.println("");
			// skala is an index into skale, whose elements are read here as Skala.
			Skala ss = (Skala) skale.get(skala);
			if ( _DEBUGINFO < 1 ) System.out.print("Skala "+skala+" - "+ss.nazwa+":");
			for ( int w=0; w<ss.now; w++ ){
				if ( _DEBUGINFO < 1 ) System.out.print(" "+ss.wart[w]);
			}
			if ( _DEBUGINFO < 1 ) System.out.println("");

    		// Evaluation runs after the notes and scale are in place.
    		allEval();

			parent_id = -1;
			parent_id1 = -1;
			
	    }	
	
		public void saveToFile(File plc){
			
			int i=0;
			int j=0;
			
			if ( _DEBUGINFO < 1 ) System.out.print("Saving Phrase ");
			
			try {
	            BufferedWriter out = new BufferedWriter( new FileWriter(plc));
	            out.write(komentarz);
	            out.write("\n");
	            if ( _DEBUGINFO < 1 ) System.out.println(komentarz);

	            // The header layout must match what the file constructor parses: four
	            // space-separated integers.
	            out.write(String.valueOf(skala) + " " + String.valueOf(metrum) + " " + String.valueOf(dlug) + " " + String.valueOf(tempo) + "\n");
				
	            out.write(String.valueOf(nots) + "\n");
				
	            // nots, not nuty.size(), sets how many notes are written, so it must match the
	            // vector.
	            for ( i=0; i<nots; i++ ) {
	            	nuta nt = (nuta) nuty.elementAt(i);
	            	out.write("\n");
	            	out.write(String.valueOf(nt.pocz.measure) + " " + String.valueOf(nt.pocz.beat) + " " + String.valueOf(nt.pocz.tick) + "\n");
	            	out.write(String.valueOf(nt.dlug.measure) + " " + String.valueOf(nt.dlug.beat) + " " + String.valueOf(nt.dlug.tick) + "\n");
	            	out.write(String.valueOf(nt.index) + " " + String.valueOf(nt.velo) + "\n");
	            }
	            
	            
	            out.write("\n");
	            out.close();
	        } 
			catch (Exception e) {
	            System.out.println("!!!" + e.getClass() + " with message: " + e.getMessage());
	        }
			if ( _DEBUGINFO < 1 ) System.out.println("");
			
	    }
		
		
		public Fraza(){
			
			this.komentarz = new String("");
			skala = 0;
			metrum = 0;
			dlug = 0;
			tempo = 120;
			ranking = 0;
			ranking_uzytkownika = Brak; 
			wiek = 0;
			na_kredyt = 0;
			// This takes the current counter value and does not advance it.
			id = idFrazCounter; 
			nots = 0;
			
			parent_id = -1;
			parent_id1 = -1;
			id_pokolen_parent = idPokolenCounter;
			id_pokolen_parent1 = idPokolenCounter;
			
		}
		
		class CNT{
			long st, end;
			int min, max, len;
			boolean act;
		}
	} 
	
	public int idFrazCounter=0;
	public int idPokolenCounter=0;
	
	
	
}
