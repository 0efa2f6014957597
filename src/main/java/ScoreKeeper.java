/*
 * Plays game sounds through one MIDI player and keeps two lists for clips and players that are
 * flushed or end. playSound(id) builds a new player from a resource chosen by id in createPlayer,
 * then starts it unless saveData.soundOff is set. stopAll stops and closes it. flushPending
 * releases every queued SoundClip, and playerUpdate stops a player that reaches the end of its
 * media. Both paths remove the player from activePlayers under that list's lock.
 */
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays one MIDI clip at a time. Every playSound() closes the current player and creates a new one.
 */
public class ScoreKeeper implements PlayerListener {

	public static boolean canPlayMidi() {
		return true;
	}

	Player player;
	/**
	 * canPlayMidi always returns true, so this is 3.
	 */
	private static final int maxPlayers = (canPlayMidi() ? 3 : 1);
	private final Vector pendingEntries = new Vector();

	private final Vector activePlayers = new Vector();
	/**
	 * Sound id to MIDI path table: id 0 and ids 4 to 8 map to stick.mid.
	 */
	private final String[] soundFiles = new String[9];
	private static final int LOSE_SOUND = 1;
	private static final int PROPEL_SOUND = 2;
	private static final int CLEAR_SOUND = 3;
	private static final int REPEAT_NUM_SOUND = 0;
	CandyBalls game;

	public ScoreKeeper(CandyBalls c) {
		try {
			game = c;
			soundFiles[REPEAT_NUM_SOUND] = "/sound/stick.mid";

			soundFiles[LOSE_SOUND] = "/sound/lose.mid";

			soundFiles[PROPEL_SOUND] = "/sound/launch.mid";

			soundFiles[CLEAR_SOUND] = "/sound/destroy_group.mid";

			soundFiles[4] = "/sound/stick.mid";

			soundFiles[5] = "/sound/stick.mid";

			soundFiles[6] = "/sound/stick.mid";

			soundFiles[7] = "/sound/stick.mid";

			soundFiles[8] = "/sound/stick.mid";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ids 0 and 1 both load lose.mid. Creation failures are swallowed, and player is not assigned
	 * for ids outside 0 to 8, so it stays as closePlayer() left it.
	 */
	public void createPlayer(int i) {
		try {
			try {
				// Creation errors for ids 0, 2 and 5 are caught in their own case; the others
				// reach the outer catch, which also drops them.
				switch (i) {
				case 0:
					try {
						player = Manager.createPlayer(getClass()
								.getResourceAsStream("/sound/lose.mid"),
								"audio/midi");
					} catch (Exception exception1) {
					}
					break;

				case 1:
					player = Manager.createPlayer(getClass()
							.getResourceAsStream("/sound/lose.mid"),
							"audio/midi");
					break;

				case 2:
					try {
						player = Manager.createPlayer(getClass()
								.getResourceAsStream("/sound/launch.mid"),
								"audio/midi");
					} catch (Exception exception3) {
						break;
					}
					break;
				case 3:
					player = Manager.createPlayer(getClass()
							.getResourceAsStream("/sound/destroy_group.mid"),
							"audio/midi");
					break;

				case 4:
				case 6:
				case 7:
				case 8:
					player = Manager.createPlayer(getClass()
							.getResourceAsStream("/sound/stick.mid"),
							"audio/midi");
					break;

				case 5:
					try {
						player = Manager.createPlayer(getClass()
								.getResourceAsStream("/sound/stick.mid"),
								"audio/midi");
					} catch (Exception exception4) {
					}
					break;
				}
			} catch (Exception exception) {

			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * The player is recreated even when sound is off. Any exception while
	 * stopping or starting closes the player.
	 */
	public final void playSound(int i) {
		// Closing first keeps at most one player open.
		closePlayer();
		createPlayer(i);
		if (!game.saveData.soundOff) {
			try {
				switch (i) {
				case REPEAT_NUM_SOUND:
					// The new player is stopped before it starts. Id 0 starts only if the state is
					// not STARTED, while the other ids return early if it still is. A null player
					// from a failed createPlayer makes this stop throw and go to the catch.
					player.stop();
					if (player.getState() != Player.STARTED) {
						player.start();
					}
					break;

				case LOSE_SOUND:
					player.stop();
					if (player.getState() == Player.STARTED) {
						return;
					}
					player.start();
					break;

				case PROPEL_SOUND:
					player.stop();
					if (player.getState() == Player.STARTED) {
						return;
					}
					player.start();
					break;
				case CLEAR_SOUND:
					player.stop();
					if (player.getState() == Player.STARTED) {
						return;
					}
					player.start();
					break;
				case 4:
					player.stop();
					if (player.getState() == Player.STARTED)
						return;
					player.start();
					break;
				case 5:
					player.stop();
					if (player.getState() == Player.STARTED)
						return;
					player.start();
					break;
				case 6:
					player.stop();
					if (player.getState() == Player.STARTED)
						return;
					player.start();
					break;
				case 7:
				case 8:
				default:
					player.stop();
					if (player.getState() == Player.STARTED)
						return;
					player.start();
					break;
				}
			} catch (Exception exception) {
				closePlayer();
			}
			return;
		} else {
			return;
		}
	}

	/**
	 * Stops and closes the current player.
	 */
	public final void stopAll() {
		try {
			// A null player throws here and the exception is ignored.
			player.stop();
		} catch (Exception exception) {
		}
		closePlayer();
	}

	private void closePlayer() {
		try {
			try {
				// If close throws, player keeps its reference; if player is null, the exception is
				// swallowed and it stays null.
				player.close();
				player = null;
			} catch (Exception exception) {
			}
		} catch (Exception exception) {
			player = null;
		}
	}

	public final void flushPending() {
		synchronized (pendingEntries) {
			// Each releaseEntry call removes the first element, so the loop ends; the nested lock
			// on the same Vector is reentrant.
			while (!pendingEntries.isEmpty())
				releaseEntry((SoundClip) pendingEntries.firstElement());
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		// Other player events are ignored.
		if (event.equals(PlayerListener.END_OF_MEDIA))
			finishPlayer(player);
	}

	private void releaseEntry(SoundClip soundClip) {
		synchronized (pendingEntries) {
			// The clip leaves the queue, its player is stopped if started, then closed, with close
			// errors ignored.
			pendingEntries.removeElement(soundClip);
			finishPlayer(soundClip.player);
			try {
				soundClip.player.close();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Stops the player only if it is still STARTED. Errors are swallowed.
	 */
	private void finishPlayer(Player player) {
		synchronized (activePlayers) {
			activePlayers.removeElement(player);
			try {
				if (player.getState() == Player.STARTED)
					try {
						player.stop();
					} catch (Exception exception) {
					}
			} catch (Exception exception1) {
			}
		}
	}

}
