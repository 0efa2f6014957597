/**
 * Game options GameScreen reads. Nothing changes them, so each keeps its default.
 */
public class Settings {

	/**
	 * Static, so one value holds for every game in the run.
	 */
	private static boolean normalImages = true;
	private static boolean relativeAiming = false;
	private static boolean timerDisabled = false;

	public static boolean useNormalImages() {
		return normalImages;
	}

	public static boolean isRelativeAiming() {
		return relativeAiming;
	}

	public static boolean isTimerDisabled() {
		return timerDisabled;
	}
}
