/*
 * Runs a game loop on its own thread, either inside an applet host or in a standalone window, and
 * turns AWT key and mouse events into public flags and text buffers that the subclass hooks read.
 * Startup goes through startWindow or init and then run: the first pass sets state 2, loads the
 * archive and media while painting a progress bar, calls onInit and then sets state 0, after which
 * paint hands drawing to onDraw. Each loop pass sleeps, measures how long the last ten passes
 * took, calls onTick as often as needed to catch up, then calls onFrameEnd. pauseTimer is shared
 * by the host's start, stop and destroy calls and the loop: a positive value counts down to
 * shutdown, -1 asks the loop to end, and -2 marks that shutdown has begun.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

class GameApplet extends Applet implements Runnable {
	// Canvas size
	private int canvasWidth;
	private int canvasHeight;

	// Loop state
	private Thread gameThread;
	/**
	 * Milliseconds per frame: 60 by default, and setFrameDelay(fps) replaces it with 1000 / fps.
	 */
	private int frameDelay;
	/**
	 * Cap on onTick calls in one loop pass; past it the remaining backlog is dropped.
	 */
	private int maxSteps;
	/**
	 * Ring of the start times of the last ten passes, so one slot's age is the time ten passes
	 * took; a slot of 0 means no measurement yet.
	 */
	private long[] frameTimes;

	// Window/display fields
	public static GameFrame frame;
	private boolean appletMode;
	/**
	 * 0 runs normally, a positive value is a countdown of loop passes to shutdown, -1 asks the
	 * loop to stop and shut down, -2 means shutdown has started.
	 */
	private int pauseTimer;
	/**
	 * Rises by 6 on each pass that hits maxSteps and falls by 1 on every pass; once it goes above
	 * 25 it is reset and toggled is forced true.
	 */
	private int lagCounter;
	/**
	 * Added to every mouse y before it is stored.
	 */
	public int yOffset;
	/**
	 * Reset to 0 by key presses, mouse moves and mouse presses.
	 */
	public int inputIdle;
	/**
	 * 1 before loading, 2 while loading, 0 once running; paint picks between the progress screen
	 * and onDraw by it.
	 */
	public int state;
	public String statusText;

	// Loading screen fields (assets, progress bar, logo image)
	private boolean errorMode;
	/**
	 * progress and progressLabel keep the last values drawn so that paint can redraw the loading
	 * screen.
	 */
	private int progress;
	private String progressLabel;
	private Font titleFont;
	private Font boldFont;
	private Font smallFont;
	private Image logoImage;
	private Graphics graphics;

	// Input state fields
	private static String allowedKeys;
	public boolean keyLeftBrace;
	public boolean keyRightBrace;
	public boolean keyLeft;
	public boolean keyRight;
	public boolean keyUp;
	public boolean keyDown;
	public boolean keySpace;
	public boolean keyMute;
	/**
	 * Lower bound on the loop's sleep when it is ahead of schedule.
	 */
	public int minSleep;
	public int mouseX;
	public int mouseY;
	public int mouseButton;
	public int lastMouseButton;
	public int lastKey;
	public int lastKeyCode;
	/**
	 * Flipped by each F1 press and set by the lag check in run.
	 */
	public boolean toggled;
	/**
	 * typedText holds up to 20 allowed characters and currentInput up to 80; Enter copies them
	 * into the submitted fields without clearing them.
	 */
	public String typedText;
	public String submittedText;
	public String currentInput;
	public String submittedInput;

	/**
	 * Text table built once at class load by passing each literal through toXoredChars and then
	 * xorToString; the rest of the class reads the entries by index.
	 */
	private static String[] strings = {xorToString(toXoredChars("")), xorToString(toXoredChars("")),
			xorToString(toXoredChars("")), xorToString(toXoredChars("")), xorToString(toXoredChars("")), xorToString(toXoredChars("")),
			xorToString(toXoredChars("")), xorToString(toXoredChars("")), xorToString(toXoredChars("")), xorToString(toXoredChars("")),
			xorToString(toXoredChars("")),
			xorToString(toXoredChars("")), xorToString(toXoredChars("")), xorToString(toXoredChars("")),
			xorToString(toXoredChars("")), xorToString(toXoredChars("")), xorToString(toXoredChars("")), xorToString(toXoredChars("")), xorToString(toXoredChars("")),
			xorToString(toXoredChars("")), xorToString(toXoredChars("")), xorToString(toXoredChars("")), xorToString(toXoredChars("")), xorToString(toXoredChars("")),
			xorToString(toXoredChars(""))};

	/**
	 * Defaults suit the applet canvas; startWindow replaces the size, and all three fonts share
	 * the family in strings[9].
	 */
	public GameApplet() {
		canvasWidth = 512;
		canvasHeight = 344;
		state = 1;
		maxSteps = 1800;
		frameDelay = 60;
		frameTimes = new long[10];
		keyLeftBrace = false;
		keyRightBrace = false;
		keyLeft = false;
		keyRight = false;
		keyUp = false;
		keyDown = false;
		keySpace = false;
		keyMute = false;
		toggled = false;
		errorMode = false;
		typedText = "";
		submittedText = "";
		currentInput = "";
		submittedInput = "";
		progressLabel = strings[8];
		titleFont = new Font(strings[9], Font.PLAIN, 15);
		boldFont = new Font(strings[9], Font.BOLD, 13);
		smallFont = new Font(strings[9], Font.PLAIN, 12);
		minSleep = 1;
	}

	// Init and lifecycle hooks — subclasses override these
	protected void onInit() {
		// Called once after the startup assets are loaded
	}

	/**
	 * Declared synchronized like the key and mouse handlers, so the base version holds the same
	 * lock they do.
	 */
	protected synchronized void onTick() {
		// Called for every logic step — all game logic goes here
	}

	protected void onShutdown() {
		// Called during shutdown
	}

	// Called once per loop iteration after the logic steps
	protected synchronized void onFrameEnd() {
	}

	// Drawing hook — subclasses override this
	protected void onDraw() {
		// Called from paint() once loading has finished
	}

	// Set up a standalone window (no browser, no applet)
	protected final void startWindow(int width, int height, String title, boolean resizable) {
		appletMode = false;
		System.out.println(strings[1]);
		canvasWidth = width;
		canvasHeight = height;
		// frame becomes non-null here, which sends getGraphics, createImage and drawCentered's
		// font metrics through the window instead of the applet.
		frame = new GameFrame(this, width, height, title, resizable, false);
		state = 1;
		gameThread = new Thread(this);
		gameThread.start();
		// The priority is lowered after start, so the thread may already be running at the default
		// priority.
		gameThread.setPriority(Thread.MIN_PRIORITY);
	}

	// Subclasses can call this in onInit() to know which mode was chosen
	protected final boolean isApplet() {
		return appletMode;
	}

	// Set the target frame rate.
	protected final void setFrameDelay(int fps) {
		// Integer division: 60 fps gives 16 ms, and an fps of 0 throws ArithmeticException.
		frameDelay = 1000 / fps;
	}

	// Clear accumulated frame timing data.
	protected final void clearFrameTimes() {
		// Zeroed slots make run reuse the previous ratio and sleep until each slot is refilled.
		for(int i = 0; i < 10; ++i) {
			frameTimes[i]=0L;
		}
	}

	// Mouse and keyboard event handlers
	public final synchronized boolean keyDown(Event event, int k) {
		// The hook runs before any flag is updated, so it still sees the state from before this
		// key.
		onKeyPressed(k);
		lastKey = k;
		lastKeyCode = k;
		inputIdle = 0;
		if(k == Event.LEFT)
			keyLeft = true;
		if(k == Event.RIGHT)
			keyRight = true;
		if(k == Event.UP)
			keyUp = true;
		if(k == Event.DOWN)
			keyDown = true;
		if(k == ' ')
			keySpace = true;
		// Both cases of n and m set the mute flag.
		if(k == 'n' || k == 'm')
			keyMute = true;
		if(k == 'N' || k == 'M')
			keyMute = true;
		if(k == '{')
			keyLeftBrace = true;
		if(k == '}')
			keyRightBrace = true;
		// F1 flips on each press, not while it is held.
		if(k == Event.F1) {
			toggled = !toggled;
		}
		boolean allowed = false;
		// Linear scan: only keys listed in allowedKeys are appended to the text buffers.
		for (int i = 0; i < allowedKeys.length(); i++) {
			if(k == allowedKeys.charAt(i)) {
				allowed = true;
				break;
			}
		}
		// The length is checked before appending, so a buffer already at its limit (20 or 80)
		// ignores further keys.
		if(allowed && typedText.length() < 20)
			typedText += (char)k;
		if(allowed && currentInput.length() < 80)
			currentInput += (char)k;
		// Backspace drops the last character; on an empty buffer it does nothing.
		if(k == Event.BACK_SPACE && typedText.length() > 0)
			typedText = typedText.substring(0, typedText.length() - 1);
		if(k == Event.BACK_SPACE && currentInput.length() > 0)
			currentInput = currentInput.substring(0, currentInput.length() - 1);
		// Enter arrives as Event.ENTER (10) or as carriage return 13; either copies both buffers.
		if(k == Event.ENTER || k == 13) {
			submittedText = typedText;
			submittedInput = currentInput;
		}
		return true;
	}

	// Overridable for subclasses wanting raw key events
	protected void onKeyPressed(int i) {
	}

	public final synchronized boolean keyUp(Event event, int k) {
		// Only lastKey is cleared, so lastKeyCode still holds the last key after its release.
		lastKey = 0;
		if(k == Event.LEFT)
			keyLeft = false;
		if(k == Event.RIGHT)
			keyRight = false;
		if(k == Event.UP)
			keyUp = false;
		if(k == Event.DOWN)
			keyDown = false;
		if(k == ' ')
			keySpace = false;
		if(k == 'n' || k == 'm')
			keyMute = false;
		if(k == 'N' || k == 'M')
			keyMute = false;
		if(k == '{')
			keyLeftBrace = false;
		if(k == '}')
			keyRightBrace = false;
		return true;
	}

	public final synchronized boolean mouseMove(Event event, int x, int y) {
		mouseX = x;
		// With the window's offset, GameTest's press at y 74 is stored as 50.
		mouseY = y + yOffset;
		// A move always reports no button held.
		mouseButton = 0;
		inputIdle = 0;
		return true;
	}

	public final synchronized boolean mouseUp(Event event, int x, int y) {
		mouseX = x;
		mouseY = y + yOffset;
		mouseButton = 0;
		return true;
	}

	public final synchronized boolean mouseDown(Event event, int x, int y) {
		mouseX = x;
		mouseY = y + yOffset;
		// A meta press (the right button in AWT) gives button 2 when variant is 0 and button 1
		// otherwise.
		if(event.metaDown()) {
			mouseButton = 2;
			if(MediaLoader.variant != 0) {
				mouseButton = 1;
			}
		} else {
			mouseButton = 1;
		}
		// Keeps the button of this press after mouseUp resets mouseButton to 0.
		lastMouseButton = mouseButton;
		inputIdle = 0;
		// Notify subclasses of the click
		onMouseClick(mouseButton, x, y);
		return true;
	}

	// Called for every mouse press — override in subclasses to handle specific buttons
	protected void onMouseClick(int i, int x, int y) {
	}

	public final synchronized boolean mouseDrag(Event event, int x, int y) {
		mouseX = x;
		mouseY = y + yOffset;
		// With variant 0 a meta drag returns here with button 2; every other drag falls through to
		// button 1.
		if(event.metaDown()) {
			mouseButton = 2;
			if(MediaLoader.variant == 0) {
				return true;
			}
		}
		mouseButton = 1;
		return true;
	}

	// Applet lifecycle — called by the browser
	public final void init() {
		appletMode = true;
		System.out.println(strings[23]);
		canvasWidth = 512;
		canvasHeight = 344;
		state = 1;
		// From here ResourceLoader opens asset paths relative to the applet's URL instead of the
		// working directory.
		ResourceLoader.codeBase = getCodeBase();
		// run executes on a daemon thread and gameThread stays null, so destroy has no thread to
		// stop in applet mode.
		startDaemon(this);
	}

	public final void start() {
		// Cancels a pending stop countdown; negative values mean shutdown was requested and are
		// left alone.
		if(pauseTimer >= 0) {
			pauseTimer = 0;
		}
	}

	public final void stop() {
		if(pauseTimer >= 0) {
			// Shut down after about four seconds' worth of passes: with the 60 ms default that is
			// 4000 / 60 = 66 passes.
			pauseTimer = 4000 / frameDelay;
		}
	}

	public final void destroy() {
		// -1 makes the loop leave and shut down by itself; the 5 s wait gives it time to do so.
		pauseTimer = -1;
		try {
			Thread.sleep(5000L);
		} catch(Exception e) {
		}
		// If the loop already ran shutdown, pauseTimer is -2 and nothing more is done here.
		if(pauseTimer == -1) {
			System.out.println(strings[11]);
			shutdown();
			if(gameThread != null) {
				gameThread.stop();
				gameThread = null;
			}
		}
	}

	private final void shutdown() {
		// Set first, so neither the loop nor destroy runs shutdown a second time.
		pauseTimer = -2;
		System.out.println(strings[24]);
		onShutdown();
		try {
			Thread.sleep(1000L);
		} catch(Exception e) {
		}
		if(frame != null) {
			frame.dispose();
		}
		// Only window mode ends the VM; in an applet host the VM keeps running.
		if(!appletMode) {
			System.exit(0);
		}
	}

	// Main game loop
	public final void run() {
		// Loading happens once, on the first run in state 1; paint shows the progress screen while
		// state is 2.
		if(state == 1) {
			state = 2;
			graphics = getGraphics();
			loadAssets();
			drawProgress(0, strings[0]);
			onInit();
			state = 0;
		}
		int frameIndex = 0;
		// ratio is how much of a 256-unit frame one onTick covers: 256 means one tick per pass,
		// 128 means two.
		int ratio = 256;
		int sleepTime = 1;
		int accumulator = 0;
		for (int i = 0; i < 10; i++) {
			// Seeding every slot with the current time makes the first measurements valid.
			frameTimes[i] = System.currentTimeMillis();
		}
		while (pauseTimer >= 0) {
			if (pauseTimer > 0) {
				pauseTimer--;
				if (pauseTimer == 0) {
					shutdown();
					gameThread = null;
					return;
				}
			}
			int lastRatio = ratio;
			int lastSleep = sleepTime;
			ratio = 300;
			sleepTime = 1;
			long now = System.currentTimeMillis();
			// Estimate how far behind schedule the last ten frames ran
			if (frameTimes[frameIndex] == 0L) {
				ratio = lastRatio;
				sleepTime = lastSleep;
			} else if (now > frameTimes[frameIndex]) {
				// Ten passes should take 10 × frameDelay, so with 60 ms a measured 600 ms gives
				// 256 and 1200 ms gives 128; if no time has passed, ratio stays 300.
				ratio = (int)(2560 * frameDelay / (now - frameTimes[frameIndex]));
			}
			// The floor of 25 caps catching up at about eleven ticks per pass.
			if (ratio < 25)
				ratio = 25;
			// Ahead of schedule: one tick per pass, and the sleep fills the rest of the frame,
			// e.g. 60 − 400 / 10 = 20 ms when ten passes took 400 ms.
			if (ratio > 256) {
				ratio = 256;
				sleepTime = (int)(frameDelay - (now - frameTimes[frameIndex]) / 10L);
				if (sleepTime < minSleep)
					sleepTime = minSleep;
			}
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException interruptedexception) {
			}
			// The oldest slot is overwritten with this pass's start and the index moves on.
			frameTimes[frameIndex] = now;
			frameIndex = (frameIndex + 1) % 10;
			// Moving every stored time forward by the sleep keeps the sleep out of the next lag
			// measurement.
			if (sleepTime > 1) {
				for (int i = 0; i < 10; i++) {
					if (frameTimes[i] != 0L)
						frameTimes[i] += sleepTime;
				}
			}
			// Run as many logic steps as needed to catch up, up to maxSteps
			int steps = 0;
			// Ticks run until the accumulator reaches 256, e.g. three ticks from 0 with ratio 100
			// (0, 100, 200, 300).
			while (accumulator < 256) {
				onTick();
				accumulator += ratio;
				steps++;
				// Too far behind: the backlog is dropped instead of ticking further.
				if (steps > maxSteps) {
					accumulator = 0;
					lagCounter += 6;
					if (lagCounter > 25) {
						lagCounter = 0;
						toggled = true;
					}
					break;
				}
			}
			// Falls on every pass and may go below zero, so an overloaded pass adds 5 overall.
			lagCounter--;
			// Carries the remainder into the next pass: 300 leaves 44.
			accumulator &= 255;
			onFrameEnd();
		}
		// -1 means destroy asked for the stop; -2 means shutdown has already run.
		if (pauseTimer == -1) {
			shutdown();
		}
		gameThread = null;
	}

	// Skip the background clear and paint directly
	public final void update(Graphics graphics) {
		// Skips the default background clear before painting.
		paint(graphics);
	}

	public final void paint(Graphics graphics) {
		// While loading, the screen is repainted only once the logo exists.
		if(state == 2 && logoImage != null) {
			drawProgress(progress, progressLabel);
		} else if(state == 0) {
			onDraw();
		}
	}

	// Load startup assets and track download progress
	private final void loadAssets() {
		graphics.setColor(Color.black);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		byte[] archive = loadBytes(strings[22], strings[16], 0);
		// Without the archive there is no logo and no media, and run still goes on to onInit.
		if(archive == null) {
			return;
		}
		logoImage = decodeImage(ResourceLoader.extractEntry(strings[18], 0, archive));
		// Media fills slots 0 to 7 of MediaLoader.images in this order.
		MediaLoader.load(strings[17], 0, this);
		MediaLoader.load(strings[12], 1, this);
		MediaLoader.load(strings[20], 2, this);
		MediaLoader.load(strings[14], 3, this);
		MediaLoader.load(strings[13], 4, this);
		MediaLoader.load(strings[19], 5, this);
		MediaLoader.load(strings[15], 6, this);
		MediaLoader.load(strings[21], 7, this);
	}

	// Draw the loading progress bar with the logo image
	private final void drawProgress(int progressValue, String label) {
		try {
			// Centres a 281 × 148 block; the bar sits 90 pixels below its top.
			int x = (canvasWidth - 281) / 2;
			int y = (canvasHeight - 148) / 2;
			graphics.setColor(Color.black);
			graphics.fillRect(0, 0, canvasWidth, canvasHeight);
			if(!errorMode) {
				graphics.drawImage(logoImage, x, y, this);
			}
			x += 2;
			y += 90;
			progress = progressValue;
			progressLabel = label;
			graphics.setColor(new Color(132, 132, 132));
			if(errorMode) {
				graphics.setColor(new Color(220, 0, 0));
			}
			graphics.drawRect(x - 2, y - 2, 280, 23);
			// The fill is 277 × progress / 100 pixels wide, so 50 gives 138.
			graphics.fillRect(x, y, 277 * progressValue / 100, 20);
			graphics.setColor(new Color(198, 198, 198));
			if(errorMode) {
				graphics.setColor(new Color(255, 255, 255));
			}
			drawCentered(graphics, label, titleFont, x + 138, y + 10);
			if(!errorMode) {
				drawCentered(graphics, "", boldFont, x + 138, y + 30);
				drawCentered(graphics, strings[10], boldFont, x + 138, y + 44);
			}
			if(errorMode || MediaLoader.variant != 0) {
				graphics.setColor(new Color(132, 132, 152));
				drawCentered(graphics, strings[10], smallFont, x + 138, canvasHeight - 20);
			}
			// When set, the status line is drawn 120 pixels above the bar.
			if(statusText != null) {
				graphics.setColor(Color.white);
				drawCentered(graphics, statusText, boldFont, x + 138, y - 120);
			}
		} catch(Exception exception) {
		}
	}

	// Redraw just the progress bar without redrawing the logo
	protected final void drawLoadingBar(int progressValue, String label) {
		try {
			int x = (canvasWidth - 281) / 2;
			int y = (canvasHeight - 148) / 2;
			x += 2;
			y += 90;
			progress = progressValue;
			progressLabel = label;
			// The done part is filled and the rest painted black, so a shorter bar also clears
			// what was there; the logo is not redrawn.
			int barWidth = 277 * progressValue / 100;
			graphics.setColor(new Color(132, 132, 132));
			if(errorMode) {
				graphics.setColor(new Color(220, 0, 0));
			}
			graphics.fillRect(x, y, barWidth, 20);
			graphics.setColor(Color.black);
			graphics.fillRect(x + barWidth, y, 277 - barWidth, 20);
			graphics.setColor(new Color(198, 198, 198));
			if(errorMode) {
				graphics.setColor(new Color(255, 255, 255));
			}
			drawCentered(graphics, label, titleFont, x + 138, y + 10);
		} catch(Exception exception) {
		}
	}

	// Draw text centered at the given coordinates
	protected final void drawCentered(Graphics graphics, String s, Font font, int x, int y) {
		Component component;
		// In window mode the font metrics come from the window.
		if(frame != null) {
			component = frame;
		} else {
			component = this;
		}
		FontMetrics fontmetrics = component.getFontMetrics(font);
		graphics.setFont(font);
		// Half the string width is taken off x, and a quarter of the line height is added to y.
		graphics.drawString(s, x - fontmetrics.stringWidth(s) / 2, y + fontmetrics.getHeight() / 4);
	}

	// Decode a raw 8-bit paletted image from the packed asset data format
	private final Image decodeImage(byte[] data) {
		// Width and height are unsigned 16-bit little-endian at bytes 12 and 14; the & 0xff keeps
		// a low byte such as 200 from going negative.
		int width = (data[13] & 0xff) * 256 + (data[12] & 0xff);
		int height = (data[15] & 0xff) * 256 + (data[14] & 0xff);
		byte[] reds = new byte[256];
		byte[] greens = new byte[256];
		byte[] blues = new byte[256];
		for(int i = 0; i < 256; i++) {
			// Palette entry i is three bytes from 18 + 3i, stored blue, green, red.
			reds[i] = data[20 + i * 3];
			greens[i] = data[19 + i * 3];
			blues[i] = data[18 + i * 3];
		}
		IndexColorModel indexcolormodel = new IndexColorModel(8, 256, reds, greens, blues);
		byte[] pixels = new byte[width * height];
		int pos = 0;
		// Rows are stored bottom-up
		for(int row = height - 1; row >= 0; row--) {
			for(int col = 0; col < width; col++) {
				// Pixels start at 786, which is 18 + 256 × 3 past the palette; rows are read last
				// to first to flip them upright.
				pixels[pos++] = data[col + 786 + row * width];
			}
		}
		return createImage(new MemoryImageSource(width, height, indexcolormodel, pixels, 0, width));
	}

	// Read a game asset file, reporting progress on the loading bar
	protected byte[] loadBytes(String filePath, String fileName, int progressValue) {
		byte[] inputBytes = null;
		int unpackedSize = 0;
		int packedSize = 0;
		InputStream inputstream = null;
		System.out.println(strings[5]);
		try {
			drawLoadingBar(progressValue, strings[7] + fileName + strings[4]);
			inputstream = ResourceLoader.openStream(filePath);
			DataInputStream datainputstream = new DataInputStream(inputstream);
			byte[] header = new byte[6];
			datainputstream.readFully(header, 0, 6);
			// Both sizes are 24-bit big-endian: bytes 0-2 unpacked, bytes 3-5 packed.
			unpackedSize = ((header[0] & 0xff) << 16) + ((header[1] & 0xff) << 8) + (header[2] & 0xff);
			packedSize = ((header[3] & 0xff) << 16) + ((header[4] & 0xff) << 8) + (header[5] & 0xff);
			drawLoadingBar(progressValue, strings[7] + fileName + strings[3]);
			int bytesRead = 0;
			inputBytes = new byte[packedSize];
			while(bytesRead < packedSize) {
				int chunkSize = packedSize - bytesRead;
				// Reading in chunks of at most 1000 bytes lets the bar update as the file arrives.
				if(chunkSize > 1000) {
					chunkSize = 1000;
				}
				datainputstream.readFully(inputBytes, bytesRead, chunkSize);
				bytesRead += chunkSize;
				// The shown figure runs from 5 to 100: 500 of 1000 bytes read gives 5 + 47 = 52.
				drawLoadingBar(progressValue, strings[7] + fileName + strings[6] + (5 + bytesRead * 95 / packedSize) + "");
			}

			datainputstream.close();
		} catch(IOException ioException) {
			// A missing or cut-short file gives null, its stream closed
			try {
				if(inputstream != null) {
					inputstream.close();
				}
			} catch(IOException closeException) {
			}
			return null;
		}
		drawLoadingBar(progressValue, strings[2] + fileName);
		// Decompress if needed
		byte[] outputBytes;
		// Equal sizes mean the bytes were stored as they are; otherwise they are inflated into a
		// buffer of the unpacked size.
		if(packedSize != unpackedSize) {
			outputBytes = new byte[unpackedSize];
			Decompressor.decompress(outputBytes, unpackedSize, inputBytes, packedSize, 0);
		} else {
			outputBytes = inputBytes;
		}
		return outputBytes;
	}

	// Graphics/image abstraction — works in both applet and window modes
	public Graphics getGraphics() {
		if(frame != null) {
			return frame.getGraphics();
		}
		return super.getGraphics();
	}

	public Image createImage(int width, int height) {
		if(frame != null) {
			return frame.createImage(width, height);
		}
		return super.createImage(width, height);
	}

	// Pass-throughs to the applet implementations
	public URL getCodeBase() {
		return super.getCodeBase();
	}

	public URL getDocumentBase() {
		return super.getDocumentBase();
	}

	public String getParameter(String name) {
		return super.getParameter(name);
	}

	// Open a socket connection — works in both window and applet modes
	protected Socket openSocket(String host, int port) throws IOException {
		// In applet mode the code base host is tried first; with variant 0 that socket is
		// returned, otherwise it is closed and the given host is used.
		if(isApplet()) {
			Socket socket = new Socket(InetAddress.getByName(getCodeBase().getHost()), port);
			if(MediaLoader.variant == 0) {
				// A 2706 ms read timeout, and Nagle's algorithm turned off so small writes go out
				// at once.
				socket.setSoTimeout(2706);
				socket.setTcpNoDelay(true);
				return socket;
			}
			socket.close();
		}
		Socket socket = new Socket(InetAddress.getByName(host), port);
		socket.setSoTimeout(2706);
		socket.setTcpNoDelay(true);
		return socket;
	}

	// Start a daemon (background) thread running the given Runnable
	protected void startDaemon(Runnable runnable) {
		Thread thread = new Thread(runnable);
		// A daemon thread does not keep the VM alive on its own.
		thread.setDaemon(true);
		thread.start();
	}

	// Empty strings and strings of two or more characters pass through unchanged; a single character is XORed with 0x58.
	private static char[] toXoredChars(String s) {
		char[] chars = s.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length != 1) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x58;
		return chars;
	}

	// Decode a string table entry by XORing it with a repeating five-value key.
	private static String xorToString(char[] chars) {
		// Position i uses key i % 5, so the sixth character reuses the first key; the same pass
		// applied twice gives back the input, and intern makes equal results share one instance.
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 74;
					break;
				case 1:
					key = 28;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 88;
					break;
			}
			chars[i] ^= key;
			i++;
		}
		return new String(chars).intern();
	}
	static {
		// frame is static, so every instance uses the last window created.
		frame=null;
		// Characters accepted for text input
		allowedKeys = xorToString(toXoredChars(""));
	}
}
