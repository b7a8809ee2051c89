// The game shell's start: a window from main, or the applet that an applet host creates
public class Game extends GameApplet {
	public static void main(String[] args) {
		new Game().startWindow(512, 344, "Game", false);
	}
}
