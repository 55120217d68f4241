/*
 * Plays short game sound effects through one SoundPool, keyed by the integer constants declared
 * here. Construction loads every raw sound into the pool and records the pool's sound IDs. play
 * looks up that ID, starts a stream and remembers it per constant, so stop can halt it.
 * getInstance creates one shared instance on first use, while direct construction builds a
 * separate pool with its own loads.
 */
package wizq.mjtw.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Hashtable;

import wizq.mjtw.R;

public class SoundManager {

	public static final int CLICK 		= 1;
	public static final int PASS 		= 2;
	public static final int WIN 		= 3;
	public static final int LOSE 		= 4;
	public static final int COIN		= 5;
	public static final int GRAB_YOURSELF	= 6;
	public static final int EAT			= 7;
	public static final int CHOW		= 8;
	public static final int PONG		= 9;
	public static final int KONG		= 10;
	public static final int LISTEN		= 11;
	public static final int DICE		= 12;

	private static SoundManager s_SoundManager = null;

	private SoundPool m_SoundPool = null;
	private Hashtable<Integer, Integer> m_SoundIDLookupTable = null;
	// maps the sound constants to the stream IDs of their last play, for stop
	private Hashtable<Integer, Integer> m_StreamIDLookupTable = new Hashtable<Integer, Integer>();

	public static synchronized SoundManager getInstance(Context context) {
		if (s_SoundManager == null) {
			s_SoundManager = new SoundManager(context);
		}
		return s_SoundManager;
	}

	public SoundManager(Context context) {
		start(context);
	}

	private void start(Context context) {
		// Allows up to 5 simultaneous streams on the music stream; the last argument is the
		// sample-rate converter quality.
		m_SoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		// maps the sound constants to the IDs returned by SoundPool.load
		m_SoundIDLookupTable = new Hashtable<Integer, Integer>();
		m_SoundIDLookupTable.put(CLICK, m_SoundPool.load(context, R.raw.click, 1));
		m_SoundIDLookupTable.put(PASS, m_SoundPool.load(context, R.raw.pass, 1));
		m_SoundIDLookupTable.put(WIN, m_SoundPool.load(context, R.raw.game_win, 1));
		m_SoundIDLookupTable.put(LOSE, m_SoundPool.load(context, R.raw.game_lose, 1));
		m_SoundIDLookupTable.put(COIN, m_SoundPool.load(context, R.raw.coin, 1));
		m_SoundIDLookupTable.put(GRAB_YOURSELF,
				m_SoundPool.load(context, R.raw.female_grab_self, 1));
		m_SoundIDLookupTable.put(EAT, m_SoundPool.load(context, R.raw.female_eat, 1));
		m_SoundIDLookupTable.put(CHOW, m_SoundPool.load(context, R.raw.female_chow, 1));
		m_SoundIDLookupTable.put(PONG, m_SoundPool.load(context, R.raw.female_pong, 1));
		m_SoundIDLookupTable.put(KONG, m_SoundPool.load(context, R.raw.female_kong, 1));
		m_SoundIDLookupTable.put(LISTEN, m_SoundPool.load(context, R.raw.female_listen, 1));
		m_SoundIDLookupTable.put(DICE, m_SoundPool.load(context, R.raw.dice, 1));
	}

	public int play(int soundConstant) {
		// The constant must be one of the twelve declared above; otherwise get returns null and
		// unboxing it throws NullPointerException.
		int soundID = m_SoundIDLookupTable.get(soundConstant);
		// Full volume on both channels, priority 0, no loop and normal rate 1.0; SoundPool returns
		// 0 as the stream ID when play fails.
		int streamID = m_SoundPool.play(soundID, 1, 1, 0, 0, 1);
		// Replaces any earlier stream for the same constant, so after two overlapping plays stop
		// halts only the second.
		m_StreamIDLookupTable.put(soundConstant, streamID);
		return streamID;
	}

	public void stop(int soundConstant) {
		Integer streamID = m_StreamIDLookupTable.get(soundConstant);
		if (streamID != null)
			m_SoundPool.stop(streamID);
	}
}
