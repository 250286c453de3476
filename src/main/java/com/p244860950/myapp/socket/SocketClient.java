/*
 * Opens a UDP or TCP MINA connection to host:port on a background ConnectThread, making up to
 * three attempts a second apart. Success is reported through the ClientCallback. The constructor
 * and reqConnect both call startConnect, which builds a fresh connector with a ClientHandler and
 * retires any earlier connect thread and its connector. Once a live session exists, startNetTrans
 * creates a WriteThread, and uploadToServer sends bytes only while the session is connected.
 * connector and session are shared between callers and the connect thread.
 */
package com.p244860950.myapp.socket;

import android.util.Log;

import java.net.InetSocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class SocketClient {
	public static final String TAG = "SocketClient";

	/**
	 * Any protocol value other than NET_PROTOCOL_UDP selects TCP.
	 */
	public static final int NET_PROTOCOL_UDP = 0;
	public static final int NET_PROTOCOL_TCP = 1;

	int protocol = NET_PROTOCOL_UDP;
	IoConnector connector;
	/**
	 * Set by the connect thread; read by uploadToServer and reqDisConnect.
	 */
	IoSession session;

	private ClientCallback mClientCallback;
	private ConnectThread mConnectThread;
	private WriteThread mWriteThread;

	private String host;
	private int port;

	public SocketClient(int protocol, String host,int port, ClientCallback clientCallback) {
		this.host = host;
		this.port = port;
		this.protocol = protocol;
		this.mClientCallback = clientCallback;
		this.startConnect();
	}

	/**
	 * synchronized so that calls from the constructor and reqConnect cannot interleave while
	 * connector and mConnectThread are replaced.
	 */
	private synchronized void startConnect() {

		if (protocol == NET_PROTOCOL_UDP) {
			Log.d(TAG, "UDP CONNECT START");
			connector = new NioDatagramConnector();
		} else {
			Log.d(TAG, "TCP CONNECT START");
			connector = new NioSocketConnector();
		}

		connector.setHandler(new ClientHandler(mClientCallback));

		// close() stops the old thread's retries; its connector, with any session it opened, is
		// then disposed.
		if (null != mConnectThread) {
			mConnectThread.close();
			mConnectThread.connector.dispose();
			mConnectThread = null;
		}

		mConnectThread = new ConnectThread(host, port);
		mConnectThread.start();
	}

	private synchronized void startNetTrans() {
		Log.d(TAG, "startNetTrans");
		// Only creates the object; writes later run it directly.
		mWriteThread = new WriteThread();
	}

	private class ConnectThread extends Thread {
		final String host;
		final int port;
		/**
		 * Captured at construction, so a later startConnect cannot change which connector this
		 * thread uses or which one gets disposed.
		 */
		final IoConnector connector = SocketClient.this.connector;
		private volatile boolean closed;

		private ConnectThread(String host, int port) {
			this.host = host;
			this.port = port;
		}

		public void run() {

			Log.d(TAG, "NET CONNECT START");

			// 重试次数
			int tryCount = 3;

			// tryCount-- > 0 allows three attempts (3, 2, 1), and closed is checked before each
			// one.
			while (!closed && tryCount-- > 0) {
				synchronized (this) {
					ConnectFuture future =
							connector.connect(new InetSocketAddress(host, port));
					// Blocks until this attempt connects or fails, ignoring interrupts.
					future.awaitUninterruptibly();
					if (future.isConnected()) {
						session = future.getSession();
						Log.d(TAG, "client CONNECT session: " + session);

						if(session != null && session.isConnected()) {
							if(null != mClientCallback) {
								mClientCallback.connected();
							}
							break;
						}
					}
					try {
						// A one-second pause between attempts, which close() cuts short through
						// notify on the same monitor.
						wait(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}


			}

			if (session != null && session.isConnected()) {
				startNetTrans();
			}

			Log.d(TAG, "NET CONNECT END");
		}

		public synchronized void close() {
			// volatile so the run loop sees the flag.
			closed = true;
			notify();
		}
	}

	public void reqConnect(int protocol,String host,int port) {

		this.protocol = protocol;
		this.host = host;
		this.port = port;
		startConnect();
	}


	public void reqDisConnect() {
		if(session != null && session.isConnected()) {
			// close(true) closes at once without flushing pending writes.
			session.close(true);
		}

		if(connector.isActive()) {
			connector.dispose();
		}

	}

	public void uploadToServer(byte[] buffer,int length) {
		boolean isSessionConnected = isSessionConnected();
		Log.d(TAG, "sendData() " + isSessionConnected);

		// 会话已连接时才发送
		if (isSessionConnected) {
			write(buffer,length);
		}
	}

	private void write(byte[] buffer ,int length) {
		if(null != mWriteThread) {
			mWriteThread.write(buffer,length);
			// run() executes on the caller's thread, so uploadToServer blocks until the write
			// completes.
			mWriteThread.run();
		}
	}

	boolean isSessionConnected() {
		if (connector != null && session != null && session.isConnected()) {
			return true;
		} else
			return false;
	}

	private class WriteThread extends Thread {
		private boolean isWrite = false;
		private byte[] buffer;
		private int length;

		private void WriteThread() {
			isWrite = false;
		}

		public void run() {
			// isWrite is set by write() and cleared before sending, so each write() leads to at
			// most one send.
			if(isWrite && isSessionConnected()) {
				isWrite = false;
				// Only the first length bytes are put. flip() sets position 0 and limit to the
				// bytes put.
				IoBuffer sendBuffer = IoBuffer.allocate(length);
				sendBuffer.put(buffer, 0, length);
				sendBuffer.setAutoExpand(true);
				sendBuffer.flip();
				session.write(sendBuffer).awaitUninterruptibly();
			}

			Log.d(TAG, "TCP WRITE END");
		}

		public synchronized void write(byte[] buffer,int length) {
			this.buffer = buffer;
			this.length = length;
			this.isWrite = true;
			notify();
		}

		public synchronized void close() {
			isWrite = false;
			notify();
		}
	}
}
