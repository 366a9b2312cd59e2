import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GlyphFont
{
	int charW[] = new int[256];
	Image sheet;
	int cellW, cellH;

	public void load(Image img)
	{
		sheet = img;
		cellW = img.getWidth() / 16;
		cellH = img.getHeight() / 16;
		for(int i=0; i<256; i++){
			if(i>83 && i<93) charW[i] = 0;
			else if(i == ':' || i == '7' || i == '8') charW[i] = 4;
			else charW[i] = cellW;
		}
	}

	public void unload()
	{
		sheet = null;
	}

	public void drawString(Graphics g, String text, int left, int y, int right)
	{
		char chars[] = text.toCharArray();
		int col = right;
		for(int i=0; i<chars.length; i++){
			char ch = chars[i];
			if(ch == ']'){
				col -= charW[ch];
			}
			else if(ch == '^'){
				col = right;
				y += 28;
			}
			else{
				// The width of the run up to the next ']' is measured only at a word's first
				// character, so a word wraps as a whole.
				if(i == 0 || chars[i-1] == ']' || chars[i-1] == '^'){
					int word = 0;
					for(int j=i; j<chars.length && chars[j] != ']'; j++)
						word += charW[chars[j]];
					if(col - word < left){
						col = right;
						y += 28;
					}
				}
				col -= charW[ch];
				g.drawRegion(sheet, (ch % 16) * cellW, (ch / 16) * cellH, cellW, cellH,
						Sprite.TRANS_NONE, col, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
