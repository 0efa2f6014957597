/*
 * Checks the game's parsing, counting and state classes directly, with no emulator display
 * involved: each test builds one object, drives it with fixed input and checks its results or,
 * through Emulator.get, its private fields. Where the code under test draws random numbers, a
 * scripted Random fixes each draw, so the expected picks and states can be traced by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

public class DataTest {

	/** A Random whose nextInt() returns the given values in turn. */
	private static Random returning(final int... values) {
		// Only nextInt is overridden, and the index wraps by modulo, so the values repeat once
		// used up: returning(0, 1, 2, -1, 5) gives 0 again on its sixth call.
		return new Random() {
			private int next;

			public int nextInt() {
				return values[next++ % values.length];
			}
		};
	}

	@Test
	public void levelPackSplitsOnBlankLinesShiftsOddLinesAndSkipsOtherCharacters() {
		// Cells are level[column][row]. In row 1 the space is skipped and digits 1 to 7 fill
		// columns 1 to 7, leaving column 0 at -1; in row 2 the x is skipped and '-' gives -1. The
		// two blank lines close level 0, so "5" is level 1; though built with index 9, the first
		// getLevel here gives level 0.
		LevelPack pack = new LevelPack(null, "01234567\n 1234567\nx-7\n\n\n5".getBytes(), 9);
		byte[][] level = pack.getLevel();
		assertEquals(0, level[0][0]);
		assertEquals(7, level[7][0]);
		assertEquals(-1, level[0][1]);
		assertEquals(1, level[1][1]);
		assertEquals(7, level[7][1]);
		assertEquals(-1, level[0][2]);
		assertEquals(7, level[1][2]);
		assertEquals(-1, level[2][2]);
		pack.setLevelIndex(1);
		assertEquals(5, pack.getLevel()[0][0]);
		pack.setLevelIndex(2);
		assertEquals(null, pack.getLevel());
		assertEquals(3, new LevelPack(null, "3".getBytes(), 0).getLevel()[0][0]);
	}

	@Test
	public void ringBufferStepsRoundFromNothingSelected() {
		// previous from the unselected start wraps to the last index, 2; next after reset starts
		// at 0, and three nexts from 0 go 1, 2, 0.
		RingBuffer ring = new RingBuffer(3);
		ring.previous();
		assertEquals(2, ring.getIndex());
		ring.reset();
		ring.next();
		assertEquals(0, ring.getIndex());
		ring.next();
		ring.next();
		ring.next();
		assertEquals(0, ring.getIndex());
		ring.previous();
		assertEquals(2, ring.getIndex());
	}

	@Test
	public void saveDataDecodesWhatItEncodesAndKeepsWhatAShortRecordLacks() {
		SaveData data = new SaveData();
		data.score = 1234;
		data.continuable = true;
		data.level = 4;
		SaveData read = new SaveData();
		read.decode(data.encode());
		assertEquals(1234, read.score);
		assertTrue(read.continuable);
		assertFalse(read.dirty);
		assertEquals(4, read.level);

		byte[] bytes = data.encode();
		data.score = 7;
		data.level = 9;
		// Cut to 7 bytes, the record still carries the score, which replaces 7 with 1234, but not
		// the level, which keeps the 9 set before decoding.
		byte[] shorter = new byte[7];
		System.arraycopy(bytes, 0, shorter, 0, 7);
		data.decode(shorter);
		assertEquals(1234, data.score);
		assertEquals(9, data.level);
	}

	@Test
	public void pickColorPicksOnlyColoursStillOnTheBoard() {
		SpriteImage[] images = new SpriteImage[6];
		for (int i = 0; i < images.length; i++)
			images[i] = new SpriteImage(0);
		// Three adds, two of them the same image, count as three remaining. With colours 2 and 5
		// on the board, draws 0, 1, 2, -1 and 5 give 2, 5, 2, 5, 5; once the single 2 is removed,
		// the sixth draw, 0 again, gives 5.
		ImageCounts counts = new ImageCounts(images);
		counts.add(images[2]);
		counts.add(images[5]);
		counts.add(images[5]);
		assertEquals(3, counts.remaining());
		Random random = returning(0, 1, 2, -1, 5);
		assertEquals(2, counts.pickColor(random));
		assertEquals(5, counts.pickColor(random));
		assertEquals(2, counts.pickColor(random));
		assertEquals(5, counts.pickColor(random));
		assertEquals(5, counts.pickColor(random));
		counts.remove(images[2]);
		assertEquals(5, counts.pickColor(random));
		assertEquals(2, counts.remaining());
	}

	@Test
	public void livesAreCappedAtThreeAndZeroIsDead() {
		// After a gain, three losses reach zero, as the count never passes three; a gain after
		// death leaves it dead until resetLives.
		LifeCounter lives = new LifeCounter(null);
		lives.gainLife();
		lives.loseLife();
		lives.loseLife();
		assertFalse(lives.isDead());
		lives.loseLife();
		assertTrue(lives.isDead());
		lives.loseLife();
		lives.gainLife();
		assertTrue(lives.isDead());
		lives.resetLives();
		assertFalse(lives.isDead());
	}

	@Test
	public void mascotStateFollowsTheDirectionThenItsScriptedSequences() {
		// Directions 0 to 3 give states 3 down to 0. Held at direction 3, the state is 6 after 30
		// calls and still after 31, 0 after 45 and 7 after 101.
		Effect effect = new Effect(null, returning(2, -1));
		int[] shown = { 3, 2, 1, 0 };
		for (int direction = 0; direction < 4; direction++) {
			effect.setState(direction);
			assertEquals(shown[direction], Emulator.get(effect, "state"));
		}
		for (int tick = 1; tick < 30; tick++)
			effect.setState(3);
		assertEquals(6, Emulator.get(effect, "state"));
		effect.setState(3);
		assertEquals(6, Emulator.get(effect, "state"));
		for (int tick = 0; tick < 14; tick++)
			effect.setState(3);
		assertEquals(0, Emulator.get(effect, "state"));
		for (int tick = 0; tick < 56; tick++)
			effect.setState(3);
		assertEquals(7, Emulator.get(effect, "state"));

		// Mode 4 plays TRANSITIONS_B[1] and mode 5 TRANSITIONS_A[1]; twelve calls later the state
		// is entry 1 of that sequence.
		int[][] sequences = { Effect.TRANSITIONS_B[1], Effect.TRANSITIONS_A[1] };
		for (int mode = 4; mode <= 5; mode++) {
			effect = new Effect(null, new Random());
			effect.setState(mode);
			for (int tick = 0; tick < 12; tick++)
				effect.setState(0);
			assertEquals(sequences[mode - 4][1], Emulator.get(effect, "state"));
		}
	}

	@Test
	public void readSpritesSkipsNegativeIndicesAndKeepsStreamOrder() throws IOException {
		Stage stage = new Stage() {
		};
		Vector created = new Vector();
		created.addElement(new ImagePanel(new Rect(), null));
		created.addElement(new ImagePanel(new Rect(), null));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The first readSprites takes count 3 and indices 1, -1, 0, skipping the -1, so it draws
		// created[1] then created[0]. The second takes count 1 and index 2, past the two created
		// sprites, so Vector.elementAt throws.
		for (int value : new int[] { 3, 1, -1, 0, 1, 2 })
			out.writeInt(value);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		stage.readSprites(in, created);
		Vector drawn = (Vector) Emulator.get(stage, "sprites");
		assertEquals(2, drawn.size());
		assertEquals(created.elementAt(1), drawn.elementAt(0));
		assertEquals(created.elementAt(0), drawn.elementAt(1));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> stage.readSprites(in, created));
	}
}
