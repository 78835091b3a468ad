/*
 * Loads the host, port and app key from a config file, then connects to a server over a MINA
 * line-based UTF-8 text protocol. The constructor fills the static HOSTNAME, PORT and appKey
 * fields, and start() uses them for the default address and for the ClientHandler that receives
 * session events. start() publishes its connector statically so ClientHandler can dispose it. A
 * filter placed first in the chain retries the connection when a session closes.
 */
package cn.ralretix.client.client;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Client {
    private Logger logger = LoggerFactory.getLogger(getClass());
    public static String HOSTNAME = "localhost";
    public static int PORT = 7090;
    public static String appKey = "client1";
    private IoSession session;
    private IService service;
    public static NioSocketConnector connector;

    public Client(IService service) {
        this.service = service;
        String fileName = "";
        // A "/" separator is taken as a Unix-like system, and anything else gets a Windows drive
        // path; if the file cannot be read, the defaults above stay.
        if (File.separator.equals("/")) {
            fileName = "/root/config.properties";
        } else {
            fileName = "C:/config.properties";
        }
        // ReadFile overwrites the static fields, so the address logged next reflects the file.
        ReadFile.readFileByLines(fileName);
        logger.info("连接地址[" + HOSTNAME + ":" + PORT + ":" + appKey + "]");
    }


    public void start() {
        // 创建非阻塞的client端Socket连接
        NioSocketConnector connector = new NioSocketConnector();
        // Published statically so ClientHandler.sessionIdle can dispose this connector, which
        // stops the reconnection loop below and leaves recovery to the handler's timer.
        Client.connector = connector;
        // 设置连接超时检查时间
        connector.setConnectTimeoutMillis(30000);
        // Both socket buffers are 1024 * 1024 = 1,048,576 bytes, the same size as the codec's line
        // limits set below.
        connector.getSessionConfig().setReceiveBufferSize(1024 * 1024);
        connector.getSessionConfig().setSendBufferSize(1024 * 1024);
        // 数据传输过程中编码和解码的过滤器,采用文本格式
        TextLineCodecFactory linCodec = new TextLineCodecFactory(Charset.forName("UTF-8"));
        linCodec.setDecoderMaxLineLength(1024 * 1024);//设置此解码器允许的最大行长度（以字节为单位）
        linCodec.setEncoderMaxLineLength(1024 * 1024);
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(linCodec));
        // 设置默认连接地址
        connector.setDefaultRemoteAddress(new InetSocketAddress(HOSTNAME, PORT));
        // 设置连接监听器
        connector.setHandler(new ClientHandler(appKey, service));
        // After 95 seconds with nothing read, ClientHandler.sessionIdle runs and triggers a
        // rebuild of the client.
        connector.getSessionConfig().setIdleTime(IdleStatus.READER_IDLE, 95);
        // 尝试断线重连
        connector.getFilterChain().addFirst("reconnection", new IoFilterAdapter() {
            @Override
            public void sessionClosed(IoFilter.NextFilter nextFilter, IoSession ioSession) {
                // Blocks the closing thread, retrying every 20 seconds until a connected session
                // is obtained or the connector is being disposed. The close event is not passed to
                // nextFilter, so the handler's sessionClosed is not reached through this chain.
                while (!connector.isDisposing()) {
                    try {
                        Thread.sleep(20000);
                        // Uses the default remote address set above, so a retry always targets the
                        // current HOSTNAME and PORT.
                        ConnectFuture future = connector.connect();
                        future.awaitUninterruptibly();// 等待连接创建完成
                        session = future.getSession();// 获取会话

                        // If the connect failed, getSession throws, and the catch keeps the loop
                        // going after the next 20-second sleep.
                        if (session.isConnected()) {
                            logger.info("断线重连[" + HOSTNAME + ":" + PORT + "]成功");
                            break;
                        }
                    } catch (Exception ex) {
                        logger.error("重连服务器登录失败,30秒再连接一次:{}");
                    }
                }
            }

        });
        // The first attempt blocks until the connection is made or the 30-second connect timeout
        // expires.
        ConnectFuture future = connector.connect();// 连接到服务器
        future.awaitUninterruptibly();// 等待连接创建完成
        // getSession() throws when the connect failed; the failure is logged, session stays null
        // and the connector is disposed so its selectors and threads are released.
        try {
            session = future.getSession();// 获取会话
        } catch (Exception e) {
            logger.info("连接失败:{}", e.getMessage());
            connector.dispose();
        }
        // session is non-null only when getSession succeeded, so the success line is logged only
        // for a live connection.
        if (session != null)
            logger.info("连接服务端" + HOSTNAME + ":" + PORT + "[成功]" + ",,时间:"
                    + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
    }
}
