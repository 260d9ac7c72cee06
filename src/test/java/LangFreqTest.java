/*
 * Tests of the LangFreq window. Each test launches it through main, finds its frame, and swaps
 * channel 0 for a proxy that records every noteOn. It then fires buttons and mouse events on the
 * Swing thread. It checks the recorded pitches and their timing, the fields the app sets, and
 * pixels from an offscreen paint of the canvas. Playback runs on app.th, so tests and stop join it
 * before reading notes or closing the synth.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import javax.sound.midi.MidiChannel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Each test starts the program through main, as a user does, and drives its own listeners and thread.
public class LangFreqTest {
	JFrame frame;
	LangFreq app;
	List<long[]> notes = Collections.synchronizedList(new ArrayList<long[]>());	// {pitch, nanoTime} of each noteOn

	@Before
	public void start() throws Exception {
		LangFreq.main(new String[0]);
		for(Frame f : Frame.getFrames()){
			// Disposed frames from earlier tests are not displayable, so only this test's window
			// is picked.
			if(f.isDisplayable() && f.getTitle().startsWith("LangFreq")) frame = (JFrame)f;
		}
		app = (LangFreq)frame.getContentPane().getComponent(0);
		MidiChannel real = app.channels[0];
		// The handler logs the pitch (first argument) with a timestamp, then forwards every call
		// to the real channel so sound and call order are kept.
		app.channels[0] = (MidiChannel)Proxy.newProxyInstance(MidiChannel.class.getClassLoader(),
			new Class<?>[]{MidiChannel.class}, (p, m, a) -> {
				if(m.getName().equals("noteOn")) notes.add(new long[]{(Integer)a[0], System.nanoTime()});
				return m.invoke(real, a);
			});
		draw();	// the canvas size, as the window's first paint sets it
	}

	@After
	public void stop() throws Exception {
		// th stays null when a test plays nothing, as in pitchNames or the hover test.
		if(app.th != null) app.th.join();
		app.synth.close();
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	BufferedImage draw() throws Exception {
		// TYPE_INT_RGB makes every pixel opaque, so getRGB values compare directly with
		// Color.getRGB.
		BufferedImage img = new BufferedImage(app.canvas.getWidth(), app.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			Graphics g = img.getGraphics();
			// Painting runs on the event thread so it cannot interleave with the listeners'
			// updates.
			app.canvas.paint(g);
			g.dispose();
		});
		return img;
	}

	void click(JButton b) throws Exception {
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	void mouse(int id, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> app.canvas.dispatchEvent(
			new MouseEvent(app.canvas, id, System.currentTimeMillis(), 0, x, y, 1, false)));
	}

	int[] pitches() {
		synchronized(notes){
			return notes.stream().mapToInt(n -> (int)n[0]).toArray();
		}
	}

	long millis(int from, int to) {
		// Gap in whole milliseconds between two recorded notes picked by index; the division
		// truncates.
		return (notes.get(to)[1] - notes.get(from)[1]) / 1000000;
	}

	int xOf(double freq) {
		// The axis is logarithmic over three decades from freqMin: freqMin maps to 0, ten times
		// freqMin to w/3, and a thousand times to w.
		return (int)Math.round(app.w*Math.log10(freq/app.freqMin)/3);
	}

	boolean has(BufferedImage img, Color c, int x0, int y0, int x1, int y1) {
		// The rectangle is clipped to the image with exclusive upper bounds, so callers may pass
		// edges beyond it, as x + 40 does.
		for(int x = Math.max(x0, 0); x < Math.min(x1, img.getWidth()); x++)
			for(int y = Math.max(y0, 0); y < Math.min(y1, img.getHeight()); y++)
				if(img.getRGB(x, y) == c.getRGB()) return true;
		return false;
	}

	@Test
	public void mainOpensTheWindowWithButtonsAndChart() throws Exception {
		assertEquals("LangFreq  : 言語と周波数帯（パスバンド） [Ver 1.0]", frame.getTitle());
		assertEquals(700, frame.getWidth());
		assertEquals(300, frame.getHeight());
		assertEquals(20, app.leftPanel.getComponentCount());
		assertEquals("スペイン語", app.labelButtons[7].getText());
		assertEquals("1,500～2,500", app.freqButtons[7].getText());
		assertEquals(Color.GREEN, app.freqButtons[7].getBackground());

		BufferedImage img = draw();
		// h1 is one row's height; row 0 holds the axis labels and rows 1 to rows-1 hold bars,
		// sampled at their vertical middle.
		int h1 = app.h/app.rows;
		assertTrue("axis labels", has(img, Color.BLUE, 0, 0, app.w, h1));
		for(int i = 1; i < app.rows; i++){
			int x = (xOf(app.freqRanges[i][0]) + xOf(app.freqRanges[i][1]))/2;
			// getRGB includes the alpha byte, so it is masked off before comparing with the bare
			// red value.
			assertEquals("bar " + i, 0xcc0000, img.getRGB(x, app.h*i/app.rows + h1/2) & 0xffffff);
		}
	}

	@Test
	public void languageButtonPlaysTheBandsScaleSlowly() throws Exception {
		click(app.labelButtons[7]);	// Spanish, 1,500-2,500 Hz
		app.th.join();
		assertArrayEquals(new int[]{91, 93, 95, 96, 98}, pitches());
		// Five notes give four gaps, which together must take at least 760 ms.
		assertTrue(millis(0, 4) >= 4*190);
		assertEquals(98, app.lastnote);
		assertEquals("(D7)", app.pName);
		assertEquals(2349, Math.round(app.pitchFreq));
		assertEquals(0, app.playing);

		BufferedImage img = draw();
		int h1 = app.h/app.rows;
		assertEquals(Color.GREEN.getRGB(), img.getRGB(xOf(app.pitchFreq), app.h*7/app.rows + h1/2));
		assertEquals(Color.ORANGE.getRGB(), img.getRGB(app.w*4/5-1, h1+5));	// the note's box
	}

	@Test
	public void passbandButtonPlaysQuicklyFromEdgeToEdge() throws Exception {
		click(app.freqButtons[2]);	// English (UK), 2,000-16,000 Hz: notes 95 (B6) to 131 (B9), both in the scale
		app.th.join();
		int[] p = pitches();
		assertEquals(22, p.length);
		assertEquals(95, p[0]);
		assertEquals(131, p[p.length-1]);
		for(int i = 0; i < p.length; i++){
			int note = p[i] % 12;
			assertTrue("major scale " + p[i], IntStream.of(app.majorScaleSteps).anyMatch(s -> s == note));
			if(i > 0) assertTrue("rising, no repeat", p[i] > p[i-1]);
		}
		// Twenty-two notes give 21 gaps, which must average at least 45 ms and less than 190 ms,
		// faster than a language button.
		assertTrue(millis(0, 21) >= 21*45 && millis(0, 21) < 21*190);
		assertEquals(0, app.playing);
	}

	@Test
	public void chartClickPlaysTheNearestNote() throws Exception {
		int x = app.w/2, y = app.h/2;	// about 1581 Hz
		mouse(MouseEvent.MOUSE_CLICKED, x, y);
		long t = System.nanoTime();
		app.th.join();
		// Even a single note keeps the thread alive for at least 450 ms.
		assertTrue((System.nanoTime() - t)/1000000 >= 450);
		assertArrayEquals(new int[]{91}, pitches());
		assertEquals("(G6)", app.pName);
		assertEquals(1568, Math.round(app.pitchFreq));
		assertEquals(Color.GREEN.getRGB(), draw().getRGB(x, y));
	}

	@Test
	public void hoverShowsFrequencyAndLanguageInsideABar() throws Exception {
		int h1 = app.h/app.rows;
		int y1 = app.h*5/app.rows, y2 = y1 + h1;	// German row, 300-6,000 Hz
		int x = xOf(1000);
		mouse(MouseEvent.MOUSE_MOVED, x, y1 + h1/2);
		BufferedImage img = draw();
		// The red hover marker is drawn near the bottom edge at the pointer's x.
		assertEquals(Color.RED.getRGB(), img.getRGB(x, app.h - 5));
		assertTrue("frequency above the axis", has(img, Color.RED, x, 0, x + 40, h1));
		assertTrue("language name", has(img, Color.GREEN, 0, y1, app.w, y2));

		for(int[] out : new int[][]{{xOf(100), y1 + h1/2}, {x, y1 + 2}}){	// left of the bar, above it
			mouse(MouseEvent.MOUSE_MOVED, out[0], out[1]);
			// Both points fall outside the German bar, so no green label may remain anywhere.
			assertFalse(has(draw(), Color.GREEN, 0, 0, app.w, app.h));
		}
	}

	@Test
	public void clicksWhileABandPlaysAreIgnored() throws Exception {
		click(app.labelButtons[7]);
		Thread band = app.th;
		click(app.freqButtons[1]);
		mouse(MouseEvent.MOUSE_CLICKED, app.w/2, app.h/2);
		// The same thread object proves that neither later click started playback.
		assertSame(band, app.th);
		band.join();
		assertArrayEquals(new int[]{91, 93, 95, 96, 98}, pitches());
		assertEquals(0, app.playing);
	}

	@Test
	public void pitchNames() {
		// MIDI note 60 is C4, and a sharp is written after the octave digit.
		assertEquals("(C4)", app.getPitchName(60));
		assertEquals("(C4#)", app.getPitchName(61));
		assertEquals("(B4)", app.getPitchName(71));
	}
}
