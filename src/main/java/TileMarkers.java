/*
 * Keeps a set of marked world tiles, each packed into one long key, and saves the set to a text
 * file. It draws each tile on the current plane as a filled, outlined quad on the game canvas. The
 * set loads once, when the class initializes. Every change that alters the set rewrites the whole
 * file and then runs the listeners synchronously on the caller's thread. Drawing converts each
 * tile to scene units, projects its four corners through the graphics toolkit, and draws only
 * tiles whose corners all project.
 */
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TileMarkers
{
    public static Color fillColor = new Color(255, 0, 0, 80);
    public static Color borderColor = new Color(255, 0, 0, 220);
    public static boolean enabled = true;

    private static final File SAVE_FILE = Directory.getClientFile("ground_markers.txt");
    /**
     * A concurrent key set lets the draw loop iterate while other calls add or remove tiles.
     */
    private static final Set<Long> markedTiles = ConcurrentHashMap.newKeySet();
    private static final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();

    static
    {
        load();
    }

    private TileMarkers()
    {
    }

    private static long key(int worldX, int worldY, int z)
    {
        // worldX takes the high 32 bits, worldY bits 8 to 31 and the plane the low byte. For
        // example, key(3200, 3200, 0) is 3200 << 32 | 819200. listTiles and draw unpack a key with
        // >> 32, (>> 8) & 0xffffff and & 0xff.
        return ((long) worldX << 32) | ((long) worldY << 8) | (z & 0xff);
    }

    public static void addChangeListener(Runnable r) { if (r != null) listeners.add(r); }

    private static void notifyChanged()
    {
        for (Runnable r : listeners)
        {
            try { r.run(); } catch (Throwable ignored) { }
        }
    }

    /** Returns a snapshot of every marked tile as [worldX, worldY, plane]. */
    public static List<int[]> listTiles()
    {
        List<int[]> out = new ArrayList<>();
        for (long k : markedTiles)
        {
            out.add(new int[] { (int) (k >> 32), (int) ((k >> 8) & 0xffffff), (int) (k & 0xff) });
        }
        // Sort by plane, then worldX, then worldY so ordering is stable.
        Collections.sort(out, new Comparator<int[]>()
        {
            @Override
            public int compare(int[] p, int[] q)
            {
                if (p[2] != q[2]) return p[2] - q[2];
                if (p[0] != q[0]) return p[0] - q[0];
                return p[1] - q[1];
            }
        });
        return out;
    }

    public static void addTile(int worldX, int worldY, int plane)
    {
        // addTile and removeTile save and notify only when the set actually changed. toggleTile,
        // by contrast, always does both.
        if (markedTiles.add(key(worldX, worldY, plane)))
        {
            save();
            notifyChanged();
        }
    }

    public static void removeTile(int worldX, int worldY, int plane)
    {
        if (markedTiles.remove(key(worldX, worldY, plane)))
        {
            save();
            notifyChanged();
        }
    }

    public static boolean isMarked(int worldX, int worldY, int plane)
    {
        return markedTiles.contains(key(worldX, worldY, plane));
    }

    public static void setEnabled(boolean value)
    {
        if (enabled != value) { enabled = value; notifyChanged(); }
    }

    public static String getMenuText(int worldX, int worldY, int plane)
    {
        return isMarked(worldX, worldY, plane) ? "Unmark tile" : "Mark tile";
    }

    public static void toggleTile(int worldX, int worldY, int plane)
    {
        long key = key(worldX, worldY, plane);
        // If the key was absent, remove returns false and the key is added, so each call flips the
        // tile's state.
        if (!markedTiles.remove(key)) markedTiles.add(key);
        save();
        notifyChanged();
    }

    public static void clearAll()
    {
        if (!markedTiles.isEmpty())
        {
            markedTiles.clear();
            save();
            notifyChanged();
        }
    }

    public static int markerCount() { return markedTiles.size(); }
    public static int debugSize() { return markedTiles.size(); }

    /** Debug logging is a no-op. */
    public static void debugLog(String msg)
    {
    }

    private static synchronized void save()
    {
        try
        {
            // The file is rewritten in full from the sorted snapshot, one "x,y,plane" line per
            // tile. Any I/O failure is ignored, and the in-memory set is left as it is.
            PrintWriter writer = new PrintWriter(new FileWriter(SAVE_FILE));
            for (int[] tile : listTiles())
            {
                writer.println(tile[0] + "," + tile[1] + "," + tile[2]);
            }
            writer.close();
        }
        catch (Throwable ignored)
        {
        }
    }

    private static synchronized void load()
    {
        if (!SAVE_FILE.exists()) return;

        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(SAVE_FILE));
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Lines are trimmed and split on commas. A line without exactly three parts, or
                // with a part that is not an integer, is skipped, so one bad line does not stop
                // the load.
                String[] parts = line.trim().split(",");
                if (parts.length != 3) continue;
                try
                {
                    int x = Integer.parseInt(parts[0].trim());
                    int y = Integer.parseInt(parts[1].trim());
                    int z = Integer.parseInt(parts[2].trim());
                    markedTiles.add(key(x, y, z));
                }
                catch (NumberFormatException ignored)
                {
                }
            }
            reader.close();
        }
        catch (Throwable ignored)
        {
        }
    }

    public static int[] localToScreen(int sceneX, int height, int sceneY, int canvasWidth, int canvasHeight)
    {
        if (Class300.graphics_toolkit == null) return null;
        int[] projected = new int[3];
        Class300.graphics_toolkit.na(sceneX, height, sceneY, projected);
        // Any negative entry in projected makes the point count as not projectable, and null is
        // returned. Otherwise the first two entries come back as x and y.
        if (projected[0] < 0 || projected[1] < 0 || projected[2] < 0) return null;
        return new int[] { projected[0], projected[1] };
    }

    public static int[] worldTileToLocal(int worldX, int worldY)
    {
        // Each tile spans 512 scene units, and the +256 puts the result at the tile's centre. A
        // tile 3 east of region_x gets sceneX = 3 × 512 + 256 = 1792.
        int sceneX = (worldX - Class92.region_x) * 512 + 256;
        int sceneY = (worldY - FileOnDisk.region_z) * 512 + 256;
        return new int[] { sceneX, sceneY };
    }

    private static int[] getViewportSize(int canvasWidth, int canvasHeight)
    {
        // The toolkit's own dimensions are used only when it is a Class200_Sub1 and both values
        // are positive. Otherwise the canvas size passed in is kept.
        if (Class300.graphics_toolkit instanceof Class200_Sub1)
        {
            Class200_Sub1 gl = (Class200_Sub1) Class300.graphics_toolkit;
            if (gl.anInt5133 > 0 && gl.anInt5059 > 0)
                return new int[] { gl.anInt5133, gl.anInt5059 };
        }
        return new int[] { canvasWidth, canvasHeight };
    }

    public static void draw(int canvasWidth, int canvasHeight)
    {
        if (!enabled || markedTiles.isEmpty()) return;
        if (client.interfaceId > 0) return;

        // Prefer the toolkit's viewport size when it is known.
        int[] viewport = getViewportSize(canvasWidth, canvasHeight);
        canvasWidth = viewport[0];
        canvasHeight = viewport[1];
        int currentPlane = Class122_Sub1.anInt7249;
        List<int[]> quads = new ArrayList<>();

        for (long key : markedTiles)
        {
            int plane = (int) (key & 0xff);
            if (plane != currentPlane) continue;

            int worldX = (int) (key >> 32);
            int worldY = (int) ((key >> 8) & 0xffffff);
            int[] sceneXY = worldTileToLocal(worldX, worldY);
            // Height is sampled once at the tile centre and reused for all four corners. Note that
            // sceneY is passed before sceneX.
            int height = GameWorld.get_height(sceneXY[1], sceneXY[0], 4, plane);

            int half = 256; // RS tiles are 512x512 local units.
            // The corners sit 256 either side of the centre, so a centre of 1792 spans 1536 to
            // 2048. a, b, c and d go round the tile in order, which fillQuad and the border edges
            // rely on.
            int[] a = localToScreen(sceneXY[0] - half, height, sceneXY[1] - half, canvasWidth, canvasHeight);
            int[] b = localToScreen(sceneXY[0] + half, height, sceneXY[1] - half, canvasWidth, canvasHeight);
            int[] c = localToScreen(sceneXY[0] + half, height, sceneXY[1] + half, canvasWidth, canvasHeight);
            int[] d = localToScreen(sceneXY[0] - half, height, sceneXY[1] + half, canvasWidth, canvasHeight);
            // A tile with any corner that fails to project is skipped entirely rather than drawn
            // clipped.
            if (a != null && b != null && c != null && d != null)
            {
                quads.add(new int[] { a[0], a[1], b[0], b[1], c[0], c[1], d[0], d[1] });
            }
        }
        if (!quads.isEmpty()) drawQuadsWithToolkit(quads);
    }

    private static int toArgb(Color c)
    {
        // The colour is packed as alpha, red, green and blue from the top byte down. The default
        // fill, Color(255, 0, 0, 80), becomes 0x50FF0000.
        return ((c.getAlpha() & 0xff) << 24)
            | ((c.getRed() & 0xff) << 16)
            | ((c.getGreen() & 0xff) << 8)
            | (c.getBlue() & 0xff);
    }

    private static void drawQuadsWithToolkit(List<int[]> quads)
    {
        Class200 g = Class300.graphics_toolkit;
        if (g == null) return;

        int fill = toArgb(fillColor);
        int border = toArgb(borderColor);
        for (int[] q : quads)
        {
            // The fill is drawn first, so the four border edges (a to b to c to d and back to a)
            // land on top of it.
            fillQuad(g, q, fill);
            g.method1075(q[0], q[1], q[2], q[3], border, 1);
            g.method1075(q[2], q[3], q[4], q[5], border, 1);
            g.method1075(q[4], q[5], q[6], q[7], border, 1);
            g.method1075(q[6], q[7], q[0], q[1], border, 1);
        }
    }

    /** Simple scanline fill for projected convex tile quads. */
    private static void fillQuad(Class200 g, int[] q, int argb)
    {
        int[] xs = new int[] { q[0], q[2], q[4], q[6] };
        int[] ys = new int[] { q[1], q[3], q[5], q[7] };
        int minY = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
        int maxY = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
        for (int y = minY; y <= maxY; y++)
        {
            int hits = 0;
            int[] hit = new int[4];
            for (int i = 0; i < 4; i++)
            {
                int j = (i + 1) & 3;
                int y1 = ys[i];
                int y2 = ys[j];
                int x1 = xs[i];
                int x2 = xs[j];
                if (y1 == y2) continue;
                // Each edge covers y from its lower end up to, but not including, its upper end,
                // so a vertex shared by two edges is counted once. For a square with ys 10, 10,
                // 20, 20, rows 10 to 19 get two hits and row 20 gets none, leaving that row to the
                // border.
                if (y < Math.min(y1, y2) || y >= Math.max(y1, y2)) continue;
                // The long product keeps (y − y1) × (x2 − x1) from overflowing int before the
                // division.
                hit[hits++] = x1 + (int) ((long) (y - y1) * (x2 - x1) / (y2 - y1));
            }
            if (hits >= 2)
            {
                Arrays.sort(hit, 0, hits);
                int a = hit[0];
                // The span runs from the smallest crossing to the largest, which covers the row
                // for a convex quad. The b > a check skips zero-width spans.
                int b = hit[hits - 1];
                if (b > a) g.e(a, y, b - a + 1, argb, 1);
            }
        }
    }
}
