/*
 * Adapts MINA session events to a ClientCallback. Each received IoBuffer is copied into a new byte
 * array and passed on with its length. A closed session is reported as disconnect.
 */
package com.p244860950.myapp.socket;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class ClientHandler extends IoHandlerAdapter {
	
	public static final String TAG = "ClientHandler";
	
	private ClientCallback mClientCallback;
	
	public ClientHandler(ClientCallback clientCallback) {
		mClientCallback = clientCallback;
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
        // The cast throws ClassCastException for any message that is not an IoBuffer.
        IoBuffer buffer = (IoBuffer) message;
        int limit = buffer.limit();
        // The array is sized to limit, and receive gets that same count.
        byte[] buff = new byte[limit];
        buffer.get(buff);
        if(null != mClientCallback) {
        	mClientCallback.receive(limit,buff);
        }
	}
	
	@Override
	public void exceptionCaught(IoSession session, Throwable cause)	throws Exception {
		// The callback is not told here; only a session close reaches it, as disconnect.
		super.exceptionCaught(session, cause);
	}
	
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
		if(null != mClientCallback) {
    		mClientCallback.disconnect();
        }
	}
}
