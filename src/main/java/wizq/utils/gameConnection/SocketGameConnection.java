/*
 * Connects to a game server over TCP, sends length-prefixed frames and reads incoming frames on a
 * background thread that publishes each one as an event. startConnection closes any current
 * connection, connects a new socket with connect and read timeouts, wraps its streams and starts a
 * ReceiveProcedure thread bound to that socket. send writes a length prefix and then the payload,
 * while the receive loop buffers bytes, cuts out complete frames and dispatches them through
 * EventHub as ON_SERVER_MESSAGE_RECEIVED. The socket, streams and running flag are volatile fields
 * shared by caller threads and the receive thread, and close clears the flag before closing socket
 * and streams.
 */
package wizq.utils.gameConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import wizq.utils.event.EventHub;
import wizq.utils.gameConnection.event.GameConnectionEvent;
import wizq.utils.gameConnection.event.GameConnectionEventKey;
import wizq.utils.tools.HelperFunctions;

public class SocketGameConnection implements IGameConnection {
    /**
     * Ten seconds each: the connect timeout bounds how long startConnection blocks, and the read
     * timeout makes a blocked read wake so the receive loop can recheck its flag.
     */
    private final int SOCKET_CONNECT_TIMEOUT_IN_MS = 10000;
    private final int SOCKET_READ_TIMEOUT_IN_MS = 10000;
    /**
     * Size of one read; frames longer than this are assembled across several reads in the pending
     * buffer.
     */
    private final int RECEIVE_BUFFER_SIZE = 1024;

    private volatile Socket m_Socket = null;
    private volatile DataInputStream m_InputStream = null;
    private volatile DataOutputStream m_OutputStream = null;
    /**
     * Set just before the receive thread starts and cleared by close; both receive loops test it
     * on every pass.
     */
    private volatile boolean m_IsRunning = false;

    private Thread m_ReceiveThread = null;

    public SocketGameConnection() {
        // A socket is created here, and startConnection connects a new one each time.
        if (m_Socket == null) {
            m_Socket = new Socket();
            try {
                m_Socket.setSoTimeout(SOCKET_READ_TIMEOUT_IN_MS);
            } catch (SocketException ex) {
                HelperFunctions.logException(ex);
            }
        }
    }

    @Override
    public void startConnection(String host, int port) {
        // With a null or empty host or a port of zero or less nothing happens, and no result tells
        // the caller; check isConnected afterwards.
        if (m_Socket != null
                && !HelperFunctions.isNullOrEmptyString(host)
                && port > 0) {
            // Drops any current connection before connecting again. A socket connects only once,
            // and a failed connect closes it, so each connect takes a new one.
            close();
            m_Socket = new Socket();

            boolean success = false;
            try {
                SocketAddress sockaddr = new InetSocketAddress(host, port);

                // The timeout is set before connecting so the receive thread's reads on this
                // socket time out from the start.
                m_Socket.setSoTimeout(SOCKET_READ_TIMEOUT_IN_MS);
                // On failure the exception is only logged, success stays false and no receive
                // thread starts.
                m_Socket.connect(sockaddr, SOCKET_CONNECT_TIMEOUT_IN_MS);
                success = true;
            } catch (SocketException ex) {
                HelperFunctions.logException(ex);
            } catch (IOException ex) {
                HelperFunctions.logException(ex);
            }

            if (success) {
                if (m_OutputStream != null) {
                    try {
                        m_OutputStream.flush();
                        m_OutputStream.close();
                    } catch (IOException e) {
                        HelperFunctions.logException(e);
                    }
                }

                if (m_InputStream != null) {
                    try {
                        m_InputStream.close();
                    } catch (IOException e) {
                        HelperFunctions.logException(e);
                    }
                }

                try {
                    m_OutputStream = new DataOutputStream(m_Socket.getOutputStream());
                    m_InputStream = new DataInputStream(m_Socket.getInputStream());
                } catch (IOException ex) {
                    HelperFunctions.logException(ex);
                }

                // Must be true before the thread starts, or the receive loop's first check ends it
                // at once.
                m_IsRunning = true;

                // start receive data loop...
                m_ReceiveThread = new Thread(new ReceiveProcedure(), "SOCKET_RECEIVE");
                m_ReceiveThread.start();
            }
        }
    }

