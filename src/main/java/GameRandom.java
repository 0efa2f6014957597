/*
 * A Random subclass that adds only an empty public constructor.
 */
import java.util.Random;

class GameRandom extends Random {
    public GameRandom() {
    }
}
