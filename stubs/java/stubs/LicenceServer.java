package stubs;

/**
 * Stand-in for the licence server that checks registration keys. It can't be reached here, so
 * every key is refused.
 */
public class LicenceServer {
	public static boolean isKeyValid(String product, String account, String key) { return false; }
}
