import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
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
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MusicGen extends JPanel implements ControlContext, ListSelectionListener {
    /**
     * A criterion counts as better only when it exceeds the other by more than 5%.
     */
    double prefThresh = 1.05;
    int _DEBUGINFO = 2;
  /**
   * Standard MIDI values: status bytes for program change (192), note on (144) and note off (128),
   * plus the controller numbers for sustain (64) and reverb depth (91).
   */
  final int PROGRAM = 192;
  final int NOTEON = 144;
  final int NOTEOFF = 128;
  final int SUSTAIN = 64;
  final int REVERB = 91;
  final int ON = 0;
  final int OFF = 1;
  final int ticksperbeat = 48;
  final Color jfcBlue = new Color(204, 204, 255);
  final Color pink = new Color(255, 175, 175);

    Sequencer sequencer;    
    Sequence sequence;       
    Synthesizer synthesizer;
    Instrument[] instruments;
    ChannelData[] channels;
    ChannelData cc;
    Track track;
    long startTime;
  boolean record;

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
  private static final String zagrajString = "Zagraj";
  private static final String stopString = "Stop";
  private static final String startString = "Start";
  private static final String zycieString = "Ustaw czas ochronny (liczba pokoleń) na";
  private static final String ustawOceneString = "Ustaw ocenę";
  private static final String ustawPoczatkowaOceneString = "Ustaw ocenę zgodną z rankingiem";
  private static final String liczba_pokolenString = "Liczba pokoleń";
  private JLabel liczba_pokolenLabel;
  private JLabel ocena_sliderLabel;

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

  public int[] rank;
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
  public int idFrazCounter = 0;
  public int idPokolenCounter = 0;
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
			napisRadio = "";
			gLog =true;
			this.addWindowListener
			    ( 
			     new WindowAdapter () {
				 public void windowClosing(WindowEvent e) {
				     dispose();
				 }
				 
			     }
			     );
			this.addWindowListener(new ParametryWindowListener(this));
				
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
			JCheckBox cbGenerujLog = new JCheckBox("Generuj log XML");
			cbGenerujLog.setSelected(true);
			JPanel dolPanel =new JPanel();
			dolPanel.setLayout(new GridLayout(0,1));
			dolPanel.add(cbGenerujLog);

			cbGenerujLog.addItemListener(new CheckBoxListener());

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
			String dataString;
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
							musicGen.LogFile = new File(musicGen.LogDir.getAbsolutePath() + "/"+ musicGen.LogFile.getName());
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
			    (fraza.ranking_uzytkownika == Brak) {// jesli pusty pierwszy raz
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
			    if(fraza.ranking_uzytkownika == Usun_rank)
				ocenaSlider.setValue(0);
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
		    new Sequence(Sequence.PPQ, ticksperbeat);
		track = sequence.createTrack();
		przeslij_fraze(selektor);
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
	    if (list.getSelectedIndex() < 0) return;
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
	    if (list.getSelectedIndex() < 0) return;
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
	    if (list.getSelectedIndex() < 0) return;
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
	    long eventTimeMillis = System.currentTimeMillis() - startTime;
	    // The elapsed time is in milliseconds. At 500 ms per quarter note and 48 ticks per
	    // quarter, 1000 ms gives 1000*48/500 = 96 ticks. The multiply comes before the divide so
	    // short intervals are not rounded down to 0.
	    long eventTimeTicks = (eventTimeMillis*sequence.getResolution())/500;
  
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
		    new Sequence(Sequence.PPQ, ticksperbeat);
		track = sequence.createTrack();
		Fraza fraza = (Fraza)frazy.get(selektor);// wybrana fraza
		//--------------------
		if(_DEBUGINFO < 1)
		    System.out.println(fraza.komentarz);
		//-------------------
		Skala skala = (Skala)skale.get(fraza.skala);// wybrana skala
		nuta nutka;
		for(int i=0; i<fraza.nuty.size(); i++)
		    {
			ShortMessage sms1 = new ShortMessage();
			ShortMessage sms2 = new ShortMessage();
   
			nutka = (nuta)(fraza.nuty.get(i));
			// Note-on goes at the note's start tick and note-off at its end tick. Both are
			// converted using the phrase's metre.
			long eventTimeStart = nutka.pocz.Tick(fraza.metrum);
			long eventTimeStop = nutka.Koniec(fraza.metrum).Tick(fraza.metrum);
			// skala.Actual turns the note's scale index into the key number sent in both messages.
			int klawisz = skala.Actual(nutka.index);
			// NOTEON and NOTEOFF are each added to the channel number. The data bytes are the key
			// and the velocity.
			sms1.setMessage(NOTEON + cc.num,
					klawisz,
					nutka.velo);
			MidiEvent newEventStart = new MidiEvent(sms1, eventTimeStart );
        
			sms2.setMessage(NOTEOFF + cc.num,
					klawisz,
					nutka.velo);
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
		nuta nutka;
		for(int i=0; i<fraza.nuty.size(); i++)
		    {
			ShortMessage sms1 = new ShortMessage();
			ShortMessage sms2 = new ShortMessage();
   
			nutka = (nuta)(fraza.nuty.get(i));
			long eventTimeStart = nutka.pocz.Tick(fraza.metrum);
			long eventTimeStop = nutka.Koniec(fraza.metrum).Tick(fraza.metrum);
			int klawisz = skala.Actual(nutka.index);
			if(_DEBUGINFO < 1)
			    System.out.print(nutka.index+"="+klawisz+" ");
			sms1.setMessage(NOTEON + cc.num,
					klawisz,
					nutka.velo);
			MidiEvent newEventStart = new MidiEvent(sms1, eventTimeStart );
        
			sms2.setMessage(NOTEOFF + cc.num,
					klawisz,
					nutka.velo);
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
  
  
  public MusicGen() {
    super();
    frazy = new Vector();
    skale = new Vector();
    // Sized once as POPSIZE * 100, which is 1000 with the default of 10. Later changes to POPSIZE
    // do not resize it.
    rank = new int[POPSIZE * 100];
    Generator = new Random(System.currentTimeMillis());
    
    setLayout(new BorderLayout());
    JMenuBar menuBar = new JMenuBar();

    long currentTime = System.currentTimeMillis();
    try {
      // Both the directory and the file names carry the same millisecond timestamp, and both paths
      // are relative to the working directory.
      LogDir = new File("MGLog"+currentTime);
      LogFile = new File("MGLog"+currentTime+"/"+"MGLogFile"+currentTime+".xml");
      // The directory must exist before FileWriter opens the file inside it, or the open fails
      // with FileNotFoundException.
      LogDir.mkdir();
      BufferedWriter bw1 = new BufferedWriter(
          new FileWriter(LogFile));

      bw1.write("<?xml version=\"1.0\"?>\n");
      // The stylesheet is looked up one level above the log directory, which is the working
      // directory.
      bw1.write("<?xml-stylesheet type=\"text/xsl\" href=\"../musicgen.xsl\"?>\n");
      // The root element is opened here and not closed in this method.
      bw1.write("<MUSICGEN>\n");
      bw1.close();
    } catch (Exception e) {
      showInfoDialog();
      e.printStackTrace();
    }

    // Add menu to menu bar
    JMenu evo = menuBar.add(new JMenu("Ewolucja"));

    JMenuItem newEvo = evo.add(new JMenuItem("Nowa"));
    newEvo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The environment is reset before the new population is built, and the list is then
        // rebuilt from frazy. Every control except Start is disabled.
        Inicjuj_srodowisko();
        Inicjalizacja_ewolucji();
        listModel = new DefaultListModel();
        for (int i = 0; i < frazy.size(); i++) {
          Fraza fraza = (Fraza) frazy.get(i);
          listModel.addElement(fraza.Opis());
        }
        list.setModel(listModel);
        zagrajButton.setEnabled(false);
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        ocenaSlider.setEnabled(false);
        zycieButton.setEnabled(false);
        ustawOceneButton.setEnabled(false);
        ustawPoczatkowaOceneButton.setEnabled(false);
        
      }
    });
    
    JMenuItem loadFraza = evo.add(new JMenuItem("Dodaj Fraze.."));
    loadFraza.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {

        try {
          File mDir = new File(System.getProperty("user.dir"));
          JFileChooser fileChooser = new JFileChooser(mDir);
          int option = fileChooser.showOpenDialog(MusicGen.this);
          if (option == JFileChooser.APPROVE_OPTION) {
            // Wczytaj z pliku Fraze
            Fraza fraza = new Fraza(fileChooser.getSelectedFile());
            frazy.add(fraza);
            idFrazCounter++;
            // Sorting happens before the list model is rebuilt. List row i must stay the phrase at
            // frazy index i, because the listeners use list.getSelectedIndex() directly as the
            // frazy index.
            Sort();
            listModel = new DefaultListModel();
            for (int i = 0; i < frazy.size(); i++) {
              Fraza fraza1 = (Fraza) frazy.get(i);
              listModel.addElement(fraza1.Opis());
            }
            list.setModel(listModel);
          }
        } catch (SecurityException ex) {
          showInfoDialog();
          ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
          JOptionPane.showMessageDialog(MusicGen.this, ex.getMessage(), "Dodaj Fraze - error", JOptionPane.OK_OPTION);
        }
      }
    });
    JMenuItem saveFraza = evo.add(new JMenuItem("Zapisz Fraze.."));
    saveFraza.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (list.getSelectedIndex() < 0) return;
        try {
          File mDir = new File(System.getProperty("user.dir"));
          JFileChooser fileChooser = new JFileChooser(mDir);
          fileChooser.setApproveButtonText("Save");
          int option = fileChooser.showOpenDialog(MusicGen.this);
          if (option == JFileChooser.APPROVE_OPTION) {
            Fraza fraza = (Fraza) frazy.get(list.getSelectedIndex());
            fraza.saveToFile(fileChooser.getSelectedFile());
          }

        } catch (SecurityException ex) {
          showInfoDialog();
          ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
          JOptionPane.showMessageDialog(MusicGen.this, ex.getMessage(), "Zapisz Fraze - error", JOptionPane.OK_OPTION);
        }
      }
    });
    
    JMenuItem saveAsMidi = evo.add(new JMenuItem("Zapisz Fraze jako  plik midi.."));
    saveAsMidi.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (list.getSelectedIndex() < 0) return;
        try {
          File mDir = new File(System.getProperty("user.dir"));
          JFileChooser fileChooser = new JFileChooser(mDir);
          fileChooser.setApproveButtonText("Save");
          int option = fileChooser.showOpenDialog(MusicGen.this);
          if (option == JFileChooser.APPROVE_OPTION) {
            zapisz_fraze_midi(fileChooser.getSelectedFile(), list.getSelectedIndex());
          }

        } catch (SecurityException ex) {
          showInfoDialog();
          ex.printStackTrace();
        }
      }
    });
    JMenu paramMenu = menuBar.add(new JMenu("Opcje"));

    JMenuItem parametryEvo = paramMenu.add(new JMenuItem("Ustawienia procesu ewolucji.."));
    parametryEvo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Only one settings window is kept. Later menu clicks bring it to the front instead of
        // creating another.
        if (parametryFrame != null) {
          parametryFrame.toFront();
        }
        else {
          parametryFrame = new ParametryFrame(MusicGen.this);
        }
      }
    });
    JMenuItem appletInfo = paramMenu.add(new JMenuItem("Applet Info"));
    appletInfo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        showInfoDialog();
      }
    });