    @Override
    public void close() {
        if (m_Socket != null) {
            // The flag is cleared first so the receive loop stops after its current read; closing
            // the socket makes a blocked read throw, which also ends it.
            m_IsRunning = false;
            try {
                m_Socket.close();
            } catch (SocketException ex) {
                HelperFunctions.logException(ex);
            } catch (IOException ex) {
                HelperFunctions.logException(ex);
            }
        }

        if (m_InputStream != null) {
            try {
                m_InputStream.close();
            } catch (IOException ex) {
                HelperFunctions.logException(ex);
            }

            // With the streams nulled, send writes nothing and returns false until the next
            // successful startConnection.
            m_InputStream = null;
        }

        if (m_OutputStream != null) {
            try {
                m_OutputStream.close();
            } catch (IOException ex) {
                HelperFunctions.logException(ex);
            }

            m_OutputStream = null;
        }
    }

    @Override
    public boolean isConnected() {
        boolean isConnected = false;
        // Socket.isConnected reports whether the socket was ever connected and stays true after
        // close, so callers of send also depend on the stream null check.
        if (m_Socket != null && m_Socket.isConnected()) {
            isConnected = true;
        }

        return isConnected;
    }

    /**
     * Synchronized: screens and their timers send from several threads, and a frame goes out in two writes.
     */
    @Override
    public synchronized boolean send(GameOutgoingMessage message) {
        boolean succeed = false;
        if (message != null) {
            if (isConnected()) {
                try {
                    // send your data
                    if (m_OutputStream != null) {
                        // Returns false for a null message, no connection, no stream, null content
                        // or a write error. A 10-byte payload goes out as the encoded length 10
                        // followed by those 10 bytes.
                        byte[] messageContent = message.toByteArray();
                        if (messageContent != null) {
                            int messageLength = messageContent.length;

                            // The receiver reads this prefix as a 4-byte int with
                            // HelperFunctions.byteArrayToInt, so both helpers must agree on the
                            // encoding.
                            m_OutputStream.write(HelperFunctions.intToByteArray(messageLength));
                            m_OutputStream.write(messageContent);
                            succeed = true;
                        }
                    }
                } catch (IOException ex) {
                    HelperFunctions.logException(ex);
                }
            }
        }
        return succeed;
    }

    /**
     * Runs on the receive thread: reads the socket captured at construction, reassembles frames
     * and dispatches each decoded message.
     */
    private class ReceiveProcedure implements Runnable {
        // The socket this loop reads; a later startConnection replaces m_Socket.
        private final Socket m_ReceiveSocket = m_Socket;

