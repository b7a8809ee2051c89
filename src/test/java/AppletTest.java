import static org.junit.jupiter.api.Assertions.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

// The applet's lifecycle as a browser drives it: shown on a page, init, start, then stop; sockets in applet mode
class AppletTest {
	static class CountingGame extends Game {
		volatile boolean shutDown;

		protected void onShutdown() {
			shutDown = true;
		}
	}

	@Test
	void initRunsTheLoopAndStopShutsDownWithoutEndingTheVM() throws Exception {
		CountingGame game = new CountingGame();
		URL codeBase = Path.of("target", "no-such-folder").toUri().toURL();
		game.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return codeBase;
			}

			public URL getCodeBase() {
				return codeBase;
			}

			public String getParameter(String name) {
				return null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		Frame page = new Frame();
		page.add(game);
		page.setSize(512, 344);
		page.setVisible(true);
		game.init();
		game.start();
		GameTest.waitFor(() -> game.state == 0);
		// Variant 1 connects to the host given: the socket to the code base's host (loopback for a file URL) is closed
		MediaLoader.variant = 1;
		try(ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
				Socket socket = game.openSocket("localhost", server.getLocalPort());
				Socket toCodeBase = server.accept()) {
			toCodeBase.setSoTimeout(2000);
			assertEquals(-1, toCodeBase.getInputStream().read());
		}
		MediaLoader.variant = 0;
		game.stop();
		GameTest.waitFor(() -> game.shutDown);
		page.dispose();
	}
}
