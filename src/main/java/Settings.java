/**
 * Holds mutable static game tuning values, shared globally so any class can read or change them at
 * runtime.
 */
public class Settings {
	public static int d_Obstacle = 194;
	public static int mter = 194;
	public static int kiloVel = 85;
	public static int meterVel = 63;
	public static int pixelMeterRatio = 58;
	public static int jumpVel = 36;
	public static int gravity = 17;
	public static int groundOffset = 24;
	public static int minSpeed = 1;
	public static int maxSpeed = 2;
}
