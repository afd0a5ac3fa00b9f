/*
 * Runs the crcp protocol over TCP sockets. connect or accept performs the handshake, then open
 * lists the Session in mSessions, schedules its PING on mTimer and starts one reader thread for
 * it. The reader parses frames: a REPLY completes the future waiting in the session's calls map,
 * and a MSG is queued on the single dispatch thread, which hands it to the service registered
 * under the target id and writes a REPLY when the call id is nonzero. Every frame goes out through
 * write, which locks the session's output stream. A lost session is shut down once by lost, and
 * the listener is told on the dispatch thread after the messages already queued.
 */
package com.evrebex.maxhub.crcp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One crcp end point: the phone connects with it ({@link #connect}), the display accepts with it
 * ({@link #accept}); the services added to it talk to their counterparts at the other end.
 *
 * <p>Wire format (ours): one TCP connection per session carrying frames "u32 length, u8 kind,
 * body", fields in DataOutput encoding. The client sends HELLO (client id, heartbeat ms, auth key,
 * its service ids); the server answers WELCOME (session id, its service ids) or BYE (reason). Both
 * ends then send PING every heartbeat/4 ms, and a session that receives nothing for the heartbeat
 * time is lost. MSG (call id, target service id, op, args) is handed to the service of that id;
 * a call id other than 0 is answered by REPLY (call id, args or -1 for no such service). BYE ends
 * the session. Args are tagged values (N null, S string, I int, J long, D double, Z boolean,
 * B bytes). Service ids are those of ServiceType ("video_mirror.c", "photo_transfer.s", ...) and
 * ours for the other ends ("media_transfer.c", "device_info", ...).
 */
public class Crcp {

    /**
     * Codes passed to ConnectCallback.onError and ICrcpListener.onError.
     */
    public static final int ERROR_FAILED = -1;
    public static final int ERROR_TIMEOUT = -12;
    public static final int ERROR_REFUSED = -13;

    /**
     * Kind byte of a frame; body places it right after the four length bytes.
     */
    private static final int HELLO = 1;
    private static final int WELCOME = 2;
    private static final int PING = 3;
    private static final int BYE = 4;
    private static final int MSG = 5;
    private static final int REPLY = 6;
    /**
     * Largest accepted frame length, 32 << 20 = 33,554,432 bytes; readFrame rejects larger lengths
     * before it allocates.
     */
    private static final int MAX_FRAME = 32 << 20;
    /**
     * How long call waits for a REPLY before returning null.
     */
    private static final int CALL_TIMEOUT_MS = 3000;

    private final String mClientId;
    /**
     * Services keyed by id; an incoming MSG is routed through this map by its target id, and
     * writeIds advertises the keys during the handshake.
     */
    private final Map<String, Service> mServices = new ConcurrentHashMap<>();
    /**
     * Open sessions, put here by open and removed by finish.
     */
    private final Map<String, Session> mSessions = new ConcurrentHashMap<>();
    /**
     * Shared by all sessions; incrementAndGet starts at 1, so call ids are nonzero and 0 stays
     * free to mark one-way sends.
     */
    private final AtomicInteger mCallIds = new AtomicInteger();
    /**
     * One thread, so services get messages in the order the readers queued them, and disconnect
     * notices queued by lost come after those messages.
     */
    private final ExecutorService mDispatcher = Executors.newSingleThreadExecutor(daemon("crcp-dispatch"));
    /**
     * One timer thread sends the PINGs of every session.
     */
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(daemon("crcp-heartbeat"));
    private volatile ICrcpListener mListener;
    /**
     * With the default of 13000 ms, open sends a PING every 13000 / 4 = 3250 ms.
     */
    private volatile int mHeartBeatTimeout = 13000;
    /**
     * An empty key on a server turns off the key check in accept.
     */
    private volatile String mAuthKey = "";

    /**
     * State of one open connection: peerServices holds the ids the other end announced, calls
     * holds the futures of unanswered call ids, and closed lets shutdown happen only once.
     */
    private static class Session {
        final String id;
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final String[] peerServices;
        final Map<Integer, CompletableFuture<Object[]>> calls = new ConcurrentHashMap<>();
        final AtomicBoolean closed = new AtomicBoolean();
        /**
         * Null until open schedules the timer, so finish checks it.
         */
        ScheduledFuture<?> heartbeat;

        Session(String id, Socket socket, DataInputStream in, DataOutputStream out, String[] peerServices) {
            this.id = id;
            this.socket = socket;
            this.in = in;
            this.out = out;
            this.peerServices = peerServices;
        }
    }

    public Crcp(String clientId) {
        mClientId = clientId;
    }

    public void setListener(ICrcpListener listener) {
        mListener = listener;
    }

    public void addService(Service service) {
        // Links the service back so its send and call reach this Crcp. Ids are advertised only
        // during a handshake, so a service added later is not in the list already sent to open
        // sessions.
        service.mCrcp = this;
        mServices.put(service.getId(), service);
    }

    /**
     * Also the limit for connecting and for the handshake.
     */
    public void setHeartBeatTimeout(int timeoutMs) {
        // connect uses it for the connect timeout, the read timeout and the heartbeat it sends.
        // accept uses it only until the client's heartbeat replaces it in open.
        mHeartBeatTimeout = timeoutMs;
    }

    /**
     * A client sends this key; a server with a key refuses clients that send another.
     */
    public void setAuthKey(String key) {
        // A null key is stored as empty.
        mAuthKey = key == null ? "" : key;
    }

    /**
     * Connects on a thread of its own and reports to the callback from there.
     */
    public void connect(final String host, final int port, final ConnectCallback callback) {
        new Thread(() -> {
            // Read once, so the connect timeout, the read timeout and the advertised heartbeat
            // agree even if the setter runs meanwhile.
            int timeout = mHeartBeatTimeout;
            Socket socket = new Socket();
            // Stays ERROR_REFUSED when the answer arrives but is not WELCOME, such as the BYE a
            // server sends for a wrong key.
            int error = ERROR_REFUSED;
            try {
                socket.connect(new InetSocketAddress(host, port), timeout);
                // Bounds the wait for the server's answer.
                socket.setSoTimeout(timeout);
                socket.setTcpNoDelay(true);
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                // HELLO body: client id, heartbeat ms, auth key, then this end's service ids.
                ByteArrayOutputStream hello = body(HELLO);
                DataOutputStream w = new DataOutputStream(hello);
                w.writeUTF(mClientId);
                w.writeInt(timeout);
                w.writeUTF(mAuthKey);
                writeIds(w);
                write(out, hello);
                DataInputStream f = readFrame(in);
                if (f.readUnsignedByte() == WELCOME) {
                    String sessionId = f.readUTF();
                    String[] services = readStrings(f);
                    // open runs first, so the session is already listed and can send when
                    // onConnected fires; welcome is null because only a server sends one.
                    open(new Session(sessionId, socket, in, out, services), timeout, null);
                    // The callback gets a copy, so changing it cannot alter the session's
                    // peerServices.
                    callback.onConnected(sessionId, services.clone());
                    return;
                }
            } catch (SocketTimeoutException e) {
                // This catch has to come before the IOException one, because
                // SocketTimeoutException is a subclass of it.
                error = ERROR_TIMEOUT;
            } catch (IOException e) {
                error = ERROR_FAILED;
            }
            // Also reached when the answer is not WELCOME, since only the success path returns.
            closeQuietly(socket);
            callback.onError(error);
        }, "crcp-connect").start();
    }

    /**
     * Server side: reads the client's HELLO from a freshly accepted socket, answers it and opens
     * the session.
     *
     * @return the new session id
     */
    public String accept(Socket socket) throws IOException {
        try {
            // Bounds the wait for HELLO by this end's timeout; open then replaces it with the
            // client's heartbeat.
            socket.setSoTimeout(mHeartBeatTimeout);
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            DataInputStream f = readFrame(in);
            if (f.readUnsignedByte() != HELLO) {
                throw new IOException("crcp: no hello");
            }
            // The client id is read only to move past it.
            f.readUTF();
            // The server adopts the client's heartbeat as its read timeout and PING period for
            // this session.
            int heartbeat = f.readInt();
            String key = f.readUTF();
            String[] services = readStrings(f);
            // A server with a key needs an exact match; for example, a server key "k1" refuses a
            // client that sends "k2" or an empty key.
            if (!mAuthKey.isEmpty() && !mAuthKey.equals(key)) {
                ByteArrayOutputStream bye = body(BYE);
                new DataOutputStream(bye).writeUTF("auth");
                // The client reads this BYE as a non-WELCOME answer and reports ERROR_REFUSED; the
                // throw then closes the socket below.
                write(out, bye);
                throw new IOException("crcp: auth key refused");
            }
            String sessionId = UUID.randomUUID().toString();
            ByteArrayOutputStream welcome = body(WELCOME);
            DataOutputStream w = new DataOutputStream(welcome);
            w.writeUTF(sessionId);
            writeIds(w);
            // The WELCOME is handed to open rather than written here, so it is on the wire before
            // any PING or REPLY of the new session.
            open(new Session(sessionId, socket, in, out, services), heartbeat, welcome);
            return sessionId;
        } catch (IOException e) {
            // Any failure, including a refused key, closes the socket and is rethrown to the
            // caller.
            closeQuietly(socket);
            throw e;
        }
    }

    /**
     * Ends the session without telling this end's listener; the other end hears of it.
     */
    public void closeSession(String sessionId) {
        Session session = sessionId == null ? null : mSessions.get(sessionId);
        // compareAndSet lets only the first of closeSession or lost proceed, so a session that is
        // already lost gets no BYE.
        if (session != null && session.closed.compareAndSet(false, true)) {
            try {
                ByteArrayOutputStream bye = body(BYE);
                new DataOutputStream(bye).writeUTF("close");
                // The other end's reader takes this BYE as a plain disconnect with no error type.
                write(session.out, bye);
            } catch (IOException ignored) {
                // the session ends either way
            }
            // Unlike lost, nothing is posted to the listener.
            finish(session);
        }
    }

    /**
     * @return the service ids the other end of the session offers; empty for no such session
     */
    public String[] getAvailableServices(String sessionId) {
        Session session = sessionId == null ? null : mSessions.get(sessionId);
        return session == null ? new String[0] : session.peerServices.clone();
    }

    String[] getSessionIds() {
        // A snapshot; a session in it may close before a message is sent to it.
        return mSessions.keySet().toArray(new String[0]);
    }

    /**
     * callId 0 marks a one-way message; call passes its own nonzero id.
     */
    boolean send(String sessionId, int callId, String to, String op, Object[] args) {
        Session session = sessionId == null ? null : mSessions.get(sessionId);
        if (session == null) {
            return false;
        }
        try {
            ByteArrayOutputStream msg = body(MSG);
            DataOutputStream w = new DataOutputStream(msg);
            w.writeInt(callId);
            w.writeUTF(to);
            w.writeUTF(op);
            // An argument of an unsupported type makes writeArgs throw IllegalArgumentException,
            // which this method does not catch.
            writeArgs(w, args);
            write(session.out, msg);
            return true;
        } catch (IOException e) {
            // A failed write ends the whole session.
            lost(session, "io", ERROR_FAILED);
            return false;
        }
    }

    Object[] call(String sessionId, String to, String op, Object[] args) {
        Session session = sessionId == null ? null : mSessions.get(sessionId);
        if (session == null) {
            return null;
        }
        int callId = mCallIds.incrementAndGet();
        CompletableFuture<Object[]> answer = new CompletableFuture<>();
        // Registered before sending, so a reply read quickly on the reader thread still finds it.
        session.calls.put(callId, answer);
        try {
            // Null when sending fails, when 3000 ms pass without a reply, when finish ends the
            // session, or when the reply says there is no such service.
            return send(sessionId, callId, to, op, args) ? answer.get(CALL_TIMEOUT_MS, TimeUnit.MILLISECONDS) : null;
        } catch (Exception e) {
            return null;
        } finally {
            // Removed on every path, so a late reply finds no future and is dropped.
            session.calls.remove(callId);
        }
    }

    /**
     * A server's welcome goes out before anything else is written to the session.
     */
    private void open(Session session, int heartbeat, ByteArrayOutputStream welcome) throws IOException {
        // From here a silence as long as the heartbeat makes the reader fail with
        // SocketTimeoutException.
        session.socket.setSoTimeout(heartbeat);
        // Holding the output lock while listing the session makes any other write to it, which
        // takes the same lock in write, wait until the WELCOME is out.
        synchronized (session.out) {
            mSessions.put(session.id, session);
            if (welcome != null) {
                write(session.out, welcome);
            }
        }
        // A PING every quarter heartbeat, at least 10 ms; for example, heartbeat 13000 gives 3250
        // and heartbeat 20 gives 10.
        long interval = Math.max(heartbeat / 4, 10);
        session.heartbeat = mTimer.scheduleAtFixedRate(() -> {
            try {
                write(session.out, body(PING));
            } catch (IOException e) {
                lost(session, "io", ERROR_FAILED);
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
        // A daemon thread, so a reader does not keep the JVM alive.
        Thread reader = new Thread(() -> read(session), "crcp-" + session.id);
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Session session) {
        try {
            while (true) {
                // Any other kind, PING included, is read and ignored.
                DataInputStream f = readFrame(session.in);
                int kind = f.readUnsignedByte();
                if (kind == BYE) {
                    // A null type makes lost post only onDisconnected.
                    lost(session, null, 0);
                    return;
                } else if (kind == REPLY) {
                    // A reply that no one waits for, for example after a timeout, is dropped
                    // unread; its frame is parsed from its own stream, so the connection stays
                    // aligned.
                    CompletableFuture<Object[]> answer = session.calls.get(f.readInt());
                    if (answer != null) {
                        answer.complete(readArgs(f));
                    }
                } else if (kind == MSG) {
                    int callId = f.readInt();
                    String to = f.readUTF();
                    String op = f.readUTF();
                    Object[] args = readArgs(f);
                    // Delivered on the dispatcher, so a slow service does not hold up reading, and
                    // PINGs keep resetting the timeout.
                    mDispatcher.execute(() -> deliver(session, callId, to, op, args));
                }
                // a PING has done its work: reading it restarted the socket's timeout
            }
        } catch (SocketTimeoutException e) {
            // Nothing arrived within the heartbeat time.
            lost(session, "heartbeat", ERROR_TIMEOUT);
        } catch (IOException e) {
            lost(session, "io", ERROR_FAILED);
        }
    }

    private void deliver(Session session, int callId, String to, String op, Object[] args) {
        Service service = mServices.get(to);
        // An unknown target id calls nothing.
        Object[] result = service == null ? null : service.onMessage(session.id, op, args);
        // Only calls get an answer, and none goes out once the session is closed.
        if (callId != 0 && !session.closed.get()) {
            try {
                ByteArrayOutputStream reply = body(REPLY);
                DataOutputStream w = new DataOutputStream(reply);
                w.writeInt(callId);
                // A missing service is sent as null args, count -1, while a null service result is
                // sent as an empty array, so the caller can tell the two apart.
                writeArgs(w, service == null ? null : result == null ? new Object[0] : result);
                write(session.out, reply);
            } catch (IOException e) {
                lost(session, "io", ERROR_FAILED);
            }
        }
    }

    /**
     * The session ended from the other side or the network: tell the listener after the messages
     * already received.
     */
    private void lost(Session session, String type, int error) {
        // Later calls return here, for example when both the reader and the PING timer fail on the
        // same session.
        if (!session.closed.compareAndSet(false, true)) {
            return;
        }
        // Resources are released at once; only the notice is deferred.
        finish(session);
        // Queued behind the MSG deliveries the reader has already submitted, so the listener hears
        // of the end after them.
        mDispatcher.execute(() -> {
            ICrcpListener listener = mListener;
            if (listener != null) {
                if (type != null) {
                    listener.onError(type, error);
                }
                listener.onDisconnected(session.id);
            }
        });
    }

    private void finish(Session session) {
        // Removes the entry only if the key still maps to this same Session.
        mSessions.remove(session.id, session);
        if (session.heartbeat != null) {
            // false lets a PING that is being written finish.
            session.heartbeat.cancel(false);
        }
        // Closing the socket unblocks the reader, whose exception then reaches lost and stops at
        // the closed check.
        closeQuietly(session.socket);
        for (CompletableFuture<Object[]> answer : session.calls.values()) {
            // Wakes every waiting call with null instead of leaving it to the timeout.
            answer.complete(null);
        }
    }

    /**
     * Four placeholder length bytes, then the kind; write fills in the length.
     */
    private static ByteArrayOutputStream body(int kind) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(0);
        b.write(0);
        b.write(0);
        b.write(kind);
        return b;
    }

    private static void write(DataOutputStream out, ByteArrayOutputStream frame) throws IOException {
        byte[] bytes = frame.toByteArray();
        // The length counts the kind byte and body, not the four length bytes; a PING is 5 bytes
        // with length 1.
        ByteBuffer.wrap(bytes).putInt(0, bytes.length - 4);
        synchronized (out) {
            out.write(bytes);
            out.flush();
        }
    }

    private static DataInputStream readFrame(DataInputStream in) throws IOException {
        int length = in.readInt();
        // A length below 1 cannot hold the kind byte; the upper bound keeps a corrupt length from
        // forcing a huge allocation.
        if (length < 1 || length > MAX_FRAME) {
            throw new IOException("crcp: bad frame length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    private void writeIds(DataOutputStream w) throws IOException {
        // A snapshot, so the count written matches the ids that follow even if services change
        // concurrently.
        String[] ids = mServices.keySet().toArray(new String[0]);
        w.writeInt(ids.length);
        for (String id : ids) {
            w.writeUTF(id);
        }
    }

    private static String[] readStrings(DataInputStream f) throws IOException {
        String[] strings = new String[f.readInt()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = f.readUTF();
        }
        return strings;
    }

    private static void writeArgs(DataOutputStream w, Object[] args) throws IOException {
        // A count of -1 stands for null args.
        if (args == null) {
            w.writeInt(-1);
            return;
        }
        w.writeInt(args.length);
        for (Object a : args) {
            if (a == null) {
                w.writeByte('N');
            } else if (a instanceof String) {
                w.writeByte('S');
                // Written as length-prefixed UTF-8 rather than with writeUTF, so strings are not
                // held to writeUTF's 65535-byte limit.
                writeBytes(w, ((String) a).getBytes(StandardCharsets.UTF_8));
            } else if (a instanceof Integer) {
                w.writeByte('I');
                w.writeInt((Integer) a);
            } else if (a instanceof Long) {
                w.writeByte('J');
                w.writeLong((Long) a);
            } else if (a instanceof Double) {
                w.writeByte('D');
                w.writeDouble((Double) a);
            } else if (a instanceof Boolean) {
                w.writeByte('Z');
                w.writeBoolean((Boolean) a);
            } else if (a instanceof byte[]) {
                w.writeByte('B');
                writeBytes(w, (byte[]) a);
            } else {
                // Other types, such as Float, must be converted by the caller, for example to
                // Double.
                throw new IllegalArgumentException("crcp cannot send " + a.getClass());
            }
        }
    }

    private static void writeBytes(DataOutputStream w, byte[] bytes) throws IOException {
        w.writeInt(bytes.length);
        w.write(bytes);
    }

    private static Object[] readArgs(DataInputStream f) throws IOException {
        int n = f.readInt();
        // A negative count, written for null args, becomes null again.
        if (n < 0) {
            return null;
        }
        Object[] args = new Object[n];
        for (int i = 0; i < n; i++) {
            int tag = f.readUnsignedByte();
            if (tag == 'S' || tag == 'B') {
                byte[] bytes = new byte[f.readInt()];
                f.readFully(bytes);
                // 'S' and 'B' share the length-prefixed layout and differ only in how the bytes
                // are returned.
                args[i] = tag == 'S' ? new String(bytes, StandardCharsets.UTF_8) : bytes;
            } else if (tag == 'I') {
                args[i] = f.readInt();
            } else if (tag == 'J') {
                args[i] = f.readLong();
            } else if (tag == 'D') {
                args[i] = f.readDouble();
            } else if (tag == 'Z') {
                args[i] = f.readBoolean();
            } else if (tag != 'N') {
                throw new IOException("crcp: bad arg tag " + tag);
            }
        }
        return args;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // nothing left to do with it
        }
    }

    private static ThreadFactory daemon(String name) {
        // Daemon threads, so the executors do not keep the JVM running.
        return r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
