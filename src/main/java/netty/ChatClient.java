/*
 * Wraps a Netty 3 client connection. start builds a bootstrap over a shared NIO channel factory
 * and installs one ClientHandler that passes events to the caller's MessageListener. It then
 * connects and blocks until the attempt finishes. The send methods wait on that same connect
 * future and write either a UTF-8 string or raw bytes. start must run before any send or closeTcp,
 * because future and channel are set only there.
 */
package netty;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.util.CharsetUtil;

public class ChatClient {
	
	/**
	 * Null until start; after that, start and each send set it from the connect future.
	 */
	private Channel channel = null;
	private ChannelFuture future = null;
	private static NioClientSocketChannelFactory channelFactory = null;

	/*
	 * 返回连接情况
	 */
	public Boolean isConnect(){
		// Only null before start, so a client that was never started reports false instead of
		// throwing.
		if(channel==null){
			return false;
		}
		return channel.isConnected();
	}
	
	/*
	 * 发送字符
	 */
	public void sendMessage(String msg) {
			// After start the future is already done, so this returns at once; if start never ran,
			// future is null and this throws.
			channel=future.awaitUninterruptibly().getChannel();
			channel.write(ChannelBuffers.copiedBuffer(msg, CharsetUtil.UTF_8));
	}
	
	/*
	 * 发送byte数组
	 */
	public void sendMessage(byte[] byteSend) {
			channel=future.awaitUninterruptibly().getChannel();
			// A dynamic buffer grows as bytes are written, so an array of any length fits.
			ChannelBuffer sendBuff = ChannelBuffers.dynamicBuffer();
			sendBuff.writeBytes(byteSend);
			channel.write(sendBuff);
	}
	/*
	 * 建立监听
	 */
	public void start(String host, int port, final MessageListener messageListener) throws Exception{
		// Two cached pools back the NIO transport: one for boss threads, one for worker threads.
		// They are made once, and every start of every client connects through them.
		synchronized (ChatClient.class) {
			if (channelFactory == null) {
				channelFactory = new NioClientSocketChannelFactory(
						Executors.newCachedThreadPool(), Executors.newCachedThreadPool());
			}
		}
		ClientBootstrap bootstrap = new ClientBootstrap(channelFactory);
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {

			public ChannelPipeline getPipeline() throws Exception {
				ChannelPipeline pipeline = Channels.pipeline();
				pipeline.addLast("handler", new ClientHandler(messageListener));
				return pipeline;
			}
		});	
		// connect is asynchronous; the await below blocks the caller until it succeeds or fails,
		// and channel is set either way, so isConnect tells which.
		future = bootstrap.connect(new InetSocketAddress(host, port));
		channel = future.awaitUninterruptibly().getChannel();
	}

	/*
	 * 销毁channel
	 */
	public void closeChannel() {
		if(channel!=null){
			channel.close();
		}

	}

	/*
	 * 断开连接
	 */
	public void closeTcp() {
		// Unlike closeChannel, this has no null check.
		channel.close();
	}
	/*
	 * 监听返回结果
	 */
	public interface MessageListener {

		public void onMessageReceived(MessageEvent messageEvent);

		public void channelConnected();

		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e);

		public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e);

		public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e);

	}

}
