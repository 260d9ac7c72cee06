import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class LangFreq  extends JApplet implements Runnable {
    // applet information
    static String version = "[Ver 1.0]";
    static int appletMode = 1;
    LangFreq applet = this;

    // playing tune (run) thread
	Thread th = null;

    int rows = 10;	// number of categories
    int rowIndex = 0;	// selected category
    int kind = 0;	// sound type: 0: language button (slow), 1: frequency button (fast), -1: mouse click
    int xpos = 0, ypos = 0;
    int playing = 0;	// 1 while a band is being played


	// frequency version
    double freqMin = 50;	// minimum frequency (Hz)
    double freqMax = 50000;	// maximum frequency (Hz)
	double pitchFreq = 0;

    // music note version
	int[] majorScaleSteps = {0,2,4,5,7,9,11,12};
    String[] ABC = {"C","D","E","F","G","A","B"};
    String pName = "";

    // background color
    Color bgColor = new Color(0xffdddd);

    // left panel
    JPanel leftPanel = new JPanel();
    JButton[] labelButtons = new JButton[rows];
    JButton[] freqButtons = new JButton[rows];

    // text of category
    String[] labels = {
		"言　語",
		"日本語",
		"英語（英国）",
		"英語（米国）",
		"フランス語",
		"ドイツ語",
		"イタリア語",
		"スペイン語",
		"ロシア語",
		"中国語"
    };
    // text of frequency domain
    String[] freqLabels = {
		"ﾊﾟｽﾊﾞﾝﾄﾞ(Hz)", // freq
		"125～1,500",	 // 日本語
		"2,000～16,000", // 英語（英国）
		"1,000～4,000",	 // 英語（米国）
		"1,000～2,000",	 // 仏
		"300～6,000",	 // 独
		"2,000～4,000",	 // 伊
		"1,500～2,500",	 // 西
		"125～8,000",		 // 露
		"500～3,000"		 // 中国
    };
    // numeric value of each category (Hz)
    int freqRanges[][] = {
	{0,0},		// freq
	{125,1500},		// 日本語
	{2000,16000},	// 英語（英国）
	{1000,4000},	// 英語（米国）
	{1000,2000},	// 仏
	{300,6000},		// 独
	{2000,4000},	// 伊
	{1500,2500},	// 西
	{125,8000},		// 露
	{500,3000}		// 中国
    };

    JPanel canvas = new JPanel();
    int w, h;		// canvas size

	// MIDI objects
	Synthesizer	synth = null;
	Instrument[] instrs = null;
	Soundbank	 soundbank = null;
	MidiChannel channels[] = null;
	int lastnote;


	// formatter to print Hz with floating point
	DecimalFormat df3 = new DecimalFormat("0.000");
	Border border1 = BorderFactory.createLineBorder(Color.GREEN, 1);
	Border border2 = BorderFactory.createLineBorder(Color.ORANGE, 1);


    public static void main(String[] args){
		// Set before construction; the String constructor calls init() itself because no applet
		// host will.
		appletMode = 0;
		JFrame f = new JFrame("LangFreq  : 言語と周波数帯（パスバンド） "+version);
		f.getContentPane().add(new LangFreq("Win"));
		f.setSize(700,300);
		f.setVisible(true);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public LangFreq(){
	}
	public LangFreq(String str){
		init();
	}

	public void init() {
		initMidi();
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		
		leftPanel.setLayout(new GridLayout(rows,2));
		for(int i = 0; i < rows; i++){
			labelButtons[i] = new JButton(labels[i]);
			freqButtons[i]  = new JButton(freqLabels[i]);
			if(i > 0){
				labelButtons[i].setToolTipText("ｸﾘｯｸすると"+"その周波数帯の音を出します（低速）");
				freqButtons[i].setToolTipText("ｸﾘｯｸすると"+"その周波数帯の音を出します（高速）");
				freqButtons[i].setBackground(Color.GREEN);
			}
			leftPanel.add(labelButtons[i]);
			leftPanel.add(freqButtons[i]);
		}
		c.add(leftPanel, BorderLayout.WEST);
        leftPanel.setBorder(border2);

		canvas = new JPanel(){
			public void paint(Graphics g){
				super.paint(g);
				// w and h must be set before drawChart, which scales everything by them.
				w = getWidth(); h = getHeight();
				LangFreq.this.drawChart(g);
			}
		};
		c.add(canvas);
		canvas.setBorder(border2);
		canvas.setToolTipText("ｸﾘｯｸすると"+"その周波数の音を出します（１音）");

		// button listener
		ActionListener listener = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				JButton b = (JButton)e.getSource();
				// ignore if we are now playing a tune
				if(playing == 1) return;

				// determine which button is clicked and execute
				// playSound with certain parameters
				for(int i = 1; i < rows; i++){
					if(b == labelButtons[i]){
						kind = 0; rowIndex = i;
						break;
					}
				}
				for(int i = 1; i < rows; i++){
					if(b == freqButtons[i]){
						kind = 1; rowIndex = i;
						break;
					}
				}
				playing = 1;	// lock, before the thread starts; playBand releases it
				playSound();
			}
		};
		for(int i = 1; i < rows; i++){
			labelButtons[i].addActionListener(listener);
			freqButtons[i].addActionListener(listener);
		}

		// mouse adapter (watch for mouse events in the canvas)
		canvas.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent me){
				// play the frequency of the clicked position
				if(playing == 1) return;
				kind = -1;
				xpos = me.getX();
				ypos = me.getY();
				playSound();
			}
		});
		// mouse motion adapter (watch for mouse settings when
		// moving the mouse)
		canvas.addMouseMotionListener(new MouseMotionListener(){
			public void mouseMoved(MouseEvent me){
				// Clearing pitchFreq makes drawChart show the hover cursor instead of the last note.
				pitchFreq = 0;
				xpos = me.getX();
				ypos = me.getY();
				repaint();
			}
			public void mouseDragged(MouseEvent me){
			}
		});

		// background color of the header row buttons
		labelButtons[0].setBackground(bgColor);	
		freqButtons[0].setBackground(bgColor);	
		repaint();
	}

	public String getPitchName(int pitch) {
		// oct - 1 is printed, so note 60 reads "(C4)" and 61 reads "(C4#)".
		int oct = pitch / 12;
		int note = pitch % 12;
		// The final step, 12, is skipped because note is always below 12 here.
		for (int i = 0; i < majorScaleSteps.length - 1; i++) {
			if (note == majorScaleSteps[i]) {
				return "(" + (ABC[i] + (oct - 1)) + ")";
			}
		}
		// Reached only for non-scale notes, which take the letter below with "#".
		for (int i = 0; i < majorScaleSteps.length; i++) {
			if (note < majorScaleSteps[i]) {
				return "(" + (ABC[i - 1] + (oct - 1) + "#") + ")";
			}
		}
		return null;
	}

    public void initMidi(){
		// MIDI operations
		try{
			if ((synth = MidiSystem.getSynthesizer()) == null) {
				System.err.println("getSynthesizer() failed");
				return;
			}
			synth.open();
		} catch (Exception e) {
		    e.printStackTrace();
		}

		channels = synth.getChannels();

		// get default soundbank
		soundbank = synth.getDefaultSoundbank();
		if (soundbank != null) {
			// get sound set to use (use 0 as default)
			instrs = soundbank.getInstruments();
		} else {
			// Without a default soundbank the synthesizer's available instruments are used.
			instrs = synth.getAvailableInstruments();
			System.err.println("+++synthe.getAvailableInstruments()+++");
		}
		if (instrs.length ==0 ) { 
			System.err.println("instrs.length = 0");
		} else {
			if(! synth.loadInstrument(instrs[0])){
				System.err.println("loadInstrument() failed");
				return;
			}
		}
	}

	// basic repaint operation
	public void paint(Graphics g) {
		super.paint(g);
	}

	// draws the frequency chart on the canvas
	public void drawChart(Graphics g) {
		int pos[][] = new int[rows][2];
		// Decades spanned by the axis: log10(50000/50) = 3, so each decade takes a third of the
		// width.
		double df = Math.log10(freqMax/freqMin);
		// h1 is one row's height and h2 a fifth of it, so each band bar fills the middle three
		// fifths of its row.
		int h1 = h/rows;
		int h2 = h1/5;

		// top frame
		g.setColor(bgColor);	// background
		g.fillRect(2,2,w-4,h1-2);
		g.setColor(Color.BLACK);
		g.drawLine(2,h1,w-2,h1);

		// value axis
		for(int i = 0; i < 4; i++){
			int scale = (int)Math.pow(10,i+1);
			// j = 0..8 yields 1x to 9x of each power of ten (10 to 90000); only values inside
			// freqMin..freqMax are drawn.
			for(int j = 0; j < 9; j++){
				double freq = scale*(j+1);
				if(freq >= freqMin && 
					freq <= freqMax){
					// target frequency
				} else{
					continue;
				}
				// Log-scale position. With w = 600, 500 Hz gives 600*log10(10)/3 = 200.
				int x = (int)Math.round(w*
					Math.log10(freq/freqMin)
					/df);
				int y = h1*3/4;
				g.setColor(new Color(0xcccccc));
				// Powers of ten get a full-height black line, 2x and 5x a half-height gray one;
				// only these three are labelled.
				if(j == 0){
					y = 2;
					g.setColor(Color.BLACK);
				} else if(j == 1 || j == 4){
					y = h1/2;
					g.setColor(Color.GRAY);
				}
				g.drawLine(x,y,x,h-2);
				if(j == 0 || j == 1 || j == 4){
					g.setColor(Color.BLUE);
					g.drawString(""+(int)freq, x, h1/2);
				}
			}
		}

		// draw rectangles for each category
		for(int i = 1; i < rows; i++){
			// calculate x position from freqRanges
			// Same log mapping as the axis. Row 0 is the header, so the loop starts at 1 and its
			// {0,0} entry is never mapped.
			int x0 = (int)Math.round(w*Math.log10(freqRanges[i][0]/freqMin)/df);
			int x1 = (int)Math.round(w*Math.log10(freqRanges[i][1]/freqMin)/df);
			pos[i][0] = x0;
			pos[i][1] = x1;

			g.setColor(Color.GRAY);
			g.drawLine(2,h*(i+1)/rows,w-2,h*(i+1)/rows);

			int y0 = h*(i)/rows+h2;
			g.setColor(new Color(0xcc0000));
			g.fillRect(x0,y0,
				x1-x0,h1-2*h2);
			g.setColor(Color.BLUE);
			g.drawRect(x0,y0,
				x1-x0,h1-2*h2);
		}

		// selected frequency if applicable
		if(pitchFreq > 0){
			g.clearRect(w*4/5,h/rows+2, w/5-2, h/rows);
			g.setColor(Color.ORANGE);
			g.drawRect(w*4/5-1,h/rows+2, w/5-2, h/rows);
			g.setColor(Color.BLUE);
			g.drawString("note#:"+lastnote+pName,w*4/5,h*3/(2*rows));
			g.drawString("freq: "+(int)Math.round(pitchFreq)+"Hz",w*4/5,h*4/(2*rows));
			// green circle marking the note
			int x, y;
			// For a band note, the circle sits in that band's row at the note's x; for a click it
			// sits at the click point.
			if(kind >= 0){
				x = (int)Math.round(w*Math.log10(pitchFreq/freqMin)/df);
				y = h*rowIndex/rows+h1/2;
			} else {
				x = xpos;
				y = ypos;
			}
			int r = h2;
			g.setColor(Color.GREEN);
			g.fillOval(x-r,y-r,2*r,2*r);

			g.setColor(Color.BLUE);
			g.drawLine(x,h1-1,x,h1-5);
		} else if(xpos > 0 && ypos > 0){
			// mouse position
			double f = freqMin*Math.pow(10,df*xpos/w);
			g.setColor(Color.RED);
			g.drawLine(xpos,h1+1,xpos,h-2);
			g.drawString(""+
				(int)Math.round(f),xpos,h1-1);

			// draw language names
			for(int i = 1; i < rows; i++){
				// in the rectangle
				int y1 = h*i/rows+h2;
				int y2 = y1+h1-h2*2;
				// pos holds the bar edges computed earlier in this same paint pass.
				if(xpos > pos[i][0] && xpos < pos[i][1]
					&& ypos > y1 && ypos < y2){
					String str = labelButtons[i].getText();
					g.setColor(Color.GREEN);
					g.drawString(str, pos[i][0]+5, y2-3);
				}
			}
		}
	}

	public void playSound(){
		// Every sound starts a new thread running this applet's run().
		th = new Thread(applet);
		th.start();
	}

	public void run() {
		// kind is read when the thread starts; a negative value means a canvas click.
		if(kind < 0){
			playNote();
		} else {
			playBand();
		}
	}

	// play a single note at the clicked frequency
	public void playNote() {
		int velocity = 64;
		long delay = 500;

		// Inverse of the drawChart mapping: the middle of the canvas gives 50*10^1.5, about 1581 Hz.
		double df = Math.log10(freqMax/freqMin);
		double d = df*xpos/w;
		pitchFreq = freqMin*Math.pow(10,d);

		// MIDI note number
		int pitch = 69 + 
			(int)Math.round(12*(Math.log(pitchFreq/440)
			/Math.log(2)));
		pName = getPitchName(pitch);
		// Snaps the displayed frequency to the played note, so 1581 Hz shows as about 1568 Hz.
		pitchFreq = 440*Math.pow(2,(pitch-69)/12.0);

		// MIDI sound
		channels[0].noteOff(lastnote, 0); // Terminate previous tune
		channels[0].noteOn(pitch,velocity);

		lastnote = pitch;
		repaint();
		// note duration
		try{
			th.sleep(delay);
		}catch (InterruptedException ee){}
		// sound off
		channels[0].noteOff(lastnote, 0); // Terminate previous tune
	}
	// play the scale notes within the selected band
	public void playBand() {
		int velocity = 64;
		long delay = 200;
		// Frequency buttons step every 50 ms, language buttons every 200 ms.
		if(kind == 1) delay = 50;

        int i0 = freqRanges[rowIndex][0];
        int i1 = freqRanges[rowIndex][1];

		// MIDI notes to play
		int p0 = 69 + (int)Math.round(12*(Math.log((double)i0/440)/Math.log(2)));
		int p1 = 69 + (int)Math.round(12*(Math.log((double)i1/440)/Math.log(2)));

		for(int oct = 0; oct < 15; oct++){

			// The last step, 12, is excluded; it equals the next octave's step 0 and would sound
			// twice.
			for(int j = 0; j < majorScaleSteps.length-1; j++){
				int pitch = 12*oct + majorScaleSteps[j];

				// Only major-scale notes inside the band sound, rising one at a time.
				if (pitch >= p0 && pitch <= p1) {
					// MIDI sound
					channels[0].noteOff(lastnote, 0); // Terminate previous tune
					channels[0].noteOn(pitch,velocity);
					lastnote = pitch;
					pName = getPitchName(pitch);
					pitchFreq = 440*
						Math.pow(2,(pitch-69)/12.0);
					repaint();

					// control arpeggio
					try{
						th.sleep(delay);
					}catch (InterruptedException ee){}
				}
			}
		}
		channels[0].noteOff(lastnote, 0); // Terminate previous tune
		playing = 0;	// unlock
		repaint();

	}
}