// Add menu bar to display
    add(menuBar, BorderLayout.NORTH);

    // Setup components
    JPanel p1 = new JPanel();
    p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));

    EmptyBorder eb = new EmptyBorder(5, 5, 5, 5);
    BevelBorder bb = new BevelBorder(BevelBorder.LOWERED);
    CompoundBorder cb = new CompoundBorder(eb, bb);
    p1.setBorder(new CompoundBorder(cb, eb));

    zagrajButton = new JButton(zagrajString);
    zagrajButton.setActionCommand(zagrajString);
    zagrajButton.addActionListener(new zagrajListener());
    stopButton = new JButton(stopString);
    stopButton.setActionCommand(stopString);
    stopButton.addActionListener(new stopListener());
    zycieButton = new JButton(zycieString);
    zycieButton.setActionCommand(zycieString);
    zycieButton.addActionListener(new zycieListener());
    zycieField = new JTextField(10);
    zycieField.addActionListener(new zycieFieldListener());
    ustawOceneButton = new JButton(ustawOceneString);
    ustawOceneButton.setActionCommand(ustawOceneString);
    ustawOceneButton.addActionListener(new ustawOceneListener());
    ustawPoczatkowaOceneButton = new JButton(ustawPoczatkowaOceneString);
    ustawPoczatkowaOceneButton.setActionCommand(ustawPoczatkowaOceneString);
    ustawPoczatkowaOceneButton.addActionListener(new ustawPoczatkowaOceneListener());
    JPanel slider_panel = new JPanel();
    ocena_sliderLabel = new JLabel("Ocena", JLabel.CENTER);

    // The range 0..4 and the start value of 4 match the label table below and the rank mapping in
    // ustawOceneListener.
    ocenaSlider = new JSlider(JSlider.HORIZONTAL, 0, 4, 4);
    ocenaSlider.setPaintTicks(true);

    Hashtable labelTable = new Hashtable();
    labelTable.put(new Integer(0), new JLabel("Usuń"));
    labelTable.put(new Integer(1), new JLabel("Słaba"));
    labelTable.put(new Integer(2), new JLabel("Średnia"));
    labelTable.put(new Integer(3), new JLabel("Dobra"));
    labelTable.put(new Integer(4), new JLabel("Super"));
    ocenaSlider.setLabelTable(labelTable);

    ocenaSlider.setMajorTickSpacing(1);
    ocenaSlider.setPaintLabels(true);
    ocenaSlider.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    ocenaSlider.addChangeListener(new ocena_sliderListener());
    slider_panel.add(ocena_sliderLabel);
    slider_panel.add(ocenaSlider);
    ocenaSliderChanged = false;

    startButton = new JButton(startString);
    startButton.setActionCommand(startString);
    startButton.addActionListener(new startListener());

    liczba_pokolenField = new JTextField(10);
    liczba_pokolenField.addActionListener(new liczba_pokolenListener());

    liczba_pokolenLabel = new JLabel(liczba_pokolenString);
    JPanel jp2 = new JPanel();
    jp2.add(zagrajButton);
    jp2.add(stopButton);
    jp2.add(zycieButton);
    jp2.add(zycieField);
    JPanel oceny_jp = new JPanel();
    oceny_jp.add(ustawPoczatkowaOceneButton);
    oceny_jp.add(ustawOceneButton);
    oceny_jp.add(slider_panel);
    jp2.add(oceny_jp);

    JPanel jp3 = new JPanel();
    jp3.add(liczba_pokolenLabel);
    jp3.add(liczba_pokolenField);
    jp3.add(startButton);

    wliczba_pokolenString = "";

    // The initial population must exist before the list model is filled from frazy.
    Inicjalizacja_ewolucji();
    listModel = new DefaultListModel();
    for (int i = 0; i < frazy.size(); i++) {
      Fraza fraza = (Fraza) frazy.get(i);
      listModel.addElement(fraza.Opis());
    }
    list = new JList(listModel);
    list.setSelectionMode(
        ListSelectionModel.SINGLE_SELECTION);
    // The first row is selected before this panel registers as listener, so valueChanged does not
    // fire for the initial selection.
    list.setSelectedIndex(0);
    list.addListSelectionListener(this);
    JScrollPane s3 = new JScrollPane(list);

    p1.add(jp3, BorderLayout.NORTH);
    p1.add(s3, BorderLayout.EAST);
    p1.add(jp2, BorderLayout.WEST);
    add(p1);
    // Needs Inicjalizacja_ewolucji to have left at least one phrase in frazy. Vector.get(0) on an
    // empty vector throws ArrayIndexOutOfBoundsException.
    Fraza fraza = (Fraza) frazy.get(0);
    // The slider is only repositioned for a phrase without a user rating. Otherwise it keeps its
    // initial value of 4.
    if (fraza.ranking_uzytkownika == Brak) {
        if (fraza.ranking > Sredni_rank) {
            ocenaSlider.setValue(1);
        }
        else
            if (fraza.ranking > 1) {
                ocenaSlider.setValue(2);
            }
            else
                ocenaSlider.setValue(3);
    }

  }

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

        return ruletka(pr, w_skali);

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

        return ruletka(pr, w_skali);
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

        return ruletka(pr, s2 + 1);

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
            if (m[row][col] == m[row - 1][col] + 15 * GAP_PEN) {
                t2[row][col] = 4;
            } else {
                t2[row][col] = 0;
            }
        }
        row = 0;
        for (col = 1; col < s2; col++) {
            if (m[row][col] == m[row][col - 1] + 15 * GAP_PEN) {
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

    public class Skala {

        public int now; // ilosc elementow w skali
        public int[] wart; // odstepy kolejnych dzwiekow w skali (w
        // pol-tonach) poczynajac od 0
        String nazwa;

        public Skala(String nowaskala) {
            wart = new int[13];
            // The trailing space lets indexOf(" ") find the end of the last number like the
            // others.
            String test_text = nowaskala.concat(" ");
            String sub_text;
            int pos_step, pos2;
            int latest_step = 1;
            pos2 = test_text.indexOf(":");
            nazwa = test_text.substring(0, pos2);

            pos_step = test_text.indexOf("0", pos2);

            // The text is expected as name, colon, then 0 and a space; adding 2 skips that pair.
            pos_step += 2;
            wart[0] = 0;
            now = 1;
            int stop = 1;
            while ((stop > 0) && (pos_step < test_text.length() - 2)) {
                while ((pos_step < test_text.length()) && (test_text.charAt(pos_step) == ' ')) {
                    pos_step++;
                }
                pos2 = test_text.indexOf(" ", pos_step);
                if ((pos_step >= 0) && (pos2 >= 0)) {
                    sub_text = test_text.substring(pos_step, pos2);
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
            while (t >= ticksperbeat) {
                beat++;
                t -= ticksperbeat;
            }
            tick = (int) t;
        }

        public MBT Dodaj(MBT m1, MBT m2, int b) {
            MBT res = new MBT();
            res.tick = m1.tick + m2.tick;
            if (res.tick >= ticksperbeat) {
                res.beat = res.tick / ticksperbeat;
                res.tick = res.tick % ticksperbeat;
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
            if (res.tick >= ticksperbeat) {
                res.beat = res.tick / ticksperbeat;
                res.tick = res.tick % ticksperbeat;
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
            if (res.tick >= ticksperbeat) {
                res.beat = res.tick / ticksperbeat;
                res.tick = res.tick % ticksperbeat;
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
                tick += ticksperbeat;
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
            return (60 * (measure * b + beat + ((double) tick) / ticksperbeat) / tempo);
        }

        public int Tick(int b) {
            return (ticksperbeat * (measure * b + beat) + tick);
        }

        /**
         * True when mbt lies strictly before this position. Each side uses its own beats per
         * measure.
         */
        public boolean pozniej(int b, MBT mbt, int b2) {
            int n1, n2;
            n1 = ticksperbeat * (b * measure + beat) + tick;
            n2 = ticksperbeat * (b2 * mbt.measure + mbt.beat) + mbt.tick;
            if (n2 < n1) {
                return true;
            } else {
                return false;
            }
        }

        public MBT Normal(int b) {
            while (tick >= ticksperbeat) {
                tick -= ticksperbeat;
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
                tick += ticksperbeat;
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
         * Inside the first ile_taktow measures that offset is halved; beyond them, those measures
         * shrink to half and the rest shift back. With od = 2, ile_taktow = 4, b = 4, (8,0,0)
         * becomes 2 + 2 + 2 = (6,0,0).
         */
        public MBT Skroc(int od, int ile_taktow, int b) {
            MBT tm2, tm3, wynik;
            this.Normal(b);
            if (measure < od) {
                return this;
            }
            measure -= od;
            if (measure >= ile_taktow) {
                tm2 = new MBT(ile_taktow, 0, 0);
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
         * Mirror of Skroc: the first ile_taktow measures after od are doubled and the rest shift
         * forward. With od = 0, ile_taktow = 2, (3,1,0) becomes (5,1,0).
         */
        public MBT Wydluz(int od, int ile_taktow, int b) {
            MBT tm2, tm3, wynik;
            this.Normal(b);
            if (measure < od) {
                return this;
            }
            measure -= od;
            if (measure >= ile_taktow) {
                tm2 = new MBT(ile_taktow, 0, 0);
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
        double _addInter = 0.0;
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
			id = idFrazCounter;
			int i=0;
			int j=0;
			int k=0;
			
			// With _DEBUGINFO at its default of 2, none of these trace prints run.
			if ( _DEBUGINFO < 1 ) System.out.print("#Phrase ");
			
			try (BufferedReader in = new BufferedReader( new FileReader(plc))) {
				
	            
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
					
	            	
					MBT poczatek = new MBT(meas, beats, tik);
					MBT dlugosc = new MBT(meas1, beats1, tik1);
					nuta nt = new nuta(poczatek,dlugosc, index, velocity);
					nuty.add(nt);
		            if ( _DEBUGINFO < 1 ) System.out.print(" "+index);
	            }
	        } 
			catch (Exception e) {
	            System.out.println("!!!" + e.getClass() + " with message: " + e.getMessage());
	            // A file that does not hold a whole phrase gives no phrase.
	            throw new IllegalArgumentException(e);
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
			
			try (BufferedWriter out = new BufferedWriter( new FileWriter(plc))) {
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
	        } 
			catch (Exception e) {
	            System.out.println("!!!" + e.getClass() + " with message: " + e.getMessage());
	            throw new IllegalArgumentException(e);
	        }
			if ( _DEBUGINFO < 1 ) System.out.println("");
			
	    }
		
		
		public Fraza(){
			
			this.komentarz = "";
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
          incA[a.nots + 1] = this.dlug * this.metrum * ticksperbeat + 1;
          for (i = 0; i < b.nots; i++)
              incB[i + 1] = ( (nuta) b.nuty.get(i)).pocz.Tick(this.metrum);
          incB[0] = -1;
          incB[b.nots + 1] = this.dlug * this.metrum * ticksperbeat + 1;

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
                          if (inter[j].min < dr[1] * inter[j].len)
                              dr[1] = (float) inter[j].min / inter[j].len;
                          if (inter[j].max > dr[0] * inter[j].len)
                              dr[0] = (float) inter[j].max / inter[j].len;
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
          int histA[] = new int[this.dlug * this.metrum * ticksperbeat];
          int histB[] = new int[this.dlug * this.metrum * ticksperbeat];
          nuta cur_nuta;
          // The last note's pitch is fixed at 0; the loop below fills the others backwards from
          // it.
          wyn[ilok - 1].index = 0;

          for (i = 0; i < this.dlug * this.metrum * ticksperbeat; i++) {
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
          int licznik[] = new int[120];
          dr = new float[120];
          float dist2 = 0;
          int dmin, dmax, wynik, suma, ile;

          // Pitches are counted per tick, so a longer parent note weighs more. licznik and dr are
          // offset by 60, so indices must lie in -60..59.
          for (i = ilok - 2; i >= 0; i--) {
              start = wyn[i].pocz.Tick(this.metrum);
              stop = wyn[i].Koniec(this.metrum).Tick(this.metrum);
              dmin = 120;
              dmax = -120;
              suma = 0;
              ile = 0;
              for (j = 0; j < 120; ++j)
                  licznik[j] = 0;

              for (j = start; j < stop; j++) {
                  if (histA[j] > -100) {
                      ++licznik[histA[j] + 60];
                      suma += histA[j];
                      ile++;
                      if (histA[j] + 60 < dmin)
                          dmin = histA[j] + 60;
                      if (histA[j] + 60 > dmax)
                          dmax = histA[j] + 60;
                  }
                  if (histB[j] > -100) {
                      ++licznik[histB[j] + 60];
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
                      dr[j] += licznik[k] * (j - dist2 - k) * (j - dist2 - k);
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
          for (i = 0; i < this.dlug * this.metrum * ticksperbeat; i++) {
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
                  licznik[j] = 0;

              for (j = start; j < stop; j++) {
                  if (histA[j] > -100) {
                      ++licznik[histA[j]];
                      suma += histA[j];
                      ile++;
                      if (histA[j] < dmin)
                          dmin = histA[j];
                      if (histA[j] > dmax)
                          dmax = histA[j];
                  }
                  if (histB[j] > -100) {
                      ++licznik[histB[j]];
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
                      dr[j] += licznik[k] * (j - dist2 - k) * (j - dist2 - k);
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
          // Scores are scaled before truncation: _evalMelo and _evalInter by 100, _evalVelo by 10,
          // the rest by 1000.
          return "[".concat(String.valueOf( (int)this.ranking)).concat("] w:").concat(String.valueOf(this.
              wiek)).concat(" M=").concat(String.valueOf( (int) (this._evalMelo * 100))).concat("->").
              concat(String.valueOf( (int) (this.evalMelo * 1000))).concat(" V=").concat(String.valueOf(
                  (int) (this._evalVelo * 10))).concat("->").concat(String.valueOf( (int) (this.evalVelo *
                      1000))).concat(" I=").concat(String.valueOf( (int) (this._evalInter * 100))).
              concat("->").concat(String.valueOf( (int) (this.evalInter * 1000))).concat(" R=").concat(
              String.valueOf( (int) (this._evalRthm * 1000))).concat("->").concat(String.valueOf( (int) (
                  this.evalRthm * 1000))).concat(" [").concat(String.valueOf(this.nots)).concat(":").
              concat(String.valueOf(this.dlug)).concat("*").concat(String.valueOf(this.metrum)).concat(
                  "/4@").concat(String.valueOf(this.tempo)).concat("] ").concat(this.komentarz);
      }

        public String opisXML()
        {
            String res = "<FRAZA>\n".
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

                    int np_tick = n.pocz.beat * ticksperbeat + n.pocz.tick ;
                    int nk_tick = koniec.beat * ticksperbeat + koniec.tick ;
                     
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

                   	int np_tick = n.pocz.beat * ticksperbeat + n.pocz.tick ;
                    	int nk_tick = koniec.beat * ticksperbeat + koniec.tick ;
	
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
                     	np_tick = ((p1[n.pocz.beat + 1] - p1[n.pocz.beat]) *
                               np_tick + ( p1[n.pocz.beat] - (p1[n.pocz.beat + 1] - p1[n.pocz.beat]) *  n.pocz.beat)*ticksperbeat) ;
                     	nk_tick = ((p1[koniec.beat + 1] - p1[koniec.beat]) *
                               nk_tick  + (p1[koniec.beat]-(p1[koniec.beat + 1] - p1[koniec.beat]) *  koniec.beat)*ticksperbeat) ;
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

                   	int np_tick = n.pocz.beat * ticksperbeat + n.pocz.tick ;
                   	int nk_tick = koniec.beat * ticksperbeat + koniec.tick ;
	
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
                               np_tick + j2 * ticksperbeat - (1.0 / (p1[j2 + 1] - p1[j2])) * (p1[j2] * ticksperbeat);  

			 double nk_tick_ = 1.0 / (p1[k2 + 1] - p1[k2]) *
                               nk_tick  +  k2*ticksperbeat  - (1.0 / (p1[k2 + 1] - p1[k2])) * (p1[k2] * ticksperbeat);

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

                    int np_tick = n.pocz.beat * ticksperbeat +
                    n.pocz.tick ;
                    int nk_tick = koniec.beat * ticksperbeat +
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
                MBT pocz = (t1_poczatek.Dodaj ( offset, metrum ) ) ;
                t1_poczatek = pocz ;
                // The same offset becomes this note's length and the gap to the next note's start,
                // so each note ends exactly where the next one begins. Each note lasts 0 to metrum
                // beats, divided by 1 or 2, plus 24 to 33 ticks.
                offset = new MBT ( 0, Generator.nextInt ( metrum + 1 ) / t1_poczatek0, Generator.nextInt ( 10 ) + 24 ) ;

                nuta n = new nuta ( pocz,
                offset,
                akord_[h],
                68 + Generator.nextInt ( 50 ) ) ;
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
				mtx[sp[i].p1][sp[i].p2] = 1;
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
			
			// Each pair of notes or pauses gives at most one candidate per shift of 0..dlug measures.
			CAND[] cands = new CAND[nots*nots*(dlug+1)];
			long ncand=0; // liczba kandydatów
			for(int i=0;i<nots*nots*(dlug+1); i++) cands[i] = new CAND();
			
			int pocz=dlug; // długość frazy po podwojeniu
			// A measure holds metrum*48 ticks; e.g. metrum 4 and 2 measures give 384 ticks.
			int suma=pocz*metrum*ticksperbeat; // długość frazy w tickach
			// Returns only when no doubling happened, since otherwise dlugold differs from pocz.
			if(pocz == len && pocz == dlugold) return; // fraza ma już docelową długość
			
			int[] st      = new int[suma]; // wysokość dźwięku w każdym ticku frazy
			int[] od_pocz  = new int[suma]; // odległość od początku nuty lub pauzy
			int[] do_konca = new int[suma]; // odległość do końca nuty lub pauzy
			float[] wagi  = new float[dlug+1]; // wagi dla przesunięć o daną liczbę taktów
			
			for(int i=0; i<suma; i++)
			{
				st[i]=0; od_pocz[i]=0; do_konca[i]=0;
			} 
			
			for(int i=0; i<nots; i++)
			{
				nuta a = (nuta)nuty.get(i);
				for(int j=0; j < a.dlug.Tick(metrum); j++)
				{
					st[j+a.pocz.Tick(metrum)] = sc.Actual(a.index);
					od_pocz[j+a.pocz.Tick(metrum)]  = j;
					do_konca[j+a.pocz.Tick(metrum)] = a.dlug.Tick(metrum)-j-1;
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
					st[k] = 0;
					od_pocz[k]  = k-a.Koniec(metrum).Tick(metrum);
					do_konca[k] = b.pocz.Tick(metrum)-k-1;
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
					// A shift that leaves less than half of len cannot be stretched back to len.
					else if(2*(pocz-i) >= len)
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
									int off2 = n*metrum*ticksperbeat + off1%(metrum*ticksperbeat); // ten sam tick w takcie n
									
									if(off2 >= b.pocz.Tick(metrum) && off2 < b.Koniec(metrum).Tick(metrum)) // off2 w obrębie nuty b
									{
										float off_anac, off_kata;
										// The smaller distance divided by the larger, so the score
										// lies in 0..1: both zero gives 1, exactly one zero gives
										// 0.
										if(od_pocz[off1] > 0 && od_pocz[off2] > 0)
											off_anac = (float)od_pocz[off1] / od_pocz[off2];
										else if(od_pocz[off1] + od_pocz[off2] == 0)
											off_anac = 1;
										else
											off_anac = 0;
										if(off_anac > 1)
											off_anac = 1/off_anac;

										if(do_konca[off1] > 0 && do_konca[off2] > 0) // to samo dla odległości do końca
											off_kata = (float)do_konca[off1] / do_konca[off2];
										else if(do_konca[off1] + do_konca[off2] == 0)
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
										if(off_total1 > offsets[(off2-off1)/(metrum*ticksperbeat)])
										{
											offsets[(off2-off1)/(metrum*ticksperbeat)] = off_total1;
											offweight[(off2-off1)/(metrum*ticksperbeat)] = m;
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
									cands[(int)ncand].end   = cands[(int)ncand].start + metrum*ticksperbeat*m;
									cands[(int)ncand].eval  = off_total * wagi[m];
									ncand++;
								}
							}
						}
				}
			
			// Candidates before this index repeat notes (type 0), and the ones after it repeat
			// pauses (type 1).
			long ncand_nut = ncand;
			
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
							int off2 = n*metrum*ticksperbeat + off1%(metrum*ticksperbeat);
							
							if(off2 >= e.Koniec(metrum).Tick(metrum) && off2 < f.pocz.Tick(metrum)) // off2 w obrębie pauzy między e i f
							{
								float off_anac, off_kata;
								
								if(od_pocz[off1] > 0 && od_pocz[off2] > 0)
									off_anac = (float)od_pocz[off1] / od_pocz[off2];
								else if(od_pocz[off1] + od_pocz[off2] == 0)
									off_anac = 1;
								else
									off_anac = 0;
								if(off_anac > 1)
									off_anac = 1/off_anac;
									
								if(do_konca[off1] > 0 && do_konca[off2] > 0)
									off_kata = (float)do_konca[off1] / do_konca[off2];
								else if(do_konca[off1] + do_konca[off2] == 0)
									off_kata = 1;
								else
									off_kata = 0;
								if(off_kata > 1)
									off_kata = 1/off_kata;
								
								float off_total1 = off_anac * off_kata;
								if(off_total1 > offsets[(off2-off1)/(metrum*ticksperbeat)])
								{
									offsets[(off2-off1)/(metrum*ticksperbeat)] = off_total1;
									offweight[(off2-off1)/(metrum*ticksperbeat)] = m;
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
							cands[(int)ncand].end   = cands[(int)ncand].start + metrum*ticksperbeat*m;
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
			for(int i=1; i < ncand_nut; i++)
			{
				if(cands[i].eval > evalmax)  evalmax  = cands[i].eval;
				if(cands[i].eval > evalmax0) evalmax0 = cands[i].eval;
			}
			for(int i=(int)ncand_nut; i < (int)ncand; i++)
			{
				if(cands[i].eval > evalmax)  evalmax  = cands[i].eval;
				if(cands[i].eval > evalmax1) evalmax1 = cands[i].eval;
			}
			// odrzuca kandydatów wyraźnie gorszych od najlepszych
			for(int i=0; i<ncand_nut; i++)
			{
				// E.g. a group best of 0.8 drops anything below 0.16; below 1/8 of the overall
				// best is dropped too, cands[0] included.
				if(cands[i].eval * 5 < evalmax0) cands[i].eval = 0;
				if(cands[i].eval * 8 < evalmax) cands[i].eval = 0;
			}
			for(int i=(int)ncand_nut; i<(int)ncand; i++)
			{
				if(cands[i].eval * 5 < evalmax1) cands[i].eval = 0;
				if(cands[i].eval * 8 < evalmax) cands[i].eval = 0;
			}	
			
			float[] oceny = new float[(int)ncand];
			for(int i=0; i<(int)ncand; i++)
				oceny[i] = cands[i].eval;
			int cnd = ruletka(oceny, (int)ncand);		
			
			// start and end differ by whole measures, so this division is exact.
			int a=0, ss=(int)((cands[cnd].end-cands[cnd].start)/(metrum*ticksperbeat)); // liczba taktów powtórzenia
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
							if(b.Koniec(metrum).Tick(metrum) > cands[cnd].end)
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

    public void simpleXover(Fraza F1, Fraza F2)
    {
      double m=0.2;

      MBT osX=new MBT();
      Fraza F; // fraza, z ktorej aktualnie bierzemy
      if (Generator.nextDouble()<0.5)
      {
	skala=F1.skala;
	komentarz=F1.komentarz;
	F=F1;
      }
      else
      {
	skala=F2.skala;
	komentarz=F2.komentarz;
	F=F2;
      }
      // Assigning inside the ternary switches F for good, so later note copies start from
      // whichever parent gave the metre. With m=0.2 the current parent is kept with probability
      // 0.7.
      if (Generator.nextDouble()+m>0.5) metrum=F.metrum; else metrum=(F=(F==F1)?F2:F1).metrum;
      if (Generator.nextDouble()+m>0.5) tempo=F.tempo; else tempo=(F=(F==F1)?F2:F1).tempo;
      // This is an integer average, so 5 and 8 give 6 loop notes. A closing note is added after
      // the loop, from F1 with probability 0.8, otherwise from F2.
      nots=(F1.nots+F2.nots)/2;
      nuty = new Vector();
      nuta x,y;
      if (Generator.nextDouble()<0.8)
      {
	for (int i=0;i<nots;i++)
	{
	  if (Generator.nextDouble()+m>0.5)
	    {y=new nuta((nuta)F.nuty.get((i<F.nots)?i:F.nots-1));
	      // A parent shorter than i repeats its last note. After the pozniej check may move the
	      // note to osX, osX moves to the note's end plus 24 ticks.
	      if (osX.pozniej(metrum,(x=y).Koniec(metrum),metrum)) x.pocz=osX; osX=x.pocz.Dodaj(x.dlug,metrum);osX.tick=osX.tick+24;}
	  else {F=(F==F1)?F2:F1; y=new nuta((nuta)F.nuty.get((i<F.nots)?i:F.nots-1));
	    if (osX.pozniej(metrum,(x=y).Koniec(metrum),metrum)) x.pocz=osX; osX=x.pocz.Dodaj(x.dlug,metrum);osX.tick=osX.tick+24;}
	  nuty.add(x);
	} x=new nuta((nuta)F1.nuty.get(F1.nuty.size()-1));

	if (osX.pozniej(metrum,(x).Koniec(metrum),metrum)) x.pocz=osX; osX=x.pocz.Dodaj(x.dlug,metrum);
	nuty.add(x);

      }
      else
      {
	for (int i=0;i<nots;i++)
	{
	  if (Generator.nextDouble()+m>0.5)
	    {y=new nuta((nuta)F.nuty.get((i<F.nots)?i:F.nots-1));
	      if (osX.pozniej(metrum,(x=y).Koniec(metrum),metrum)) x.pocz=osX; osX=x.pocz.Dodaj(x.dlug,metrum);osX.tick=osX.tick+24;}
	  else
	    {F=(F==F1)?F2:F1; y=new nuta((nuta)F.nuty.get((i<F.nots)?i:F.nots-1));
	      if (osX.pozniej(metrum,(x=y).Koniec(metrum),metrum)) x.pocz=osX; osX=x.pocz.Dodaj(x.dlug,metrum);osX.tick=osX.tick+24;}
	  nuty.add(x);
	}
	x=new nuta((nuta)F2.nuty.get(F2.nuty.size()-1));

	if (osX.pozniej(metrum,(x).Koniec(metrum),metrum)) x.pocz=osX; osX=x.pocz.Dodaj(x.dlug,metrum);
	nuty.add(x);
      }

      nots=nuty.size();
      x=(nuta)nuty.get(nots-1);
      // Extends dlug to one measure past the end, so a last note ending in measure 7 with dlug 7
      // gives 8.
      if (x.Koniec(metrum).measure>=dlug) dlug=x.Koniec(metrum).measure+1;

      allEval();
    }

    public String stringXover( String A, String B)
    { String C="";
      int la=A.length(); int lb=B.length(); int l=(la+lb)/2;
      int i=0,ia=0,ib=0;

      // Two empty strings give an empty C. Example: la=4 and lb=8 give l=6 and wa=2, so about a
      // third of C comes from A.
      int wa=(la+lb>0)?(l*la)/(la+lb):0;int lda=la-wa,ldb=lb-(l-wa);
      int nexta=0,nextb=0;
      if (la>l) nexta=la-l; if (lb>l) nextb=lb-l;
      while(l>0)
      { if (Generator.nextInt(l)<wa) 
	{C=C+A.charAt(ia);ia++;wa--;
	  if (wa>0)i=Generator.nextInt(wa);else
	    i=ldb+1; if (i<ldb){ldb--;ib++;}}
	else {C=C+B.charAt(ib);
	  // This draw is discarded but still advances Generator, so removing it changes every later
	  // random choice for the same seed.
	  ib++;Generator.nextInt(l); if (l-wa>0) i=Generator.nextInt(l-wa);else
	    i=lda+1; if (i<lda){lda--;ia++;} }
        if (i<nexta) {nexta--; ia++;}
	if (i<nextb) {nextb--; ib++;}
        l--;
      }

      return C;
    } 

    public void Xover(Fraza F1, Fraza F2)
    {
      int[] x=new int[10*MAX_DLUG];
      int[] y=new int[10*MAX_DLUG];
      double m=0.2;
      int l=F2.nots; int r=F1.nots;
      try 
      {
      Fraza F1_=(Fraza)F1.clone();
      Fraza F2_=(Fraza)F2.clone();
      if (_DEBUGINFO<1) System.out.println(""+F1_.skala+" "+F1.skala+" "+F2_.skala+" "+F2.skala+" "+skala );
      if (F1_.skala!=F2_.skala)
	{
	}
      if (_DEBUGINFO<1) System.out.println(""+F1_.skala+" "+F1.skala+" "+F2_.skala+" "+F2.skala+" "+skala );
      }
      catch(Exception e) {System.out.println("!!!"+e.getClass()+" with message: " + e.getMessage()); } ;

      // nuty must not be empty here, or get(nots-1) throws.
      nots=nuty.size();
      nuta x_=(nuta)nuty.get(nots-1);
      if (x_.Koniec(metrum).measure>=dlug) dlug=x_.Koniec(metrum).measure+1;
      allEval();
  } //Xover


  private void ERROR(String s)
  {
    System.out.print("!!! "+komentarz+": "+s+"!\n");
  } 

  /**
   * Only prints problems and never throws. Notes must start at zero or later, keep their order,
   * not overlap the previous note and have positive length.
   */
  private void Validate()
  {
    if (skala < 0 || skala >= skale.size())      ERROR("Skala nie istnieje");
    if (metrum < 1)                 ERROR("Metrum ("+metrum+") jest za ma\u0142e");
    if (dlug < 1)              ERROR("Melodia jest za kr\u00f3tka (dlug:"+dlug+")");
    if (nots <=0)             ERROR("Melodia jest pusta (nots:"+nots+")");
    int last_tick      =-1;
    int last_end_tick  =-1;
    for (int i=0;i<nots;i++)
      {
	nuta n=(nuta)nuty.get(i);
	if (n.pocz.Tick(metrum)<0)		
	  ERROR("Nuta ("+n.pocz.measure+","+n.pocz.beat+","+n.pocz.tick+") zaczyna si\u0119 przed \"zerem\"");
	if (n.pocz.Tick(metrum)<last_tick)
	  ERROR("Nuta ("+n.pocz.measure+","+n.pocz.beat+","+n.pocz.tick+") zaczyna si\u0119 przed poprzedni\u0105");
	if (n.pocz.Tick(metrum)<last_end_tick)
	  ERROR("Nuta ("+n.pocz.measure+","+n.pocz.beat+","+n.pocz.tick+") zaczyna si\u0119 przed ko\u0144cem poprzedniej");
	last_tick=n.pocz.Tick(metrum);
	last_end_tick=n.Koniec(metrum).Tick(metrum);
	if (n.dlug.Tick(metrum)<0)
	  ERROR("Nuta ("+n.dlug.measure+","+n.dlug.beat+","+n.dlug.tick+") ma ujemn\u0105 d\u0142ugo\u015b\u0107");
	if (n.dlug.Tick(metrum)==0)
	  ERROR("Nuta ("+n.dlug.measure+","+n.dlug.beat+","+n.dlug.tick+") ma zerow\u0105 d\u0142ugo\u015b\u0107");
      }
    
  } 

  /**
   * Both parents are brought to one scale, length and metre before X. Validate runs after each
   * step, so a report names the stage that broke a rule.
   */
  public void newXover(Fraza F1p, Fraza F2p)
  { 
    Fraza F1=new Fraza(F1p);
    Fraza F2=new Fraza(F2p);

    System.out.println("Krzyzowanie frazy "+String.valueOf(F1p.id)+" z "+String.valueOf(F2p.id));

    F1.Validate();
    F2.Validate();

    parent_id = F1p.id;
    parent_id1= F2p.id;
    id_pokolen_parent =  idPokolenCounter-1;
    id_pokolen_parent1 = idPokolenCounter-1;

komentarz=stringXover(F1p.komentarz,F2p.komentarz);

// skala
int sk=FindScale(F1,F2);
System.out.print("Skala: "+sk+"\n");
F1.Map2Scale(sk);
F2.Map2Scale(sk);
  
F1.Validate();
F2.Validate();
// dlugosc
int dlu=FindLen(F1,F2);
System.out.print("Dlug: "+dlu+"\n");
F1.Map2Len(dlu);
F1.Validate();
F2.Map2Len(dlu);
F2.Validate();

// metrum
int m=unifyMeasure(F1.metrum, F2.metrum); 
System.out.print("Metrum: "+m+"\n");
F1.changeMeasure(m);
F2.changeMeasure(m);
F1.Validate();
F2.Validate();

//2 melodie (nuty)
System.out.print("Melodia...\n");
X(F1,F2);

// tempo
tempo = unifyTempo(F1.tempo,F2.tempo);

Validate();
F1.Validate();
F2.Validate();
} //newXover

/**
 * Strips whole units but keeps a boundary value: 2.5 gives 0.5, 3.0 gives 1.0 and -2.0 gives -1.0.
 */
public double czescUlamkowa(double x) 
{ 
  if (x>0) for(;x>1.0;x-=1.0); else
  if (x<0) for(;x<-1.0;x+=1.0); 
  return x;
}

public void Mut()
{int ratio=2;
  int i;
  int[] x= new int[10*MAX_DLUG];
  System.out.println("Mutacja...");
  Skala skala_ = (Skala)skale.get(skala);

  // A phrase that was not just produced by crossing in the previous generation is recorded as its
  // own parent in the current one.
  if (id_pokolen_parent != idPokolenCounter-1)
  {
  parent_id = this.id; parent_id1 = this.id;
  id_pokolen_parent  = idPokolenCounter; id_pokolen_parent1  = idPokolenCounter;
  }
  
  if (  Generator.nextFloat() < PMUT/10   ) { System.out.println("skala"); Map2Scale(GenNScale(this)); }
  // With nots of zero, PMUT/nots is infinite and this always fires. The step lies in -1..2, and a
  // result of 0 becomes 1 or 2.
  if (  Generator.nextFloat() < ratio*(PMUT/nots)    ) { System.out.println("metrum"); int nowe_metrum=metrum+ratio-Generator.nextInt(2*ratio); if (nowe_metrum==0) nowe_metrum=Generator.nextInt(ratio)+1;changeMeasure(nowe_metrum);}
  // The tempo step has a spread of 5, and a tempo outside 60..200 is reset to 80..159.
  if (  Generator.nextFloat() < PMUT/3              ) { System.out.println("tempo");  tempo=(int)(tempo+Generator.nextGaussian()*5); if ((tempo<60) || (tempo>200)) tempo=Generator.nextInt(80)+80; }
  // Adds 0..dlug/2, so dlug 8 grows by up to 4.
  if (  Generator.nextFloat() < PMUT/(3*dlug)        ) { System.out.println("dlugosc");  Map2Len(dlug+Generator.nextInt(dlug/2+1));}
  for (i=0;i<nuty.size();i++) 
    { 
      nuta akt=(nuta)nuty.get(i);
      nuta poprz=(nuta)nuty.get((i>0)?i-1:i);
      nuta nast=(nuta)nuty.get((i<nuty.size()-1)?i+1:i);
      int spadek=((poprz.index-akt.index)+(nast.index-akt.index));

      // The last note never has its pitch changed.
      if ((i<nuty.size()-1) &&  Generator.nextFloat()<PMUT) //nuta 
	{ 
	  System.out.println("nuta");
	  // spadek/20 is integer division, so the bias leaves 0.5 only once the neighbours differ by
	  // 20 or more steps in total.
	  if (Generator.nextFloat()<0.5+(spadek/20)) 
	    akt.index= akt.index+Generator.nextInt(ratio)+1; else
	    akt.index= akt.index-Generator.nextInt(ratio)-1;
	  if (skala_.Actual(akt.index)<12) akt.index=skala_.now*(-3);
	  if (skala_.Actual(akt.index)>108) akt.index=skala_.now*(3);
	nuty.set(i, akt);
	}

      if (Generator.nextFloat()<PMUT/5) // velocity
	{ akt.velo+=ratio*10-Generator.nextInt(2*ratio*10); if ((akt.velo<0) || (akt.velo>119)) akt.velo=68+Generator.nextInt(50); }

    }

if (((nuta)nuty.get(nots-1)).Koniec(metrum).measure>=dlug) dlug=((nuta)nuty.get(nots-1)).Koniec(metrum).measure+1;
 allEval();
 Validate();
}

// funkcje do wyliczania DFT/DCT
void addpolar(double r,double theta,double[] Real,double[] Imaginary,int row)
{
  Real[row]+= r*Math.cos(theta);
  Imaginary[row]+= r*Math.sin(theta);
}

/**
 * All three arrays need signal_length entries, and bins from analysis_length on are zeroed.
 */
void CalculateDFT(int[] tab, double[] Real, double[] Imaginary,long signal_length,long analysis_length)
{
  long k,n;
  for (k=0;(k<signal_length)&&(k<analysis_length);k++)
    {
      Real[(int)k]=0; Imaginary[(int)k]=0;
      for(n=0;n<signal_length;n++)
	addpolar(tab[(int)n],2*Math.PI*k*n/signal_length,Real,Imaginary,(int)k);
    }
  for (k=analysis_length;k<signal_length;k++) Real[(int)k]=Imaginary[(int)k]=0;
}

double C(int k,long N)
{
  if (k==0) return(1.0/Math.sqrt(N)); else
    return(Math.sqrt(2.0)/Math.sqrt(N));
}

/**
 * Block k1 sits at offset k1*signal_length, so length 8 with k1=2 uses indices 16..23.
 * Coefficients from analysis_length on are zeroed.
 */
void CalculateDCT(int[] tab, double[] Result, int k1, long signal_length,long analysis_length)
{
  long i,k2;
  for (k2=0;(k2<signal_length)&&(k2<analysis_length);k2++)
    {
      Result[(int)k2 + (int)(k1*signal_length)]=0;
      for(i=0;i<signal_length;i++)
	Result[(int)k2 + (int)(k1*signal_length)] += 0.5*C((int)k2,signal_length)* tab[(int)i + (int)(k1*signal_length)] *Math.cos((2.0*i+1.0)*Math.PI*k2/(2.0*signal_length));
    }
  for (k2=analysis_length;k2<signal_length;k2++) Result[(int)k2+ (int)(k1*signal_length)]=0;
}

// >> CZESC "badawcza" >>

long dzielnik(long sl, long sig)
{
  // Returns the largest divisor of sl not above sig, or 1 if there is none. sl=12 with sig=11
  // gives 6.
  for (long i=sig;i>0;i--)
    if (sl % i == 0) return(i);
  return(1);
}

// 1: same zera, -1: brak zer, 0: zera i nie-zera
int allzeros(int[] tab, long pos, long se)
{
  int where=0; int flag=1;
  // Stops once both a zero and a non-zero are seen. An empty range yields 0.
  for(long i=pos;(i<pos+se)&&(where==0||flag==1);i++)
    if (tab[(int)i]!=0) flag=0; else where=1;
  return(where + flag - 1);
 
}

void settab(int[] t,long idx,long k,int val)
{
  for (long j=idx;j<idx+k;j++)
    t[(int)j]=val;
}

/**
 * Splits the range into blocks of the largest proper divisor of se. Each empty block copies the
 * value just before it, then a leading empty block copies the one after. Example: [5,0,0,0]
 * becomes [5,5,5,5].
 */
void zeros(int[] t,long idx,long se)
{
  if (allzeros(t,idx,se)==1) return; // nie ma co
  long k=dzielnik(se,se-1);
  for (long l=0; l<se/k;l++)
  {if (allzeros(t,idx+l*k,k)==0) zeros(t,idx+l*k,k);}
  for (long l=1; l<se/k; l++)
    if (allzeros(t,idx+l*k,k)==1) 
      settab(t,idx+l*k,k,t[(int)(idx+l*k-1)]);
  for (long l=(se/k)-1; l>=0; l--)
    if (allzeros(t,idx+l*k,k)==1) 
      settab(t,idx+l*k,k,t[(int)(idx+(l+1)*k)]); 
}

/**
 * Returns 1 when all positive entries are equal, ignoring zeros and negatives.
 */
int ident(int[] tab, long idx, long se)
{
  int fl=0;
  for (long i=idx;i<idx+se;i++)
    if ((tab[(int)i])>0) 
      if (fl==0) 
	fl = tab[(int)i]; else 
	  if (fl!=tab[(int)i]) 
	    return (0);
  return(1);
    
}

int wart(int[] t,long idx, long se)
{
int fl=0;
  for (long i=idx;i<idx+se;i++)
    if ((t[(int)i])>0) return(t[(int)i]);
return(fl);
}

// << CZESC "badawcza" <<





// << LICZENIE POCZATKOWYCH ZDOLNOSCI frazy >>
void allEval()
{
  VelocityDFTEval(); 
  IntervalEval();
  MelodyDFTEval();
  RhythmDCTEval();
}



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
      len = ticksperbeat*metrum*dlug;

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
    		ct = (nuta_a).dlug.tick + ticksperbeat*((nuta_a).dlug.beat+metrum*(nuta_a).dlug.measure);
    		pt = (nuta_a).pocz.tick + ticksperbeat*((nuta_a).pocz.beat+metrum*(nuta_a).pocz.measure);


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
      evalRthm = (_bestRthm+_addRthm)/(_evalRthm + _addRthm);
    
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

                                       
      len = ticksperbeat*metrum*dlug;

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

    		ct = (nuta_a).dlug.tick + ticksperbeat*((nuta_a).dlug.beat+metrum*(nuta_a).dlug.measure);
    		pt = (nuta_a).pocz.tick + ticksperbeat*((nuta_a).pocz.beat+metrum*(nuta_a).pocz.measure);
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
      _evalMelo = avg/len*tempo/60.0;

    	evalMelo = (_bestMelo+_addMelo)/(_evalMelo + _addMelo);
    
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
      
                                       
      len = ticksperbeat*metrum*dlug;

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


    		ct = (nuta_a).dlug.tick + ticksperbeat*((nuta_a).dlug.beat+metrum*(nuta_a).dlug.measure);
    		pt = (nuta_a).pocz.tick + ticksperbeat*((nuta_a).pocz.beat+metrum*(nuta_a).pocz.measure);
    		
                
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
   	_evalVelo = avg/len + peak/4.0;

	evalVelo = (_bestVelo+_addVelo)/(_evalVelo + _addVelo);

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
    	evalInter = (_bestInter+1)/(_evalInter + 1);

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
        if (!generujLog) return;
        // The log is opened in append mode, so each call adds one more <POKOLENIE> block to
        // the same file.
        try (BufferedWriter wyjscie = new BufferedWriter(new FileWriter(LogFile.getAbsolutePath(), true)))
        {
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
        startButton.setEnabled(false);
        stopButton.setEnabled(false);
        ocenaSlider.setEnabled(false);
        zycieButton.setEnabled(false);
        ustawOceneButton.setEnabled(false);
        ustawPoczatkowaOceneButton.setEnabled(false);

        // sekwencyjne generowanie populacji
        for (int pokolenie=0; pokolenie<noe; pokolenie++) 
        {
            idPokolenCounter++;
            System.out.println("### Pokolenie " + pokolenie);
            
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
            if(PXOVER > 0.0) partner = 2;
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


    // Assigns each phrase a non-dominated front number (1 = best) and stores it in its ranking
    public void Sort() {

        int pop_size = frazy.size();
        int dominacja[][] = new int[pop_size][];

        // sprawdzanie komunikatow debugowania
        if (_DEBUGINFO < 1)
            System.out.println("Sort: nof=" + pop_size);

        for (int i = 0; i < pop_size; i++) {
            dominacja[i] = new int[pop_size];
            // Here -1 marks a phrase not yet placed in any front. The rank array must have at
            // least frazy.size() slots before Sort runs.
            rank[i] = -1;
        }

        // This fills the full relation matrix, including each phrase against itself, so that the
        // front loop can look it up by index.
        for (int k = 0; k < pop_size; k++)
            for (int i = 0; i < pop_size; i++)
                // obliczanie relacji dominacji
                dominacja[k][i] = reldom((Fraza) frazy.get(k), (Fraza) frazy.get(i));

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
                        if ((rank[k] < 0) && (dominacja[k][i] > 0))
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
                    System.out.print(dominacja[k][i]);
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
