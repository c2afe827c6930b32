import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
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
import javax.swing.event.ListSelectionListener;

public class MusicGen extends JPanel implements ControlContext, ListSelectionListener {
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
  boolean record;
  long startTime;
  private JList list;
  private DefaultListModel listModel;
  private static final String zagrajString = "Zagraj";
  private static final String stopString = "Stop";
  private static final String startString = "Start";
  private static final String zycieString = "Ustaw czas ochronny (liczba pokoleń) na";
  private static final String ustawOceneString = "Ustaw ocenę";
  private static final String ustawPoczatkowaOceneString = "Ustaw ocenę zgodną z rankingiem";
  private static final String liczba_pokolenString = "Liczba pokoleń";
  private JButton zagrajButton;
  private JButton stopButton;
  private JButton startButton;
  private JButton zycieButton;
  private JButton ustawOceneButton;
  private JButton ustawPoczatkowaOceneButton;
  private JLabel liczba_pokolenLabel;
  private JTextField liczba_pokolenField;
  private JTextField zycieField;
  private JLabel ocena_sliderLabel;
  private JSlider ocenaSlider;
  private boolean ocenaSliderChanged;
  private String wliczba_pokolenString;
  private String wzycieString;
  ParametryFrame parametryFrame;
  public Vector frazy;
  public Vector skale;
  int POPSIZE = 10;
  double PXOVER = 0.25;
  double PMUT = 0.1;
  int MAX_DLUG = 20;
  public Random Generator;
  public int[] rank;
  /**
   * Brak (-2) marks a phrase the user has not rated. It is set by the "initial rating" button and
   * checked when the slider is first positioned.
   */
  public float Super_rank = 0.5F, Dobry_rank = 1.0F, Sredni_rank = 0, Slaby_rank =0, Usun_rank = 65535.0f, Brak = -2.0f;
  public int typKrzyzowania = 1;
  public int idFrazCounter = 0;
  public int idPokolenCounter = 0;
  public File LogFile;
  public File LogDir;
  public boolean generujLog = true;

  class stopListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      sequencer.stop();
      zagrajButton.setEnabled(true);
      stopButton.setEnabled(false);
    }
  }

  class zagrajListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      list.getSelectedIndex();
      stopButton.setEnabled(true);
      
      // Stworz
      startTime = System.currentTimeMillis();
      try {
       
        // A new sequence is built on every play, at 48 ticks per quarter note. The track field is
        // assigned before przeslij_fraze runs, so that call sees this sequence's track.
        sequence = new Sequence(javax.sound.midi.Sequence.PPQ,
            ticksperbeat);
        track = sequence.createTrack();
        przeslij_fraze(list.getSelectedIndex());
        
        // Open sequence and start playing it
        sequencer.open();
        sequencer.setSequence(sequence);

      } catch (Exception e) {
        e.printStackTrace();
      }
      // start is outside the try block, so it is still called if building or loading the sequence
      // threw.
      sequencer.start();
      
    }
  }

  class ocena_sliderListener implements ChangeListener {
    public void stateChanged(ChangeEvent event) {
      JSlider source = (JSlider) event.getSource();
      // Flag logic: each event while the knob is being dragged sets the flag, and the final
      // non-adjusting event of a drag clears it. A single change made without dragging, such as
      // setValue or a key press, leaves the flag set.
      if (!source.getValueIsAdjusting() && ocenaSliderChanged) {
        ocenaSliderChanged = false;
      } else {
        ocenaSliderChanged = true;
      }
    }
  }

  class liczba_pokolenListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      wliczba_pokolenString = liczba_pokolenField.getText();
      // Prints only when _DEBUGINFO is below 1, so it is silent at the default of 2.
      if (_DEBUGINFO < 1) {
        System.out.println("Text");
        System.out.println(wliczba_pokolenString);
      }
    }
  }

  class zycieListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      wzycieString = zycieField.getText();
      // Empty or non-numeric text ends up here and only shows the error dialog. The phrase keeps
      // its previous value.
      try {
        int temp = (Integer.parseInt(wzycieString));
        ((Fraza) frazy.get(list.getSelectedIndex())).na_kredyt = temp;
      } catch (java.lang.NumberFormatException excp) {
        JOptionPane.showMessageDialog(null,
            "Zły format liczby", "Ustaw czas ochhronny - error",
            JOptionPane.ERROR_MESSAGE);
      }

    }
  }

  class zycieFieldListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
    }
  }

  class ustawOceneListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      Fraza fraza = ((Fraza) frazy.get(list.getSelectedIndex()));
     
      int o_uz = ocenaSlider.getValue();
      // Slider positions map to rank constants: 0 gives 65535, 1 and 2 both give 0, 3 gives 1.0
      // and 4 gives 0.5. Any value outside 0..4 leaves the ranking unchanged, but the slider is
      // built with range 0..4.
      if (o_uz == 0) {
          fraza.ranking_uzytkownika = Usun_rank;
      } else if (o_uz == 1) {
          fraza.ranking_uzytkownika = Slaby_rank;
      } else if (o_uz == 2) {
          fraza.ranking_uzytkownika = Sredni_rank;
      } else if (o_uz == 3) {
          fraza.ranking_uzytkownika = Dobry_rank;
      } else if (o_uz == 4) {
          fraza.ranking_uzytkownika = Super_rank;
      }
    }
  }

  class ustawPoczatkowaOceneListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      Fraza fraza = ((Fraza) frazy.get(list.getSelectedIndex()));
            fraza.ranking_uzytkownika = Brak;
    }
  }

  
  class ChannelData
  {
      MidiChannel channel;

      boolean solo, mono, mute, sustain;

      int velocity, pressure, bend, reverb, row, col, num;

      public ChannelData(MidiChannel channel, int num)
      {
          this.channel = channel;
          this.num = num;
          // 64 is the midpoint of the 0..127 MIDI data range. For bend it is the no-bend centre.
          reverb = 64;
          bend = 64;
          pressure = 64;
          velocity = 64;
      }
  }

  Track track;
  
  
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
        }
      }
    });
    JMenuItem saveFraza = evo.add(new JMenuItem("Zapisz Fraze.."));
    saveFraza.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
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
        }
      }
    });
    
    JMenuItem saveAsMidi = evo.add(new JMenuItem("Zapisz Fraze jako  plik midi.."));
    saveAsMidi.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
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

    wliczba_pokolenString = new String();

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

}
