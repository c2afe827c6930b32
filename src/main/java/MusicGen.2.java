import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MusicGen extends JPanel
    implements ControlContext,
	       ListSelectionListener
{

    int _DEBUGINFO = 2;

    Sequencer sequencer;    
    Sequence sequence;       
    Synthesizer synthesizer;
    Instrument[] instruments;
    ChannelData[] channels;
    ChannelData cc;
    Track track;
    long startTime;

    // kontrolki apletu    

    private JList list;
    private DefaultListModel listModel;
    private JButton zagrajButton;
    private JButton stopButton;
    private JButton startButton;
    private JButton zycieButton;
    private JButton ustawOceneButton;
    private JButton ustawPoczatkowaOceneButton;
    private JTextField liczba_pokolenField;
    private JTextField zycieField;
    private JSlider ocenaSlider;
    private boolean ocenaSliderChanged; // czy byla zmieniana ocena slidera
    private String wliczba_pokolenString;
    private String wzycieString;

    // okna dialogowe;

    ParametryFrame parametryFrame;

    // inny

    public Vector frazy; // znaleziska
    public Vector skale;

    // *****************************************************************
    // parametry (moga byc ustawiane z okna parametrow)
    //******************************************************************
  
    int POPSIZE = 10;/* w praktyce duza */
    double PXOVER = 0.25;/* z reguly wysoki */
    double PMUT = 0.1;/* z reguly niski */
    int MAX_DLUG = 20;
    //********************************************************************

    public Random Generator;

    public float Super_rank = 0.5f;
    public float Dobry_rank = 1.0f;
    public float Sredni_rank; // typowy poczatkowy stopien rankingu
    /*
     * slaby_rank jest rownywany uzytkownikowi przy odnotowaniu
     * niechettnego stosunku do jakiejs frazy
     */
    public float Slaby_rank;
    public float Usun_rank = 65535.0f;

    public float Brak = -2.0f; // typowy poczatkowy stopien rankingu
    //
    //----------------
    public int typKrzyzowania = 1; //z reguly krzyzowanie klasowe
    //---------------------------------------------
    public File LogFile;
    public File LogDir;
    public boolean generujLog = true;
    //

    public class nuta {
	/*opis poczatku i czasu trwania w czasowych wspólrzednych
	  ogólnych (bez uwzglednienia metrum frazy */
	public MBT pocz;
	public MBT dlug;
	/* index w skali*/
	public int index;
	public int velo;

	public nuta (nuta y) {
	    // pocz and dlug get their own MBT objects, so changing one note's timing does not move the
	    // note it was copied from.
	    pocz = new MBT(y.pocz);
	    dlug = new MBT(y.dlug);
	    velo = y.velo;
	    index = y.index;
	}

	public nuta(MBT p,
		    MBT d,
		    int i,
		    int v) {
	    pocz = new MBT(p);
	    dlug = new MBT(d);
	    velo = v;
	    index = i;
	}

	public nuta (){
	    pocz = new MBT(0,0,0);
	    dlug = new MBT(0,0,0);
	    velo = 0; 
	    index = -60;
	}
		
	/*
	 * pierwszy takt i pierwsze miejsce jest takt=0 miejsce=0
	 */
	public MBT Koniec(int metrum) {
	    // Returns the end position, pocz plus dlug, computed in the given metre.
	    return pocz.Dodaj(dlug,metrum);
	}
    }//class nuta


    //--------------------------------------------------------------	
    /**
     * Okno dialogowe do ustalenie parametrow dzialania ewolucji
     */
    static class ParametryFrame extends JFrame
	implements ActionListener
    {
	public JButton okButton;
	public JTextField pmutField;
	public JTextField pxoverField;
	public JTextField popsizeField;
	public JTextField dlugoscField;
	public String napisRadio;
	public boolean gLog;
	final MusicGen musicGen;
		
	class RadioListener implements ActionListener{
			
	    public void actionPerformed(ActionEvent e) {
		napisRadio = e.getActionCommand();
	    }
	}

	class CheckBoxListener implements ItemListener {
			
	    public void itemStateChanged(ItemEvent e) {
		int state = e.getStateChange();

		// Every state other than DESELECTED counts as selected, so logging stays on by default,
		// matching setSelected(true).
		if (state == ItemEvent.DESELECTED) 
		    {
			gLog = false;
		    } //if
		else
		    {
			gLog = true;
		    }
	    } //itemStateChanged
	}

	public ParametryFrame (final MusicGen aMusicGen) {
	    super("Parametry Ewolucji");
			musicGen = aMusicGen;
			napisRadio = new String();
			gLog =true;
			this.addWindowListener
			    ( 
			     new WindowAdapter () {
				 public void windowClosing(WindowEvent e) {
				     dispose();
				 }
				 
			     }
			     );
				
			JPanel mainPanel = new JPanel(new BorderLayout());
			// górny panel
			JPanel upperPanel = new JPanel();
			upperPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			upperPanel.setLayout(new BoxLayout(upperPanel,BoxLayout.X_AXIS));
			okButton = createButton("Ustaw", upperPanel,true);	
			JLabel etiqPmut = new JLabel("Prawdopodobie\u0144stwo mutacji");
			pmutField = new JTextField(String.valueOf(aMusicGen.PMUT),5);
			JLabel etiqPxover = new JLabel("Prawdopodobie\u0144stwo krzy\u017cowania");
			pxoverField = new JTextField(String.valueOf(aMusicGen.PXOVER),5);
			popsizeField = new JTextField(String.valueOf(aMusicGen.POPSIZE),5);
			JLabel etiqPopsize = new JLabel("Wielko\u015b\u0107 populacji");
			JLabel etiqDlugPerFraza = new JLabel("Maksymalna liczba nut we frazie");
			dlugoscField = new JTextField(String.valueOf(aMusicGen.MAX_DLUG),5);
			JPanel mutPanel = new JPanel();
			mutPanel.add(etiqPmut);
			mutPanel.add(BorderLayout.NORTH,pmutField);
			JPanel xoverPanel = new JPanel();
			xoverPanel.add(etiqPxover);
			xoverPanel.add(BorderLayout.SOUTH,pxoverField);
			JPanel popsizePanel = new JPanel();
			popsizePanel.add(etiqPopsize);
			popsizePanel.add(BorderLayout.NORTH,popsizeField);
			JPanel dlugPerFrazaPanel = new JPanel();
			dlugPerFrazaPanel.add(etiqDlugPerFraza);
			dlugPerFrazaPanel.add(BorderLayout.SOUTH,dlugoscField);
			// dolny panel
			JCheckBox rbKrzyzowaniaKlasowe = new JCheckBox("Generuj log XML");
			rbKrzyzowaniaKlasowe.setSelected(true);
			JPanel dolPanel =new JPanel();
			dolPanel.setLayout(new GridLayout(0,1));
			dolPanel.add(rbKrzyzowaniaKlasowe);

			RadioListener myListener = new RadioListener();
			rbKrzyzowaniaKlasowe.addItemListener(new CheckBoxListener());

			this.getContentPane().setLayout(new GridLayout(0,1));
			this.getContentPane().add(mutPanel);
			this.getContentPane().add(xoverPanel);
			this.getContentPane().add(popsizePanel);
			this.getContentPane().add(dlugPerFrazaPanel);
     		this.getContentPane().add(dolPanel);
			this.getContentPane().add(upperPanel);
			this.pack();
			setVisible(true);
		    }
		
		public JButton createButton(String name,
					    JPanel panel,
					    boolean active) 
		{
		    JButton jb = new JButton(name);
		    jb.setEnabled(active);
		    jb.addActionListener(this);
		    panel.add(jb);
		    return jb;
		}
		
	public void actionPerformed(ActionEvent e) {
	    JButton jb = (JButton)e.getSource();
	    if
		(jb.equals(okButton))
		    {
			String dataString=new String();
			// Each field is parsed on its own. A bad entry shows a dialog and leaves only that
			// parameter at its old value, while the other fields are still applied.
			try
			    {	
				dataString = pmutField.getText();
				musicGen.PMUT = Double.parseDouble(dataString);
			    }
			catch (NumberFormatException ne)
			    {
				JOptionPane.showMessageDialog(
							      this,
							      "Z\u0142y format liczby",
							      "Prawdopodobie\u0144stwo mutacji - error",
							      JOptionPane.OK_OPTION);
			    }
			try
			    {	
				dataString = pxoverField.getText();
				musicGen.PXOVER = Double.parseDouble(dataString);
			    }
			catch (NumberFormatException ne)
			    {
				JOptionPane.showMessageDialog(
							      this,
							      "Z\u0142y format liczby",
							      "Prawdopodobie\u0144stwo krzy\u017cowania - error",
							      JOptionPane.OK_OPTION);
			    }
			try
			    {	
				dataString = popsizeField.getText();
				musicGen.POPSIZE = Integer.parseInt(dataString);
			    }
			catch (NumberFormatException ne)
			    {
				JOptionPane.showMessageDialog(
							      this,
							      "Z\u0142y format liczby",
							      "Wielko\u015b\u0107 populacji - error",
							      JOptionPane.OK_OPTION);
			    }
			try
			    {	
				dataString = dlugoscField.getText();
				musicGen.MAX_DLUG= Integer.parseInt(dataString);
			    }
			catch (NumberFormatException ne)
			    {
				JOptionPane.showMessageDialog(
							      this,
							      "Z\u0142y format liczby",
							      "Maksymalna dlugosc frazy - error",
							      JOptionPane.OK_OPTION);
			    }
			// Any command not starting with this label, including the empty initial string,
			// selects crossover type 1.
			if
			    (napisRadio.startsWith("Krzy\u017cowanie zwyk\u0142e"))
				{
				    musicGen.typKrzyzowania = 0;
				}
			else
			    musicGen.typKrzyzowania = 1;

			if
			    (gLog)
				{
				    musicGen.generujLog = true;
				    // The header is written only when the log file does not exist yet, so a reused
				    // file never gets a second prolog or a second opening element.
				    if
					(!musicGen.LogFile.exists())
					    {
						try
						    {
							musicGen.LogFile = new File(musicGen.LogDir.getAbsolutePath() + "/"+ musicGen.LogDir.getAbsolutePath()+".xml");
							BufferedWriter bw = new BufferedWriter(new FileWriter(musicGen.LogFile));
							// Only the opening MUSICGEN element is written here. close() appends
							// the matching closing tag.
							bw.write("<?xml version=\"1.0\"?>\n");
							bw.write("<?xml-stylesheet type=\"text/xsl\" href=\"../musicgen.xsl\"?>\n");
							bw.write("<MUSICGEN>\n");
							bw.close();
						    }
						catch(Exception e1)
						    {
							showInfoDialog();
							e1.printStackTrace();
						    }//try czatch
					    }//if plik istnieje	 
				}//if gLog
			else
			    {
				musicGen.generujLog = false;
			    }
		    }//jezeli jb = okButton
	}//actionPerformed
    }//ParametryFrame

    //----------------------------------------------------------------
	
    /**
     * Obsluga koncznych selekcji na liscie wiazana z przyciskamy zycie i ocena
     */
    public void valueChanged(ListSelectionEvent e)
    {
	int selektor;
	Fraza fraza;
	if(!e.getValueIsAdjusting()) 
	    {	//nie zmienia sie
		selektor = list.getSelectedIndex();
		if
		    (selektor ==-1)
			{
			    // nic sie nie wybralo
			    zagrajButton.setEnabled(false);
			}//if selektor
		else
		    {     
			// cos sie wybralo
			zagrajButton.setEnabled(true);
			ocenaSlider.setEnabled(true);
			zycieButton.setEnabled(true);
			ustawOceneButton.setEnabled(true);
			ustawPoczatkowaOceneButton.setEnabled(true);
		        fraza = (Fraza) frazy.get(selektor);
			// Smaller rank values mean better grades: Super 0.5 < Dobry 1.0 < Usun 65535. The
			// slider runs the other way, with 4 as the best. The exact float comparisons only
			// match while the field still holds one of these constants unchanged.
			if
			    (fraza.ranking_uzytkownika == (float)(Brak)) {// jesli pusty pierwszy raz
				// No user grade yet, so the slider starts from the computed ranking instead.
				if(fraza.ranking >Sredni_rank)
				    ocenaSlider.setValue(1);
				else
				    if(fraza.ranking > 1)
					ocenaSlider.setValue(2);
				    else
					ocenaSlider.setValue(3);
			    }//BRAK
			else
			    if(fraza.ranking_uzytkownika > Sredni_rank)
				ocenaSlider.setValue(1);
			    else
				if(fraza.ranking_uzytkownika > 1)
				    ocenaSlider.setValue(2);
				else
				    if(fraza.ranking_uzytkownika == Dobry_rank)
					ocenaSlider.setValue(3);
				    else
					if(fraza.ranking_uzytkownika == Super_rank)
					    ocenaSlider.setValue(4);
					else
					    ocenaSlider.setValue(0);
			zycieField.setText(String.valueOf(fraza.na_kredyt));
		    }//else
	    }//if(!e.get.
    }
	
    class zagrajListener implements ActionListener {
			
	public void actionPerformed(ActionEvent evt) {
	    int selektor = list.getSelectedIndex();
	    stopButton.setEnabled(true);
	    startTime = System.currentTimeMillis();
	    try{
		// A fresh sequence is built for every playback, at 48 ticks per quarter note. That matches
		// the resolution createShortEvent and zapisz_fraze_midi use.
		sequence =
		    new Sequence(Sequence.PPQ, 48);
		track = sequence.createTrack();
		przeslij_fraze(list.getSelectedIndex());
		// The sequencer must be opened before the sequence is set and playback starts.
		sequencer.open();
		sequencer.setSequence(sequence);}//try
	    catch(Exception e)
		{e.printStackTrace();}
	    sequencer.start();
	}//actionPerformed
    }//zagrajListener

    class stopListener implements ActionListener {
			
	public void actionPerformed(ActionEvent evt) {
	    sequencer.stop();
	    zagrajButton.setEnabled(true);
	    stopButton.setEnabled(false);
	}//actionPerformed
    }//stopListener

    class startListener implements ActionListener {
			
	public void actionPerformed(ActionEvent evt) {
	    int liczba_pokolen;
	    // Start is disabled while the evolution runs. It is re-enabled below even when the
	    // generation count fails to parse.
	    startButton.setEnabled(false);
	    wliczba_pokolenString = liczba_pokolenField.getText();
	    try
		{
		    liczba_pokolen = Integer.parseInt(wliczba_pokolenString);
		    Ewolucja(liczba_pokolen);
		    /* tu trba zmienic modela listy*/
		    listModel = new DefaultListModel();
		    // The list model is filled in frazy order. That keeps a list index equal to the frazy
		    // index, which valueChanged and the rating and life listeners depend on.
		    for (int ii=0; ii<frazy.size(); ii++)
			{ /* ii - indeks frazy ii-ty=0 <=> pierwszy=lepszy= 0 w frazy*/
			    Fraza o1 = (Fraza)(frazy.get(ii));
			    listModel.addElement(o1.Opis());
			}//for ii
		    list.setModel(listModel);
		}
	    catch (NumberFormatException ne)
		{
		    JOptionPane.showMessageDialog(null,
						  "Z\u0142y format liczby",
						  "Liczba pokole\u0144 - error",
						  JOptionPane.OK_OPTION);
		}
	    zagrajButton.setEnabled(true);
	    stopButton.setEnabled(true);
	    ocenaSlider.setEnabled(true);
	    startButton.setEnabled(true);	    
	}//actionPerformed
    }//startListener

    class liczba_pokolenListener implements ActionListener {
	/* zaimplementuj jesli chcesz aby przypadku slownej zminay
	 * automatycznie zmienialo sie pole liczbowe
	 */
	public void actionPerformed(ActionEvent evt) {
	    wliczba_pokolenString = liczba_pokolenField.getText();
	    if(_DEBUGINFO < 1){
		System.out.println("Text");
		System.out.println(wliczba_pokolenString);
	    }//if DEBUG
	}//actionPerformed
    }//liczba_pokolenListener
	
    class ocena_sliderListener implements ChangeListener {
		
	public void stateChanged(ChangeEvent e) {
	    JSlider source = (JSlider)e.getSource();
	    // The flag becomes true on any drag step, or whenever it was false. It drops back to false
	    // only on a finished change while it is already true.
	    if(source.getValueIsAdjusting() || !ocenaSliderChanged)
		ocenaSliderChanged = true;
	    else
		ocenaSliderChanged = false;	    
	}//stateChanged
    }//ocena_sliderListener

    class zycieListener implements ActionListener {
	/* ustawia kredyt na "przezywanie" */
	public void actionPerformed(ActionEvent evt) {
	    Fraza frazaAktualna;
	    int aktualny;
	    wzycieString = zycieField.getText();
	    try
		{
		    aktualny = Integer.parseInt(wzycieString);
		    frazaAktualna = (Fraza)frazy.get(list.getSelectedIndex());
		    frazaAktualna.na_kredyt = aktualny;
		}
	    catch (NumberFormatException ne)
		{
		    JOptionPane.showMessageDialog(null,
						  "Z\u0142y format liczby",
						  "Ustaw czas ochhronny - error",
						  JOptionPane.OK_OPTION);
		}
	}//actionPerformed
    } // zycieListener

    class zycieFieldListener implements ActionListener {
	public void actionPerformed(ActionEvent evt) {
	}//actionPerformed
    } // zycieFieldListener
   
    class ustawOceneListener implements ActionListener {
	/* ustawia ocene uzytkownika dla wybranej frazy */
	public void actionPerformed(ActionEvent evt) {
	    Fraza fraza;
	    fraza =(Fraza) (frazy.get(list.getSelectedIndex()));
	    // ----------------------------------------------------
	    // zakres 0..4 reprezentujacy nowa ocene
	    // 0 = usun
	    // 1 = slaby
	    // 2 = sredni
	    // 3 = dobry
	    // 4 = super
	    // ----------------------------------------------------
	    int selektor = ocenaSlider.getValue();
	    if( selektor == 0)
		{
		    fraza.ranking_uzytkownika = Usun_rank;
		}
	    else
		if(selektor == 1)
		    {
			fraza.ranking_uzytkownika = Slaby_rank;
		    }
		else
		    if(selektor == 2)
			{
			    fraza.ranking_uzytkownika = Sredni_rank;
			}
		    else
			if(selektor == 3)
			    {
				fraza.ranking_uzytkownika = Dobry_rank; 
			    }
			else
			    if(selektor == 4)
				{
				    fraza.ranking_uzytkownika = Super_rank;
				}
	}//actionPerformed
    }//ustawOceneListener

    class ustawPoczatkowaOceneListener implements ActionListener {
	/* przywraca poczatkowy stan oceny uzytkownika (brak oceny) */
	public void actionPerformed(ActionEvent evt) {
	    Fraza fraza;
	    fraza =(Fraza) (frazy.get(list.getSelectedIndex()));
	    fraza.ranking_uzytkownika = Brak;
	}//actionPerformed
    }//ustawPoczatkowaOceneListener


    /**
     * inicjalizacja synthesizera
     */
    public void open() {
	try {
	    // An existing synthesizer is reused. After close() has cleared it, a new one is fetched
	    // from MidiSystem.
	    if(synthesizer == null) {
		if((synthesizer = MidiSystem.getSynthesizer()) == null) {
		    System.out.println("getSynthesizer() failed!");
		    return;
		}//if
	    }//if synthesizer
	    synthesizer.open();
	    sequencer = MidiSystem.getSequencer();
	}//try
	catch (Exception e) { e.printStackTrace(); return;}
	// cchanel
	if (synthesizer.getDefaultSoundbank() != null) {
	    // The first instrument is loaded only when a default soundbank exists. Otherwise
	    // instruments stays unset.
	    instruments = synthesizer.getDefaultSoundbank().getInstruments();
	    synthesizer.loadInstrument(instruments[0]);
	}//if
	// kanal
	MidiChannel[] midiChannels = synthesizer.getChannels();
	// There is one ChannelData per synthesizer channel, and its num is that channel's index.
	channels = new ChannelData[midiChannels.length];
	for(int i = 0; i < channels.length; i++)
	    channels[i] = new ChannelData(midiChannels[i], i);
	// Every event built with cc goes to channel 0.
	cc = channels[0];
	konczInicjalizacje();
    }//open

    public void close() {
	if (synthesizer != null) { synthesizer.close(); }
	if (sequencer != null)   { sequencer.close();}
	// Clearing these fields lets a later open() start from scratch.
	sequencer = null;
	synthesizer = null;
	instruments = null;
	channels = null;
	if (parametryFrame != null) {parametryFrame.dispose(); parametryFrame = null;}
	try
	    {
		if
		    (LogFile.exists())
			{
			    // Append mode is needed: without the true flag, FileWriter would replace the whole
			    // log with just the closing tag.
			    BufferedWriter bw=
				new BufferedWriter(new FileWriter(LogFile.getAbsolutePath(),true));
			    bw.write("</MUSICGEN>\n");
			    bw.close();
			}
	    }
	catch (Exception e1)
	    {
		e1.printStackTrace();
	    }
    }//close
	
    public static void showInfoDialog() {
	new Thread(
                   new Runnable() {
                           // The dialog runs on its own thread so the caller, including an event
                           // handler, is not blocked until it is dismissed.
                           public void run() {
			       JOptionPane.showMessageDialog(
							     null,
							     "Program MusicGen by Jan Przyk\u0142adowy" +
							     " Adam Testowy Pozna\u0144 2001\n\n" +
							     "Uruchamiaj\u0105c program MusicGen jako applet " +
							     "powiniene\u015b doda\u0107 nast\u0119puj\u0105ce uprawnienia\n" +
							     " do pliku .java.policy: \n\n" +
							     "grant { \n" +
							     "  permission java.io.FilePermission \"<<ALL FILES>>\", \"read, write\";\n" +
							     "  permission java.util.PropertyPermission \"user.dir\", \"read\";\n" +
							     "}; \n\n" +
							     "Uprawnienia te s\u0105 niezb\u0119dne - aby applet m\u00f3gl zapisywa\u0107 pliki na twoim dysku, nie s\u0105 konieczne " +
							     "\ndla poprawnej pracy programu.",
							     "Applet Info",
							     JOptionPane.INFORMATION_MESSAGE);
			   }
		   }
		   ).start();
    }//showInfoDialog
    //****************************************************************************
	
    public void createShortEvent(int cmd, int val) {
	try{
	    ShortMessage sms = new ShortMessage();
	    MidiEvent newEvent;
	    long eventTimeMicro = System.currentTimeMillis() - startTime;
	    // The elapsed time is in milliseconds. At 500 ms per quarter note and 48 ticks per
	    // quarter, 1000 ms gives 1000*48/500 = 96 ticks. The multiply comes before the divide so
	    // short intervals are not rounded down to 0.
	    long eventTimeTicks = (eventTimeMicro*sequence.getResolution())/500;
  
	    // The status byte is the command plus the channel number of cc. The second data byte is
	    // the channel's stored velocity.
	    sms.setMessage(cmd + cc.num, val, cc.velocity);
	
	    newEvent = new MidiEvent(sms, eventTimeTicks);
	
	    track.add(newEvent);
	}
	catch(Exception e){e.printStackTrace();}
    }//createShortEvent
	
    //****************************************************************************

    /**
     * Zapisuje fraze do pliku midi
     */	
    public void zapisz_fraze_midi(File outputFile, int selektor)
    {
	try
	    {
		// This replaces the shared sequence and track fields, so the phrase last written to file
		// is also what the sequencer holds afterwards.
		sequence =
		    new Sequence(Sequence.PPQ, 48);
		track = sequence.createTrack();
		Fraza fraza = (Fraza)frazy.get(selektor);// wybrana fraza
		//--------------------
		if(_DEBUGINFO < 1)
		    System.out.println(fraza.komentarz);
		//-------------------
		Skala skala = (Skala)skale.get(fraza.skala);// wybrana skala
		nuta mutcia;
		for(int i=0; i<fraza.nuty.size(); i++)
		    {
			ShortMessage sms1 = new ShortMessage();
			ShortMessage sms2 = new ShortMessage();
   
			mutcia = (nuta)(fraza.nuty.get(i));
			// Note-on goes at the note's start tick and note-off at its end tick. Both are
			// converted using the phrase's metre.
			long eventTimeStart = mutcia.pocz.Tick(fraza.metrum);
			long eventTimeStop = mutcia.Koniec(fraza.metrum).Tick(fraza.metrum);
			// skala.Actual turns the note's scale index into the key number sent in both messages.
			int cmd = skala.Actual(mutcia.index);
			// 0x90 is note-on and 0x80 is note-off, each plus the channel number. The data bytes
			// are the key and the velocity.
			sms1.setMessage(0x90 + cc.num,
					cmd,
					mutcia.velo);
			MidiEvent newEventStart = new MidiEvent(sms1, eventTimeStart );
        
			sms2.setMessage(0x80 + cc.num,
					cmd,
					mutcia.velo);
			MidiEvent newEventStop = new MidiEvent(sms2, eventTimeStop);
  
			// Track keeps its events ordered by tick, so adding the start and stop events in pairs
			// does not need a global sort.
			track.add(newEventStart);
			track.add(newEventStop);   
		    }//for
		sequencer.open();
		sequencer.setSequence(sequence);

		/* zapis */
		int[] fileTypes = MidiSystem.getMidiFileTypes(sequence);
		// When no MIDI file type fits the sequence, nothing is written and only a message is
		// printed.
		if (fileTypes.length == 0) {
		    System.out.println("Problem z zapisem");
		} else {
		    if (MidiSystem.write(sequence, 
					 fileTypes[0], 
					 outputFile) == -1) {
			throw new IOException("Problem z zapisem");
		    }
		}
	    }//try
	catch (SecurityException e1)
	    { showInfoDialog();}
	catch(Exception e)
	    {e.printStackTrace();}
    }//zapisz_fraze_midi

    /**
     * przesyla gotowa sekwencje do urzadzenia cchanel
     */	
    public void przeslij_fraze(int selektor) {
	try
	    {
		Fraza fraza = (Fraza)frazy.get(selektor);// wybrana fraza
		//--------------------
		if(_DEBUGINFO < 1)
		    System.out.println(fraza.komentarz);
		//-------------------
		Skala skala = (Skala)skale.get(fraza.skala);// wybrana skala
		nuta mutcia;
		for(int i=0; i<fraza.nuty.size(); i++)
		    {
			ShortMessage sms1 = new ShortMessage();
			ShortMessage sms2 = new ShortMessage();
   
			mutcia = (nuta)(fraza.nuty.get(i));
			long eventTimeStart = mutcia.pocz.Tick(fraza.metrum);
			long eventTimeStop = mutcia.Koniec(fraza.metrum).Tick(fraza.metrum);
			int cmd = skala.Actual(mutcia.index);
			if(_DEBUGINFO < 1)
			    System.out.print(mutcia.index+"="+cmd+" ");
			sms1.setMessage(0x90 + cc.num,
					cmd,
					mutcia.velo);
			MidiEvent newEventStart = new MidiEvent(sms1, eventTimeStart );
        
			sms2.setMessage(0x80 + cc.num,
					cmd,
					mutcia.velo);
			MidiEvent newEventStop = new MidiEvent(sms2, eventTimeStop);
  
			track.add(newEventStart);
			track.add(newEventStop);   
		    }
		if(_DEBUGINFO < 1)
		    System.out.println("");
	    }
	catch(Exception e){e.printStackTrace();}
    }//przeslij_fraze

    //************************************************************************************
    class ChannelData {

	MidiChannel channel;
	boolean solo;
	boolean mono;
	boolean mute;
	boolean sustain;
	int velocity;
	int pressure;
	int bend;
	int reverb;
	int row;
	int col;
	int num;

	public ChannelData(MidiChannel channel, int num) {
	    this.channel = channel;
	    this.num = num;
	    // 64 is the midpoint of the 0..127 MIDI data range.
	    reverb = 64;
	    bend = 64;
	    pressure = 64;
	    velocity = 64;
	}//Channel Data
		
    }//Channel Data
    //************************************************************************************

    public int ruletka(float[] fitnesstab, int popsize)
    {
	int        j;
	float 	    slice;
	int        i;
	float[] fittab=new float[popsize];
	
	if (popsize>0)
	    fittab[0] = fitnesstab[0]; /* cumulative fitness */

	for ( i = 1; i < popsize; i++)
	    fittab[i] = fittab[i-1] + fitnesstab[i];

	// Roulette pick: the chance of index i is proportional to fitnesstab[i] when the values are
	// nonnegative. Example: fitness {1, 3, 2} gives the cumulative table {1, 4, 6}, and a slice of
	// 3.5 returns 1. popsize must be at least 1 and no larger than fitnesstab.length.
	slice = Generator.nextFloat() * fittab[popsize-1];
    
	// Returns the first index whose cumulative sum reaches the slice. Because nextFloat() is below
	// 1, the slice is below the total, so with a positive total the walk stops inside the table.
	for (j = 0; fittab[j]<slice; j++)
	    ;
	return j;
    }//ruletka
}//MusicGen
