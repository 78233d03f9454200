/*
 * Holds HTTP connections in front of the stub server so a test can act on the UI while a request
 * is in flight. Constructing a Gate repoints evdavan.server at its own loopback port. Each
 * accepted socket waits in relay until open forwards it to the real server or close drops it. Both
 * open and close first wait for a request to arrive.
 */
package com.evdavan.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * 测试用的闸门：立在 evdavan.server 指向的替身服务器前，收下请求却先不转发，让测试在答复到来前操作界面；
 * open() 把请求交给替身服务器并传回答复，之后的请求直接去替身服务器；close() 断开连接，这些与之后的请求就像连不上服务器那样失败。
 * 两者都先等到收下了请求。
 */
public class Gate {

	private final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	/**
	 * Field initializers run before the constructor body, so this captures the stub server address
	 * before the constructor overwrites it.
	 */
	private final URI target = URI.create(System.getProperty("evdavan.server"));
	private final CountDownLatch decided = new CountDownLatch(1);
	private final List<Socket> held = new CopyOnWriteArrayList<Socket>();
	private volatile boolean opened;

	public Gate() throws IOException {
		System.setProperty("evdavan.server", "http://127.0.0.1:" + listener.getLocalPort());
		Thread accepting = new Thread(() -> {
			try {
				while (true) {
					Socket client = listener.accept();
					held.add(client);
					start(() -> relay(client));
				}
			} catch (IOException closed) {
				// 闸门已关
			}
		});
		accepting.setDaemon(true);
		accepting.start();
	}

	public void open() throws InterruptedException {
		awaitRequest();
		// opened is set before the latch is released, so waiting relays see it and forward their
		// requests.
		opened = true;
		System.setProperty("evdavan.server", target.toString());
		decided.countDown();
	}

	public void close() throws IOException, InterruptedException {
		awaitRequest();
		decided.countDown();
		// Closing the listener ends the accept loop, and closing the held sockets fails the
		// pending requests.
		listener.close();
		for (Socket client : held) {
			client.close();
		}
	}

	/** 等到至少收下了一个请求（最多 10 秒） */
	private void awaitRequest() throws InterruptedException {
		for (int i = 0; i < 500 && held.isEmpty(); i++) {
			Thread.sleep(20);
		}
	}

	private static void start(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	private void relay(Socket client) {
		try {
			decided.await();
			if (!opened) {
				client.close();
				return;
			}
			Socket server = new Socket(target.getHost(), target.getPort());
			start(() -> copy(client, server));
			copy(server, client);
		} catch (IOException | InterruptedException e) {
			// 连接已断
		}
	}

	private static void copy(Socket from, Socket to) {
		byte[] buffer = new byte[8192];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// Shutting the output signals end of stream to the other side, while the copy in the
			// reverse direction may still be running.
			to.shutdownOutput();
		} catch (IOException e) {
			// 另一端已关
		}
	}
}
