/*
 * Formats counts compactly. Magnitudes under 1000 print as they are; larger ones are divided by a
 * thousand, a million or a billion and truncated to two decimals.
 */
import java.math.BigDecimal;
import java.math.RoundingMode;

/** Compact number formatting with k, m and b suffixes. */
public final class RuneLiteFormat {
	private RuneLiteFormat() {
	}

	public static String quantity(long value) {
		// Math.abs(Long.MIN_VALUE) stays negative, so that value is mapped to MAX_VALUE instead.
		long absolute = value == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(value);

		if (absolute >= 1_000_000_000L) {
			return compact(value, 1_000_000_000L, "b");
		}

		if (absolute >= 1_000_000L) {
			return compact(value, 1_000_000L, "m");
		}

		if (absolute >= 1_000L) {
			return compact(value, 1_000L, "k");
		}

		return Long.toString(value);
	}

	public static String range(long minimum, long maximum) {
		if (minimum == maximum) {
			return quantity(minimum);
		}
		return quantity(minimum) + "-" + quantity(maximum);
	}

	private static String compact(long value, long divisor, String suffix) {
		// For example, 1_234_567 becomes 1.23m, and -1_500 becomes -1.5k because DOWN truncates
		// toward zero.
		BigDecimal compact = BigDecimal.valueOf(value)
			.divide(BigDecimal.valueOf(divisor), 2, RoundingMode.DOWN)
			.stripTrailingZeros();
		return compact.toPlainString() + suffix;
	}
}
