// Part of the stand-in for the game server (the real one cannot be had): one connected client,
// with its socket reader (frames of SocketGameConnection) and an ordered, delayed writer.
package standin.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/** One TCP client. Messages leave in the order sent; answers wait the server's delay first. */
public final class Session {
	private final GameServer m_Server;
	private final Socket m_Socket;
	private final DelayQueue<Pending> m_Queue = new DelayQueue<>();
	private long m_LastDue, m_Seq;
	private volatile boolean m_Connected = true;
	private int m_Ticket;
	Account m_Account;

	Session(GameServer server, Socket socket) {
		m_Server = server;
		m_Socket = socket;
		for (Thread l_Thread : new Thread[] { new Thread(this::read, "standin-read"), new Thread(this::write, "standin-write") }) {
			l_Thread.setDaemon(true);
			l_Thread.start();
		}
	}

	/** The account, from CONNECT_Q on; null before. */
	public Account account() {
		return m_Account;
	}

	public boolean connected() {
		return m_Connected;
	}

	/** Queues a message; an answer leaves after the server's delay, a push as soon as those before it. */
	public synchronized void send(Out o) {
		if (!m_Connected)
			return;
		long l_Due = Math.max(m_LastDue, System.nanoTime() + (o.isAnswer() ? m_Server.delayMs() * 1_000_000L : 0));
		m_LastDue = l_Due;
		m_Queue.add(new Pending(l_Due, ++m_Seq, o.frame(m_Account == null ? 0 : m_Account.id, m_Ticket)));
	}

	private void read() {
		try (DataInputStream l_In = new DataInputStream(m_Socket.getInputStream())) {
			while (true) {
				byte[] l_Len = new byte[4];
				l_In.readFully(l_Len);
				int l_Length = new In(l_Len).i32();
				if (l_Length < 30)
					throw new IOException("bad frame length " + l_Length);
				byte[] l_Payload = new byte[l_Length];
				l_In.readFully(l_Payload);
				In l_Msg = new In(l_Payload);
				for (int i = 0; i < 27; i++)
					l_Msg.i8();
				int l_Ticket = l_Msg.i8();
				int l_Command = l_Msg.i16() & 0xFFFF;
				synchronized (m_Server) {
					m_Ticket = l_Ticket;
					m_Server.handle(this, l_Command, l_Msg);
				}
			}
		} catch (Exception e) {
			if (!(e instanceof IOException))
				e.printStackTrace();
			close();
		}
	}

	private void write() {
		try (OutputStream l_Out = m_Socket.getOutputStream()) {
			while (m_Connected) {
				Pending l_Next = m_Queue.poll(200, TimeUnit.MILLISECONDS);
				if (l_Next != null)
					l_Out.write(l_Next.m_Frame);
			}
		} catch (IOException | InterruptedException e) {
			close();
		}
	}

	void close() {
		synchronized (m_Server) {
			if (!m_Connected)
				return;
			m_Connected = false;
			m_Server.onDisconnect(this);
		}
		try {
			m_Socket.close();
		} catch (IOException e) {
		}
	}

	private record Pending(long m_Due, long m_Seq, byte[] m_Frame) implements Delayed {
		public long getDelay(TimeUnit unit) {
			return unit.convert(m_Due - System.nanoTime(), TimeUnit.NANOSECONDS);
		}

		public int compareTo(Delayed o) {
			Pending p = (Pending) o;
			return m_Due != p.m_Due ? Long.compare(m_Due, p.m_Due) : Long.compare(m_Seq, p.m_Seq);
		}
	}
}
