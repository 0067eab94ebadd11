/*
 * Stand-in for the game client: the client folder, which the system property client.dir names,
 * by default .client in the user's home. It is made when missing.
 */
import java.io.File;

public final class Directory {
	public static File getClientFile(String name) {
		File folder = new File(System.getProperty("client.dir", new File(System.getProperty("user.home"), ".client").getPath()));
		folder.mkdirs();
		return new File(folder, name);
	}
}
