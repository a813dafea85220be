/*
 * Netty upstream handler that passes each channel event to the ChatClient.MessageListener given at
 * construction. Netty's own context and event objects go to the listener unchanged. On an
 * exception it logs a warning and closes the channel before notifying the listener. The byte
 * counter starts at zero and is only read here.
 */
package netty;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.WriteCompletionEvent;

public class ClientHandler extends SimpleChannelUpstreamHandler {

	private static final Logger logger = Logger.getLogger(ClientHandler.class.getName());
	private final AtomicLong transferredBytes ;
	private ChatClient.MessageListener messsageListener = null;
	public ClientHandler(ChatClient.MessageListener messsageListener) {
		transferredBytes = new AtomicLong();
		this.messsageListener = messsageListener;
	}

	public long getTransferredBytes() {
		return transferredBytes.get();
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		
		 messsageListener.channelDisconnected(ctx, e);
	}
	
	@Override
	public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {
		 messsageListener.writeComplete(ctx, e);
	}
	
	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		// The listener gets only the notice, not the context or event.
		messsageListener.channelConnected();
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		 // ChatClient's pipeline has no decoder ahead of this handler, so the message inside the
		 // event is the raw ChannelBuffer.
		 messsageListener.onMessageReceived(e);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		// Close the connection when an exception is raised.
		logger.log(Level.WARNING, "Unexpected exception from downstream.", e.getCause());
		// The close is requested before the listener hears of the exception.
		e.getChannel().close();
		messsageListener.exceptionCaught(ctx, e);
	}

	
}