        @Override
        public synchronized void run() {
            byte[] buffer = new byte[RECEIVE_BUFFER_SIZE];
            // Holds only bytes not yet consumed as a complete frame, carried from one read to the
            // next.
            ByteArrayOutputStream pendingIncomingByteArray = new ByteArrayOutputStream();
            // The outer loop survives read timeouts. The inner loop ends when a read returns 0 or
            // the flag is cleared; both end once this loop's socket is closed.
            while (m_IsRunning && !m_ReceiveSocket.isClosed()) {
                if (isConnected()) {
                    try {
                        if (m_InputStream != null) {
                            while (m_IsRunning && !m_ReceiveSocket.isClosed()) {
                                // Blocks until data arrives or the read timeout fires, which
                                // surfaces as SocketTimeoutException in the outer catch.
                                int numberOfBytesRead = m_InputStream.read(buffer, 0, RECEIVE_BUFFER_SIZE);
                                // A return of -1 means the peer ended the stream; turning it into
                                // an exception routes it to the handler that closes the socket.
                                if (numberOfBytesRead < 0) {
                                    throw new EOFException("Connection closed by the server");
                                }
                                if (!m_IsRunning || numberOfBytesRead <= 0) {
                                    break;
                                }

                                pendingIncomingByteArray.write(buffer, 0, numberOfBytesRead);

                                // split the buffered bytes into complete length-prefixed messages
                                ArrayList<GameIncomingMessage> gameIncomingMessageList = new ArrayList<GameIncomingMessage>();
                                IOException invalidLength = null;
                                if (pendingIncomingByteArray.size() > 0) {
                                    byte[] pendingBufferArray = pendingIncomingByteArray.toByteArray();

                                    // Emptied here and refilled below with only the leftover
                                    // bytes, so nothing is parsed twice.
                                    pendingIncomingByteArray.reset();

                                    int offset = 0;
                                    int numberOfBytes = pendingBufferArray.length;
                                    // Example: 9 buffered bytes holding a prefix of 3, three
                                    // payload bytes and two more bytes. Pass one: 9 left, 5 ≥ 3, a
                                    // 7-byte frame is taken and offset becomes 7. Pass two: 2
                                    // left, under 4, so the loop stops and those 2 bytes are kept.
                                    while (offset < numberOfBytes) {
                                        int numberOfBytesLeft = numberOfBytes - offset;
                                        // Waits for more bytes until the 4-byte length is
                                        // buffered.
                                        if (numberOfBytesLeft < 4) {
                                            break;
                                        }

                                        // The length counts payload bytes only; the 4-byte prefix
                                        // is added on top when the frame is copied and skipped.
                                        int messageLength = HelperFunctions.byteArrayToInt(pendingBufferArray, offset);
                                        if (messageLength < 0) {
                                            // The stream has lost its framing: the frames before
                                            // are dispatched, then the exception closes the socket.
                                            invalidLength = new IOException("Invalid message length: " + messageLength);
                                            break;
                                        }

                                        if (numberOfBytesLeft - 4 < messageLength) {
                                            break;
                                        }

                                        // The copied frame includes its prefix, so
                                        // createGameIncomingMessage receives the whole frame.
                                        byte[] messageBuffer = new byte[messageLength + 4];
                                        HelperFunctions.blockCopyByte(messageBuffer, 0, pendingBufferArray, offset, messageLength + 4);

                                        GameIncomingMessage incomingMessage = GameIncomingMessage.createGameIncomingMessage(messageBuffer);
                                        // A frame that yields no message is still consumed and
                                        // simply not dispatched.
                                        if (incomingMessage != null) {
                                            gameIncomingMessageList.add(incomingMessage);
                                        }

                                        offset += (messageLength + 4);
                                    }

                                    if (offset < numberOfBytes) {
                                        // keep the incomplete remainder for the next read
                                        pendingIncomingByteArray.write(pendingBufferArray, offset, numberOfBytes - offset);
                                    }
                                }

                                if (gameIncomingMessageList.size() > 0) {
                                    for (GameIncomingMessage thisMessage : gameIncomingMessageList) {
                                        if (thisMessage != null) {
                                            // The event's target is this ReceiveProcedure, not the
                                            // connection object.
                                            EventHub.getInstance().dispatchEvent(
                                                    new GameConnectionEvent(
                                                            this,
                                                            GameConnectionEventKey.ON_SERVER_MESSAGE_RECEIVED,
                                                            thisMessage));
                                        }
                                    }
                                }

                                gameIncomingMessageList.clear();
                                if (invalidLength != null) {
                                    throw invalidLength;
                                }
                            }
                        }
                    } catch (SocketTimeoutException e) {
                        // read timed out, ignore...
                    } catch (IOException e) {
                        // The stream ended, broke or lost its framing. Closing this loop's socket
                        // ends the loop, and the next send fails, which the callers report.
                        HelperFunctions.logException(e);
                        try {
                            m_ReceiveSocket.close();
                        } catch (IOException ex) {
                            HelperFunctions.logException(ex);
                        }
                    }
                    // Wakes one thread waiting on this ReceiveProcedure's monitor after each pass,
                    // whether it read data, timed out or failed.
                    notify();
                }

                // Gives up the processor between passes; while isConnected is false the outer loop
                // keeps cycling through here.
                Thread.yield();
            }
        }
    }
}
