/*
 * Breaks text into lines that fit a width; callers loop from 0, passing each result as the next
 * start until -1.
 */
import javax.microedition.lcdui.Font;

public class TextUtil {

	/**
	 * Finds where the line starting at start ends.
	 * @return -1 at the end of the text, else the end of the longest piece whose
	 * trimmed width fits, just after its last space where it has one
	 */
	public static int nextLineBreak(String text, Font font, int start, int width){
		if (start >= text.length()) return -1;
		// Starting one past start takes at least one character even when width is 0.
		int end = start + 1;
		while (end < text.length() && font.stringWidth(text.substring(start, end + 1).trim()) <= width){
			end++;
		}
		if (end < text.length()){
			int space = text.lastIndexOf(' ', end - 1);
			if (space > start) return space + 1;
		}
		return end;
	}
}
