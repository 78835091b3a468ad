/*
 * Handles session events: it announces the app key on open, answers heartbeat requests, and passes
 * all other lines to IService. After 95 seconds of read idle it sets FLAG and disposes the
 * connector. A Timer started on each open checks FLAG every second, and while FLAG is set it
 * builds and starts a new Client every 10 seconds. The open session is kept in the static field
 * that MsgApi writes to.
 */
package cn.ralretix.client.client;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求处理
 */
public class ClientHandler extends IoHandlerAdapter {
    private Logger logger = LoggerFactory.getLogger(getClass());
    public static IoSession session;
    private String appKey;
    private IService service;
    private static final String HEARTBEATREQUEST = "x01";// 请求心跳，由服务端发送到客户端
    private static final String HEARTBEATRESPONSE = "x00";// 响应心跳，由客户端响应到服务端
    /**
     * Set by sessionIdle and cleared on each open; it is volatile because the timer thread reads
     * it.
     */
    public static volatile boolean FLAG = false;
    public static Timer timer;


    public ClientHandler(String appKey, IService service) {
        this.appKey = appKey;
        this.service = service;
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        // The first line identifies the client, for example "client:client1" with the default key.
        session.write("client:" + appKey);
        FLAG = false;
        // The timer is static and shared, so the one from an earlier session is cancelled before a
        // new one is scheduled.
        if (timer != null) {
            timer.cancel();
            System.gc();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Keeps making new clients until one of them opens a session and sessionOpened
                // clears FLAG.
                while (FLAG) {
                    logger.info("开始重连");
                    try {
                        Client client = new Client(service);
                        client.start();
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        logger.info("重连失败:{}", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }, 1000, 1000);
        ClientHandler.session = session;


    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        String msg = message.toString();
        // A heartbeat request is answered directly and never reaches the service.
        if (msg.equals(HEARTBEATREQUEST)) {
            session.write(HEARTBEATRESPONSE);
            return;
        }
        service.service(msg);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        // Sends "x03" before disposing; dispose(false) returns without waiting for the connector
        // to terminate.
        session.write("x03");
        logger.info("95s未收到消息重连");
        FLAG = true;
        if (Client.connector != null) {
            Client.connector.dispose(false);
        }

    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        logger.info("业务->接口:{}", cause.getMessage());

    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        super.sessionClosed(session);


    }
}
