/*
 * Runs the Ajrumiya MIDlet in a headless emulator and checks it through the screens it shows,
 * reflection on ReaderCanvas fields, and pixels painted into an offscreen image. Each test starts
 * a fresh run through launch, and most go through reader, which writes record-store values before
 * leaving the splash screen. Screen changes are awaited by polling rather than assumed to happen
 * at once.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class AjrumiyaTest
{
	static final int GLYPH = 0x000060;

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, then asserts the condition once more so
	 * that a timeout fails the test.
	 */
	static void waitFor(BooleanSupplier done) throws Exception {
		for(int i=0; i<100 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	static Displayable current() {
		return Ajrumiya.instance.display.getCurrent();
	}

	static void waitForCurrent(Displayable d) throws Exception {
		waitFor(() -> current() == d);
	}

	/**
	 * Starts the emulator with an in-memory record store and waits for an instance other than the
	 * one present before the call, so a leftover instance from an earlier test cannot end the
	 * wait.
	 */
	static SplashCanvas launch() throws Exception {
		Ajrumiya old = Ajrumiya.instance;
		Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Ajrumiya"});
		waitFor(() -> Ajrumiya.instance != null && Ajrumiya.instance != old && current() instanceof SplashCanvas);
		return (SplashCanvas) current();
	}

	static void save(String store, String value) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		rs.addRecord(value.getBytes(), 0, value.length());
		rs.closeRecordStore();
	}

	// the reader, first painted by the runtime, with the launch count and the saved serial the test gives
	static ReaderCanvas reader(String serial, String launches) throws Exception {
		SplashCanvas splash = launch();
		// The records are written while the splash is showing, before the key press that leads to
		// the reader.
		if(serial != null) save("MAjrumiya1", serial);
		if(launches != null) save("Rec", launches);
		splash.keyPressed(Canvas.KEY_NUM0);
		ReaderCanvas canvas = Ajrumiya.instance.canvas;
		waitFor(() -> !canvas.awal);
		return canvas;
	}

	/**
	 * getDeclaredField searches only the object's own class, so private fields of ReaderCanvas are
	 * reachable but inherited ones are not.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static String page(ReaderCanvas canvas) throws Exception {
		return (String) field(canvas, "pageText");
	}

	static void command(ReaderCanvas canvas, String name) throws Exception {
		canvas.commandAction((Command) field(canvas, name), canvas);
	}

	/**
	 * Returns the pixels row by row, so pixel (x, y) is at index y * width + x.
	 */
	static int[] paint(ReaderCanvas canvas) {
		int w = canvas.getWidth(), h = canvas.getHeight();
		Image img = Image.createImage(w, h);
		canvas.paint(img.getGraphics());
		int rgb[] = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		return rgb;
	}

	static boolean glyph(ReaderCanvas canvas, int rgb[], int x, int y) {
		// The alpha byte is masked off so that only the RGB colour is compared with GLYPH.
		return (rgb[y * canvas.getWidth() + x] & 0xFFFFFF) == GLYPH;
	}

	@Test
	public void startShowsSplashThenReaderAsksForSerial() throws Exception {
		SplashCanvas splash = launch();
		splash.keyPressed(Canvas.KEY_NUM0);
		waitFor(() -> current() instanceof Form && "Serial Number".equals(current().getTitle()));
	}

	@Test
	public void serialCheckWarnsQuitsAndReturnsAfterTenLaunches() throws Exception {
		ReaderCanvas canvas = reader(null, null);
		waitForCurrent(canvas.form);
		// Each of the first three wrong serials raises a "Belum cocok" alert, and the fourth ends
		// the MIDlet, which clears Ajrumiya.instance.
		for(int i=1; i<=4; i++){
			canvas.textField1.setString("x");
			canvas.commandAction(canvas.c4, canvas.form);
			if(i < 4) waitFor(() -> current() instanceof Alert && "Belum cocok".equals(current().getTitle()));
		}
		assertNull(Ajrumiya.instance);

		canvas = reader(null, null);
		waitForCurrent(canvas.form);
		canvas.commandAction(canvas.c5, canvas.form);
		assertNull(Ajrumiya.instance);

		// Even with a saved serial, a launch count of 10 brings the serial form back.
		canvas = reader("saved", "10");
		waitForCurrent(canvas.form);
	}

	@Test
	public void pageIsDrawnRightToLeftLineByLine() throws Exception {
		ReaderCanvas canvas = reader("saved", null);
		assertTrue(page(canvas).startsWith("bab]1]^bab]2]"));
		int rgb[] = paint(canvas);
		// The right margin is 5 pixels. The pixel just inside it on the first line holds a glyph,
		// the pixel just outside does not, and the next line is 28 pixels lower.
		int right = canvas.getWidth() - 5, y = canvas.topMargin + 1;
		assertTrue(glyph(canvas, rgb, right - 1, y));
		assertFalse(glyph(canvas, rgb, right + 1, y));
		assertTrue(glyph(canvas, rgb, right - 1, y + 28));
	}

	@Test
	public void wrappedWordsStayOnThePageLines() throws Exception {
		ReaderCanvas canvas = reader("saved", null);
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<60; i++)
			sb.append("kata]");
		// Sixty words ended by '^' are enough for wrapPage(0) to fill every line of the page.
		canvas.pageChars = (sb + "^").toCharArray();
		canvas.wrapPage(0);
		int rgb[] = paint(canvas);
		int bottom = canvas.topMargin + canvas.linesPerPage * 28;
		for(int y=canvas.topMargin; y<bottom; y+=28)
			assertTrue(glyph(canvas, rgb, canvas.getWidth() - 6, y + 1));
		// No glyph pixel may appear below the last page line or in the leftmost 5 columns.
		for(int y=0; y<canvas.getHeight(); y++)
			for(int x=0; x<canvas.getWidth(); x++)
				if(y >= bottom || x < 5)
					assertFalse(glyph(canvas, rgb, x, y));
	}

	@Test
	public void pagesGoOnAndBack() throws Exception {
		ReaderCanvas canvas = reader("saved", null);
		String first = page(canvas);
		// KEY_NUM8 turns the page forward and KEY_NUM2 turns it back. Four more forward turns
		// reach the last page, where a further forward press leaves the page unchanged.
		canvas.keyPressed(Canvas.KEY_NUM8);
		assertTrue(page(canvas).startsWith("bab]7]"));
		canvas.keyPressed(Canvas.KEY_NUM2);
		assertEquals(first, page(canvas));
		for(int i=0; i<4; i++)
			canvas.keyPressed(Canvas.KEY_NUM8);
		String last = page(canvas);
		assertTrue(last.startsWith("bab]25]"));
		canvas.keyPressed(Canvas.KEY_NUM8);
		assertEquals(last, page(canvas));
		canvas.keyPressed(Canvas.KEY_NUM2);
		assertTrue(page(canvas).startsWith("bab]19]"));
	}

	@Test
	public void chapterKeysMoveBetweenChapters() throws Exception {
		ReaderCanvas canvas = reader("saved", null);
		String index = page(canvas);
		// KEY_NUM4 goes to the next chapter, KEY_NUM6 goes back, and KEY_NUM5 returns to the index
		// at chapter 0. Twenty-nine forward presses stop at chapter 28.
		canvas.keyPressed(Canvas.KEY_NUM4);
		assertEquals(1, canvas.chapter);
		assertTrue(page(canvas).startsWith("bab]1]judul]"));
		canvas.keyPressed(Canvas.KEY_NUM6);
		assertEquals(index, page(canvas));
		canvas.keyPressed(Canvas.KEY_NUM4);
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertEquals(0, canvas.chapter);
		assertEquals(index, page(canvas));
		for(int i=0; i<29; i++)
			canvas.keyPressed(Canvas.KEY_NUM4);
		assertEquals(28, canvas.chapter);
		assertTrue(page(canvas).startsWith("bab]28]"));
	}

	@Test
	public void indexCommandOpensTheIndex() throws Exception {
		ReaderCanvas canvas = reader("saved", null);
		String index = page(canvas);
		canvas.keyPressed(Canvas.KEY_NUM4);
		command(canvas, "cmIndex");
		assertEquals(0, canvas.chapter);
		assertEquals(index, page(canvas));
	}

	@Test
	public void cariBabOpensTheChapterAsked() throws Exception {
		ReaderCanvas canvas = reader("saved", null);
		command(canvas, "cmCari");
		waitForCurrent(canvas.searchForm);
		canvas.searchField.setString("7");
		canvas.commandAction(canvas.cmSearchOk, canvas.searchForm);
		waitForCurrent(canvas);
		assertTrue(page(canvas).startsWith("bab]7]judul]"));

		String shown = page(canvas);
		// The inputs 0 and 29 lie outside 1 to 28 and raise an alert, while the empty string
		// raises none. In every case the chapter and page stay unchanged, and afterwards the
		// search form is still current.
		String wrong[] = {"0", "29", ""};
		for(int i=0; i<wrong.length; i++){
			command(canvas, "cmCari");
			waitForCurrent(canvas.searchForm);
			canvas.searchField.setString(wrong[i]);
			canvas.commandAction(canvas.cmSearchOk, canvas.searchForm);
			if(wrong[i].length() > 0)
				waitFor(() -> current() instanceof Alert && "Nomor Bab antara 1 - 28".equals(((Alert) current()).getString()));
			assertEquals(7, canvas.chapter);
			assertEquals(shown, page(canvas));
		}
		assertSame(canvas.searchForm, current());
		canvas.commandAction(canvas.cmSearchCancel, canvas.searchForm);
		waitForCurrent(canvas);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		ReaderCanvas canvas = reader("saved", null);
		command(canvas, "cmExit");
		// After exit, the static instance is cleared and the emulator no longer reports an
		// Ajrumiya as its current MIDlet.
		assertNull(Ajrumiya.instance);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Ajrumiya);
	}
}
