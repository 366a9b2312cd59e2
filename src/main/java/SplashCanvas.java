/*
 * Shows a full-screen splash with a centered image and a footer text, then passes the display to
 * the next screen after 20 seconds or at the first key or pointer press. The constructor makes
 * itself current, showNotify loads the image once and starts the countdown, and dismiss, reached
 * from the timer task or from input, cancels the timer and shows next.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas
{
	private Display	display;		 
	private Displayable next;
	private Timer timer;
	private Image gambar = null;
	private int awal;
	private int imgHeight, imgWidth;
	
	Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	int width = 0, fontHeight = 0;
	String siteText = "reader-books.example";
	String translationText = "dan Terjemah Indonesia";
	
	public SplashCanvas(Display display, Displayable next){//fungsi SplashCanvas
		imgHeight =0; imgWidth = 0;
		timer = new Timer();
		// The footer width is measured once and used to center siteText in paint.
		width = font.stringWidth(siteText);
		fontHeight = font.getHeight();
		
		
		setFullScreenMode(true);//disini layar full syarat utama
		this.display = display;//nilai tampilan display adalah mendapat user interface
		this.next = next; 
		
		display.setCurrent(this);
	}
	
	protected void keyPressed(int keyCode){
		dismiss();
	}
	
	protected void paint(Graphics g){//isi layar dengan gambar
		g.setColor(0x8CE3B5);
	   	g.fillRect(0,0, getWidth(),getHeight());
	   	g.setColor(0x5DFF);
	   	g.drawRect(1,1, getWidth()-3,getHeight()-3);
	    g.drawRect(2,2, getWidth()-5,getHeight()-5);
	    g.drawRect(3,3, getWidth()-7,getHeight()-7);
	    g.setColor(0xFF0000);
	    // The red frame stops above the footer band.
	    g.drawRect(4,4, getWidth()-9,getHeight()-(fontHeight+9+2));
		
		g.setFont(font);
		g.setColor(0xffffff);
		// The image is centered with the size stored by showNotify.
		g.drawImage(gambar, (getWidth()-imgWidth)/2, (getHeight()-imgHeight)/2, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFF00);
		// The footer band is fontHeight+2 high and ends 4 pixels above the bottom edge.
		g.fillRect(4, getHeight()-(fontHeight+6), getWidth()-4*2, fontHeight+2);
		g.setColor(0);
		g.drawString(siteText,(getWidth()-width)/2,getHeight()-(fontHeight+6),Graphics.TOP | Graphics.LEFT);
	}
	
	protected void pointerPressed(int x, int y) {
		dismiss();
	}
	
	protected void showNotify()//muat gambar lalu mulai hitung mundur
	{
		if(gambar == null){//gambar hanya dimuat sekali
			try{
				gambar = Image.createImage("/ajr.png");//inisilisasi objek untuk memanggil fungsi create image
			}
			catch(Exception e){
				// If the image fails to load no countdown is scheduled, so only a key or pointer
				// press leaves the splash.
				return;
			}
		}
		imgHeight = gambar.getHeight(); 
		imgWidth = gambar.getWidth();
		awal = getHeight();
		// The countdown fires after 20000 ms, that is 20 seconds.
		timer.schedule(new CountDown(this),20000);
	}

	private void dismiss(){
		// Cancelling keeps the countdown from running once input has already dismissed the splash.
		timer.cancel();   
		display.setCurrent(next);//ekeskusi syntax ini memunculkan main menu dari program ini
	}

	/**
	 * Runs on the timer thread and calls dismiss on its owner.
	 */
	private static class CountDown extends TimerTask {
		private final SplashCanvas owner;
		public void run() {
			owner.dismiss();
		}
		private CountDown(SplashCanvas owner){
			this.owner = owner;
		}
	}
}
