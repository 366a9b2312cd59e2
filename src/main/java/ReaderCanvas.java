/*
 * Shows a licensed, paged reader for a book split into numbered chapter resources, drawn with a
 * bitmap glyph font cut from one packed image resource. The constructor builds the font, computes
 * today's day code and the serial expected for it, builds the serial form and opens chapter 0. The
 * first paint reads the stored serial and a start counter from two record stores, then either
 * draws the page or hands the screen to the serial form. Paging runs through the shared history
 * vector of page start offsets: wrapPage extends it, keyPressed trims it, and the back and term
 * flags tell wrapPage which way the reader moved.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class ReaderCanvas extends Canvas implements CommandListener
{
	Font font = Font.getFont(Font.FACE_MONOSPACE,
			Font.STYLE_BOLD,
			Font.SIZE_SMALL);//Font standar untuk mobile java

	private Command cmExit = new Command("Exit", Command.EXIT, 1);
	private Command cmIndex = new Command("Index", Command.BACK, 2);
	private Command cmMatan = new Command("Matan", Command.BACK, 2);
	private Command cmOK = new Command("OK", Command.SCREEN, 2);
	private Command cmCari= new Command("Cari Bab", Command.BACK,1);
	/**
	 * pageText holds the wrapped text of the shown page as handed to GlyphFont.drawString.
	 */
	private String pageText = null, serialText = null;
	private GlyphFont glyphFont;
	int fontHeight;
	int bottomY;
	int width ;
	Form form,searchForm; 
	TextField textField1, searchField;
	Command c4, c5, cmSearchOk, cmSearchCancel;
	private Date date;
	Calendar calendar = Calendar.getInstance();
	/**
	 * time is the five-digit day code shown on the serial form; top is the serial that code must
	 * be answered with.
	 */
	String time = "", top = "";
	/**
	 * wrongCount counts failed serial entries in this run; irec mirrors the counter kept in the
	 * "Rec" store.
	 */
	int wrongCount = 0, irec = 0;
	boolean awal = true;
	boolean serialValid = false;
	char pageChars[];
	int linesPerPage;
	int chapter;
	int topMargin;
	int end=0;
	/**
	 * term is set after a forward wrapPage that pushed no new start, meaning the shown page is the
	 * chapter's last; back is set while stepping up so wrapPage pushes nothing.
	 */
	boolean term = false;
	boolean back = false;
	boolean terjemah = false;
	byte[] bookBytes;
	byte[] bookIndexBytes;
	Image largeImage, logoImage,image;
	/**
	 * Offsets into pageChars; the last element is the start of the page after the shown one,
	 * unless term is set, and the element before it is the start of the shown page.
	 */
	Vector history; //menyatakan bahwa history merupakan sebuah tumpukan dengan tipe Vector

	public ReaderCanvas()
	{
		fontHeight = font.getHeight();
		bottomY = getHeight() - 10;
		width = getWidth();
		computeLayout();
		history = new Vector();
		bookBytes = readTitleBytes();
		// The three images are fixed slices of the 3507-byte resource, and largeImage must exist
		// before load() builds the glyph font from it.
		largeImage=Image.createImage(bookBytes,1871,1636);
		logoImage=Image.createImage(bookBytes,919,952);
		image=Image.createImage(bookBytes,0,919);
	 	
		load();
		// computeDate must run first because computeSerialCode parses time and buildSerialForm
		// shows it.
		computeDate();
		computeSerialCode();
		buildSerialForm();
		addCommand(cmIndex);
		addCommand(cmCari);
		addCommand(cmExit);
		
		setCommandListener(this);
		
		 // Chapter 0 is the index; wrapPage(0) fills the first page and pushes the start of the
		 // second onto history.
		 loadChapter(0);
	
		 wrapPage(0);
	}

	public void commandAction(Command c, Displayable s){
		if(c == c4){ 
			checkSerial();
		}
		if(c==cmIndex){
			chapter=0;
			loadChapter(0);
			wrapPage(0);
			repaint();
		}
		if(c==cmExit || c==c5){
			Ajrumiya.quitApp();
		}
		if(c==cmCari){
			buildSearchForm();
			Ajrumiya.instance.display.setCurrent(searchForm);
		}
		if(c==cmSearchCancel){
			Ajrumiya.instance.display.setCurrent(this);
		}
		if(c==cmSearchOk){
			if(searchField.getString().equals("")){
				return;
			}
			int n;
			try{
				// A non-numeric entry becomes 0 so it fails the range check below with the same
				// alert.
				n=Integer.parseInt(searchField.getString());
			}
			catch(NumberFormatException e){
				n=0;
			}
			if(n>28 || n==0){
				Alert a=new Alert("Error","Nomor Bab antara 1 - 28",null,AlertType.ERROR);
				a.setTimeout(Alert.FOREVER);
				// After the alert is dismissed the search form returns so the number can be
				// retyped.
				Ajrumiya.instance.display.setCurrent(a,searchForm);
			}
			else{
			
			chapter=n;
			// Clearing back lets the first wrapPage push the next page start.
			back=false;
			loadChapter(chapter);
			wrapPage(0);
			repaint();
			Ajrumiya.instance.display.setCurrent(this);
			}
		}
	}

	protected void paint(Graphics g)
	{
		// The stored serial and counter are read only once, on the first paint.
		if(awal){
			loadSerialState();
		}
		if(serialValid){
			g.setColor(0x5BFFF6);
			g.fillRect(0,0, getWidth(),getHeight());
	    	g.setColor(0x0000FF);
	    	g.drawRect(1,1, getWidth()-3,getHeight()-3);
			
			glyphFont.drawString(g, pageText, 5,topMargin,getWidth() - 5); //menuliskan hasil dari wrapPage	
		}
		else{
			// Without a valid serial the page is never drawn and the serial form takes the screen
			// instead.
			Ajrumiya.instance.display.setCurrent(form);			
		}		
	}

	void buildSerialForm()
	{
		form = new Form("Serial Number");
		form.setCommandListener(this);
		// The label shows the day code the serial must match; the field takes at most 8
		// characters.
		textField1 = new TextField("No. ID : "+time+"\n"+"Dapatkan Serial Number di \nhttp://reader-books.example","",8,TextField.ANY);
		form.append(textField1);
		c4 = new Command("Ok", Command.BACK, 0);
		c5 = new Command("Cancel", Command.BACK, 1);
		form.addCommand(c4);
		form.addCommand(c5);
		setCommandListener(this);
	}
	
	void buildSearchForm(){
		searchForm=new Form("Cari Bab");
		searchForm.setCommandListener(this);
		searchField= new TextField("Masukan nomor bab yang anda cari 1 - 28","",2,TextField.PHONENUMBER);
		searchForm.append(searchField);
		cmSearchOk = new Command("Ok", Command.BACK, 0);
		cmSearchCancel = new Command("Cancel", Command.BACK, 1);
		searchForm.addCommand(cmSearchOk);
		searchForm.addCommand(cmSearchCancel);
		setCommandListener(this);
	}

	void checkSerial()
	{
		// top was computed from the date at construction, so the entry is checked against that
		// day's code.
		if (textField1.getString().equals(top)){
			saveSerial();
			serialValid = true;
			irec = 0;
			// A correct serial resets the stored start counter to 0.
			saveRecord(irec);
			Ajrumiya.instance.display.setCurrent(this);
		}
		else{
			wrongCount++;
			Alert a = new Alert("Belum cocok", "Serial Number belum cocok.\nCoba lagi..!", null, AlertType.ERROR);
			a.setTimeout(Alert.FOREVER);
			Ajrumiya.instance.display.setCurrent(a, this);
			serialValid = false;
			// The fourth wrong entry in one run ends the application.
			if(wrongCount>3)Ajrumiya.quitApp();
		}	
	}

	void saveSerial(){
		try{
			RecordStore rs = RecordStore.openRecordStore("MAjrumiya1", true);
			// Record 1 is overwritten when present, so the store keeps a single serial.
			if(rs.getNumRecords() == 0)
				rs.addRecord((""+textField1.getString()).getBytes(),0,(""+textField1.getString()).getBytes().length);
			else
				rs.setRecord(1,(""+textField1.getString()).getBytes(),0,(""+textField1.getString()).getBytes().length);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}

	}

	void loadSerialState()
	{
		String serialNumber = "";
		try
		{
			RecordStore rs = RecordStore.openRecordStore("MAjrumiya1",true);
			if(rs.getNumRecords() > 0){
				// Any stored record counts as valid; its content is not compared with top.
				serialNumber = new String(rs.getRecord(1));
				rs.closeRecordStore();
				serialValid = true;
			}
		}
		catch (Exception e)
		{
		}
		loadRecord();
		// Each start raises the counter; past 10 the serial is treated as invalid and the new
		// count is not saved. Example: stored 10 becomes 11, fails, and the next start reads 10
		// again and fails again.
		irec++;
		if(irec>10)
			serialValid = false;
		else saveRecord(irec);
		awal =false;
	}

	void computeDate()
	{
		date = new Date();
		calendar.setTime(date);
		String day="";
		String month="";
		
		if(calendar.get(Calendar.DAY_OF_MONTH)<10){
			day = "0"+calendar.get(Calendar.DAY_OF_MONTH);
		}
		else
		day = ""+calendar.get(Calendar.DAY_OF_MONTH);
		
		// Calendar.MONTH is zero-based, so January gives "00"; months 10 and 11 need no padding.
		if(calendar.get(Calendar.MONTH)<10){
			month = "0"+calendar.get(Calendar.MONTH);
		}
		else
		month = ""+calendar.get(Calendar.MONTH);
			
		
		// Example: weekday 3, day 5, month 6 gives "30506".
		time = calendar.get(Calendar.DAY_OF_WEEK)+""+day+""+month;
	}

	// kode serial: awalan menurut hari dalam minggu, lalu jumlah tanggal dan bulan
	void computeSerialCode()
	{
		int cd = 0, ndate1 = 0, ndate2 = 0;
		String code = "000";
		String rel = time;
		// Characters 1-2 hold the day and 3-4 the month from time.
		ndate1 = Integer.parseInt(rel.substring(1,3));
		ndate2 = Integer.parseInt(rel.substring(3,5));
		// DAY_OF_WEEK runs 1 to 7, and any digit outside 1-6 takes the last prefix.
		if(rel.charAt(0)=='1') code="41A"; else
		if(rel.charAt(0)=='2') code="51S";  else
		if(rel.charAt(0)=='3') code="53S"; else
		if(rel.charAt(0)=='4') code="12R"; else
		if(rel.charAt(0)=='5') code="14K"; else
		if(rel.charAt(0)=='6') code="10J"; else code="54S";

		// Example: day 05 and month 06 give 11, so top is the prefix plus "11"; a sum of 9 is
		// padded to "09". The sum is at most 31+11, so always two digits.
		cd = ndate1+ndate2;
		if(cd<10)
			top = code+"0"+cd;
		else
			top = code+cd;
	}

	protected void keyPressed(int keyCode){ //untuk mengakses handphone
		
		if(keyCode==getKeyCode(Canvas.UP) || keyCode==KEY_NUM2 || keyCode==-1 ){		
			back=true;
			// Unless term is set, the last element is the start of the next page and is dropped;
			// the element before the new last one is then the previous page's start. On the last
			// page nothing was pushed, so nothing is dropped.
			if(history.size()>2){
				if(!term)
					history.removeElementAt(history.size()-1);
				else
					term=false;
				wrapPage(((Integer) history.elementAt(history.size()-2)).intValue());
				repaint();
			}
			if(history.size()==2){
				term=false;
				wrapPage(((Integer) history.elementAt(history.size()-2)).intValue());
				repaint();
			}
		}
		if(keyCode==getKeyCode(Canvas.DOWN) || keyCode==KEY_NUM8 || keyCode==-2){
			back=false;		
				// On the last page the last element is the shown page's own start, so the same
				// page is redrawn and term stays set.
				wrapPage(((Integer) history.elementAt(history.size()-1)).intValue());
				repaint();
		}	
		
		// Right steps back a chapter and left steps forward, bounded to chapters 0 to 28.
		if(keyCode==getKeyCode(Canvas.RIGHT) || keyCode==KEY_NUM6 || keyCode==-4){	
			back=false;
			if(chapter>0){
				chapter--;
				loadChapter(chapter);
				wrapPage(0);
			}
			repaint();
		}				
		if(keyCode==getKeyCode(Canvas.LEFT) || keyCode==KEY_NUM4 || keyCode==-3){	
			back=false;
			if(chapter<28){
				chapter++;
				loadChapter(chapter);
				wrapPage(0);
			}
			repaint();
		}
		if(keyCode==getKeyCode(Canvas.FIRE) || keyCode==KEY_NUM5 || keyCode==-5){
			chapter=0;
			loadChapter(chapter);
			wrapPage(0);
			repaint();
		}
	}

	public void loadChapter(int i)
	{
		// Each chapter starts with history holding only offset 0.
		history.removeAllElements();
		history.addElement(new Integer(0));
		StringBuffer sb = new StringBuffer();
		InputStream is = getClass().getResourceAsStream("data/"+i);
		try{
			int c;
			while((c = is.read()) != -1)
				sb.append((char)c);
			is.close();
		}
		catch(Exception e){
			// On a read failure pageChars keeps the previous chapter's text.
			return;
		}
		pageChars = sb.toString().toCharArray();
	}

	void computeLayout(){
		// Each line takes 28 pixels; for a 320-pixel height this gives 11 lines and a top margin
		// of 6.
		linesPerPage = (getHeight() - 2) / 28;
		topMargin = (getHeight() - linesPerPage*28) / 2;
	}

	// ']' memisahkan kata, '^' memaksa baris baru
	public void wrapPage(int start){ // untuk memunculkan text
		// Lays text out right to left: col starts at the right edge and drops by each word's width
		// plus its separator, and a word that would cross the left margin starts a new line.
		int size = pageChars.length;
		int right = getWidth() - 5;
		int col = right,left=5,word=0;
		int sub=0, lineCount = 1;
		
		// A separator at the start offset is skipped so the page begins with text.
		if(pageChars[start]==']')sub++;
		if(pageChars[start]=='^')sub++;
		
		if(sub>0){
			start++;
		}
		
		StringBuffer sbWord = new StringBuffer();
		StringBuffer sbLine = new StringBuffer();
		
		int page=1;
		// count is compared after wrapping to see whether a next-page start was pushed.
		int count= history.size();
		
		wrap: {
			for(int i=start; i<size; i++){
				char ch = pageChars[i];
				int cw = glyphFont.charW[ch];
				if(ch == ']' ||  ch=='^') {
					if(word>0) {
						if(col - word < left) {
							col = right;
							lineCount++;
							if(lineCount > linesPerPage){
								// end is the offset of the first character of the word that did
								// not fit, so that word opens the next page; it is pushed only
								// when moving forward and inside the chapter.
								end=i-sbWord.length();
								if(!back){
									if(pageChars[end]=='^' && end<size){
										end+=1;
									}
									if(end<size){
										history.addElement(new Integer(end));
									}
								}
								break wrap;
							}
						}
						sbLine.append(sbWord);
						sbLine.append(']');
						sbWord = new StringBuffer();
					}
					col -= (word + cw);
					word = 0;
				} else {
					sbWord.append(ch);
					// Characters 84 to 92 add no width, ':', '7' and '8' add 4, and others add
					// their glyph width.
					if(ch>83 && ch<93)word+=0;
					else
					if(ch == ':' ||  ch=='7'  ||  ch=='8') {
						word+=4;
					}
					else
						word += cw;
				}
				// '^' forces a new line, which also counts toward linesPerPage.
				if(ch == '^'){
					col = right;
					lineCount++;
					if(lineCount > linesPerPage){
						end=i-sbWord.length();
						if(!back){
							if(end<size){
								end+=1;
							}
							if(end<size){
								history.addElement(new Integer(end));
							}
						}
						break wrap;
					}
					// The '^' is kept at the front of the next word so it stays in the line text.
					sbWord.append('^');
				}
			}
		}
		// term is set only when moving forward and no start was pushed, meaning the text ran out
		// before the page filled.
		if(back || count !=history.size() ){
			term = false;
		}
		else{
			term = true;
		}
		pageText = sbLine.toString();

		if(word > 0) {
			col -= word;
			sbLine.append(sbWord);
			sbWord = new StringBuffer();
		}
	}

	void saveRecord(int irec){
		try{
			// The "Rec" store keeps the counter as decimal text in record 1.
			RecordStore rs = RecordStore.openRecordStore("Rec",true);
			if(rs.getNumRecords() == 0){
				rs.addRecord((""+irec).getBytes(),0,(""+irec).getBytes().length);
			}
			else
				rs.setRecord(1,(""+irec).getBytes(),0,(""+irec).getBytes().length);
			rs.closeRecordStore();
		}
		catch (Exception e){
			System.out.println("rec gagal");
		}
	}

	void loadRecord(){
		try{
			RecordStore rs = RecordStore.openRecordStore("Rec",true);
			if(rs.getNumRecords() == 0){
				rs.closeRecordStore();
				return;
			}
			// irec keeps its value if the store is empty or the record fails to parse.
			irec = Integer.parseInt(new String(rs.getRecord(1)));
		}
		catch (Exception e){
		}
	}


	public void load()
	{
		glyphFont= new GlyphFont();
		glyphFont.load(largeImage);// proses beban yang akan dimuat ke dalam memory
	}

	public void unload()
	{
		glyphFont.unload();  // tidak terpakai
		glyphFont= null;
	}
	byte[] readTitleBytes(){ //fungsi ini adalah tempat proses pembacaan bytes
		byte [] b= new byte[3507];
		InputStream in = this.getClass().getResourceAsStream("images/judul");
		try{
			// readFully needs all 3507 bytes; a short or missing resource ends the application.
			new DataInputStream(in).readFully(b);
			in.close();
		}
		catch(Exception e){
			Ajrumiya.quitApp();
		}
		return b;

	}
}
