/*
 * Stand-in for the game client: the item definitions, read from items.txt beside the stand-in, an
 * id and a name a line. An unknown id has no definition.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ObjTypeList {
	private final Map<Integer, ItemDefinition> definitions = new HashMap<>();

	ObjTypeList() {
		for (String line : readData("/items.txt")) {
			String[] parts = line.split(" ", 2);
			definitions.put(Integer.valueOf(parts[0]), new ItemDefinition(parts[1]));
		}
	}

	public ItemDefinition list(int id, int unused) {
		return definitions.get(id);
	}

	/** The lines of a data file on the classpath, less blank lines and # comments. */
	static List<String> readData(String resource) {
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(ObjTypeList.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				if (!line.isBlank() && !line.startsWith("#")) {
					lines.add(line.trim());
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return lines;
	}
}
