/*
 * Starts one window through startWindow before all tests and waits until loading has ended and a
 * tick has run. Input is driven by handing AWT Events to the shared frame's handleEvent and
 * checking the public fields the handlers set. CountingGame counts onTick calls and records the
 * button passed to onMouseClick, and openSocket is checked against a loopback server.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Event;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The window start as Game.main makes it, with keyboard and mouse as the window delivers them
class GameTest {
	static class CountingGame extends Game {
		/**
		 * Volatile because the loop thread writes it and the test thread reads it.
		 */
		volatile int ticks;
		int clickedButton;

		protected synchronized void onTick() {
			ticks++;
		}

		protected void onMouseClick(int button, int x, int y) {
			clickedButton = button;
		}
	}

	static CountingGame game = new CountingGame();

	/**
	 * Polls every 50 ms, up to 200 times (about 10 s), then asserts the condition.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for(int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void deliver(int id, int x, int y, int key, int modifiers) {
		GameApplet.frame.handleEvent(new Event(GameApplet.frame, 0L, id, x, y, key, modifiers));
	}

	// The window is left open: closing it ends the VM
	@BeforeAll
	static void startWindow() throws InterruptedException {
		game.startWindow(512, 344, "Game", false);
		waitFor(() -> game.state == 0 && game.ticks > 0);
	}

	@Test
	void keysSetAndClearTheirFlagsAndEnterSubmitsTypedText() {
		deliver(Event.KEY_ACTION, 0, 0, Event.LEFT, 0);
		assertTrue(game.keyLeft);
		deliver(Event.KEY_ACTION_RELEASE, 0, 0, Event.LEFT, 0);
		assertFalse(game.keyLeft);
		// Key 8 is backspace; on an empty buffer it leaves the text empty.
		deliver(Event.KEY_PRESS, 0, 0, 8, 0);
		assertEquals("", game.typedText);
		game.typedText = "abc";
		// Key 10 is Enter, which copies typedText into submittedText.
		deliver(Event.KEY_PRESS, 0, 0, 10, 0);
		assertEquals("abc", game.submittedText);
	}

	@Test
	void mousePressLessTheTitleOffsetWithMetaAsButtonTwo() {
		// Meta gives button 2 with variant 0, and y 74 becoming 50 means this window's yOffset is
		// -24.
		deliver(Event.MOUSE_DOWN, 100, 74, 0, Event.META_MASK);
		assertEquals(100, game.mouseX);
		assertEquals(50, game.mouseY);
		assertEquals(2, game.mouseButton);
		assertEquals(2, game.clickedButton);
	}

	@Test
	void openSocketConnectsWithTimeoutAndNoDelay() throws Exception {
		// Port 0 lets the system pick a free port.
		try(ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket socket = game.openSocket("localhost", server.getLocalPort())) {
			assertTrue(socket.isConnected());
			assertEquals(2706, socket.getSoTimeout());
			assertTrue(socket.getTcpNoDelay());
		}
	}
}
