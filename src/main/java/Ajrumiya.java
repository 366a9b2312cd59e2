import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Ajrumiya extends MIDlet{
	
	static Ajrumiya instance; //menyatakan bahwa harus ada sebuah objek dari Ajrumiya
    Display display; //memunculkan tampilan di layar Handphone
    ReaderCanvas canvas; //membuat objek baru dari kelas ReaderCanvas
    
    public Ajrumiya(){
    	instance = this;
    	canvas = new ReaderCanvas(); //inisialisasi objek yang anda buat dengan kelas ReaderCanvas
    	display = Display.getDisplay(this); //Nilai dari objek display berasal dari layar Handphone ini
    }

    protected void startApp() { //Jika Program Dimulai Maka Akan mengalami kejadian berikut
        new SplashCanvas(display, canvas);//tampilkan layar pembuka, lalu pindah ke canvas
    }

    protected void destroyApp(boolean unconditional) { 
    }

    protected void pauseApp() {
    	
    }

//menutup aplikasi
    public static void quitApp() { 
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
