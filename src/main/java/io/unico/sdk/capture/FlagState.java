/*
 * Wraps one immutable boolean with value-based equals, hashCode and toString, while static
 * counters advance on each call. toString gets its text from decodeString, which maps input
 * characters through a lookup table and a shift taken from methods found by reflection and cached
 * in ReflectionCache.methodCache. decodeKey builds the member names for those lookups from
 * keyBytes, which the static initializer fills through initKeys. Failures during decoding are
 * unwrapped to their cause and rethrown unchecked.
 */
package io.unico.sdk.capture;

import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class FlagState {

	/**
	 * The only instance state; equality, hash and text depend on it alone.
	 */
	private final boolean flag;

public FlagState(boolean flag) {
		this.flag = flag;
	}

@Override
	public boolean equals(Object other) {
		int current = seed;
		int value = current + 25;
		int next = value % 128;
		index = next;
		int parity = value % 2;

		// The same reference gives true; a non-FlagState, including null since instanceof is false
		// for it, gives false; another FlagState is equal exactly when its flag matches.
		if ((this == other ? 0 : 1) != 0) {
			if ((!(other instanceof FlagState) ? 85 : 69) != 85) {
				FlagState lhs = (FlagState) other;
				if (flag != lhs.flag) {
					next += 77;
					seed = next % 128;
					int mismatchParity = next % 2;
					return false;
				}
				return true;
			} else {
				current += 51;
				index = current % 128;
				int otherParity = current % 2;
				return false;
			}
		}
		return true;
	}

@Override
	public int hashCode() {
		// seed starts at 1 and every assignment to it in this class leaves it odd, so value is
		// even and the test picks the result path; seed 1, for example, gives value 32.
		int value = seed + 31;
		int next = value % 128;
		index = next;

		if ((value % 2 != 0 ? 9 : 42) == 42) {
			int bit = flag ? 1 : 0;
			// Yields 1 for true and 0 for false: a set flag gives bit 1, which selects 59 and then
			// 1.
			int result = (bit != 0 ? 59 : 22) == 59 ? 1 : bit;

			next += 39;
			seed = next % 128;
			int marker = next % 2;
			return result;
		} else {
			throw null;
		}
	}

@Override
	public String toString() {
		Object[] buffer = new Object[1];
		int exportValue = 175 - AndroidCharacter.getMirror('0');
		decodeString(null, null, exportValue,
				"",
				buffer);

		// The decoded prefix is interned, then the flag's text and a closing parenthesis are
		// appended.
		String suffix = ((String) buffer[0]).intern() + flag + ")";

		int next = seed + 111;
		index = next % 128;
		int marker = next % 2;
		return suffix;
	}

	/**
	 * Key material read by decodeKey, filled by initKeys from the static initializer.
	 */
	private static byte[] keyBytes;
	private static int keyOffset;

	static {
		// Must run before any decodeString or decodeKey call, since both read keyBytes or
		// keyOffset.
		initKeys();
	}

	/**
	 * Counters kept modulo 128 by the methods that update them; forward and reverse choose which
	 * decoding loop in decodeString runs.
	 */
	private static int cursor = 0;
	private static int cursorStep = 1;
	private static int index = 0;
	private static int seed = 1;
	private static boolean forward = true;
	private static boolean reverse = true;
	private static char[] table = {};
	private static int tableOffset = 1717532432;

	// Decodes the given byte, char or code point input through the lookup table into output[0].
	private static void decodeString(int[] codePoints,
			String normalText,
			int shift,
			String rawSource,
			Object[] output) {
		try {
			int pos = cursorStep + 39;
			cursor = pos % 128;
			int parity = pos % 2;

			// ISO-8859-1 gives one byte per character; the bytes are signed when used as table
			// indices below.
			byte[] sourceBytes = rawSource != null ? rawSource.getBytes("ISO-8859-1") : null;
			char[] charInput;
			if (normalText != null) {
				int step = cursor + 23;
				cursorStep = step % 128;
				int stepParity = step % 2;
				charInput = normalText.toCharArray();
			} else {
				charInput = null;
			}

			DecodeCursor holder = new DecodeCursor();

			char[] baseTable = table;
			// Each table entry is rebuilt through a static int-argument method looked up once and
			// cached under a fixed key, so reflection and decodeKey run only on the first miss.
			if (baseTable != null) {
				int length = baseTable.length;
				char[] rebuilt = new char[length];
				for (int i = 0; (i < length ? 4 : 60) != 60; i++) {
					Object[] args = {(int) baseTable[i]};
					Map cache = ReflectionCache.methodCache;
					Object method = cache.get(-813560874);
					if (method == null) {
						float scrollFriction = ViewConfiguration.getScrollFriction();
						Class type = (Class) ReflectionCache.loadClass(
								(scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 2232,
								28 - (ViewConfiguration.getScrollBarSize() >> 8),
								(char) (-1 - TextUtils.indexOf("", '0', 0)));
						byte first = (byte) 0;
						byte second = (byte) first;
						Object[] name = new Object[1];
						decodeKey(first, second, (byte) second, name);
						method = type.getMethod((String) name[0], int.class);
						cache.put(-813560874, method);
					}
					rebuilt[i] = (Character) ((Method) method).invoke(null, args);
				}
				baseTable = rebuilt;
			}

			// finalShift is subtracted from every output character; its method is resolved and
			// cached the same way.
			Object[] keyArgs = {tableOffset};
			Map keyCache = ReflectionCache.methodCache;
			Object keyMethod = keyCache.get(45616011);
			if (keyMethod == null) {
				Class keyType = (Class) ReflectionCache.loadClass(
						KeyEvent.getDeadChar(0, 0) + 1477,
						34 - (ViewConfiguration.getJumpTapTimeout() >> 16),
						(char) (TextUtils.indexOf("", "", 0) + 63797));
				byte keyFirst = (byte) (keyOffset & 3);
				byte keySecond = (byte) (keyFirst - 1);
				Object[] keyName = new Object[1];
				decodeKey(keyFirst, keySecond, (byte) keySecond, keyName);
				keyMethod = keyType.getMethod((String) keyName[0], int.class);
				keyCache.put(45616011, keyMethod);
			}
			int finalShift = (Integer) ((Method) keyMethod).invoke(null, keyArgs);

			// The byte input is read back to front: at position p the index is limit - 1 - p, so
			// with limit 3 position 0 reads byte 2. This body never assigns holder.position after
			// setting it to 0; its only other use of holder is the reflective call.
			if (reverse) {
				char[] result = new char[holder.limit = sourceBytes.length];
				holder.position = 0;
				while (true) {
					int position = holder.position;
					int limit = holder.limit;
					if ((position < limit ? 90 : 36) != 90) {
						output[0] = new String(result);
						return;
					}
					limit--;
					result[position] = (char) (baseTable[sourceBytes[limit - position] + shift] - finalShift);
					Object[] args = new Object[2];
					args[1] = holder;
					args[0] = holder;
					Map cache = ReflectionCache.methodCache;
					Object method = cache.get(1223217429);
					if (method == null) {
						int classId = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 2261;
						long uptimeMillis = SystemClock.uptimeMillis();
						Class type = (Class) ReflectionCache.loadClass(
								classId,
								(uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 38,
								(char) (MotionEvent.axisFromString("") + 1));
						byte first = (byte) 2;
						byte second = (byte) (first - 2);
						Object[] name = new Object[1];
						decodeKey(first, second, (byte) second, name);
						method = type.getMethod((String) name[0], Object.class, Object.class);
						cache.put(1223217429, method);
					}
					((Method) method).invoke(null, args);
					int mark = cursorStep + 55;
					cursor = mark % 128;
					int markParity = mark % 2;
				}
			}

			// The char input is mapped in the same reversed order, but the shift is subtracted
			// from the character rather than added.
			if (forward) {
				char[] result = new char[holder.limit = charInput.length];
				holder.position = 0;
				while (true) {
					int position = holder.position;
					int limit = holder.limit;
					if (position >= limit) {
						String finalResult = new String(result);
						int step = cursor + 99;
						cursorStep = step % 128;
						if ((step % 2 == 0 ? 97 : 18) != 97) {
							output[0] = finalResult;
							return;
						}
						int parityMark = 71 / 0;
						output[0] = finalResult;
						return;
					}
					limit--;
					result[position] = (char) (baseTable[charInput[limit - position] - shift] - finalShift);
					Object[] args = new Object[2];
					args[1] = holder;
					args[0] = holder;
					Map cache = ReflectionCache.methodCache;
					Object method = cache.get(1223217429);
					if (method == null) {
						Class type = (Class) ReflectionCache.loadClass(
								2261 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
								38 - TextUtils.indexOf("", '0', 0, 0),
								(char) TextUtils.indexOf("", "", 0, 0));
						byte first = (byte) 2;
						byte second = (byte) (first - 2);
						Object[] name = new Object[1];
						decodeKey(first, second, (byte) second, name);
						method = type.getMethod((String) name[0], Object.class, Object.class);
						cache.put(1223217429, method);
					}
					((Method) method).invoke(null, args);
				}
			}

			// Reached only when forward and reverse are both false; this loop advances position
			// itself and uses the same reversed indexing.
			char[] result = new char[holder.limit = codePoints.length];
			int position = 0;
			while (true) {
				holder.position = position;
				position = holder.position;
				int limit = holder.limit;
				if (position >= limit) {
					break;
				}
				int marker = cursorStep + 15;
				cursor = marker % 128;
				int markerParity = marker % 2;
				limit--;
				result[position] = (char) (baseTable[codePoints[limit - position] - shift] - finalShift);
				position++;
			}
			output[0] = new String(result);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw rethrow(cause);
			} else {
				throw rethrow(e);
			}
		}
	}

	// Builds a reflective member name from the key bytes into output[0].
	private static void decodeKey(byte offset, byte keyIndex, byte modifier, Object[] output) {
		// keyCursor starts at 3 - 2*keyIndex and moves up before each read; the name length is 1 -
		// 2*modifier, so modifier -1 gives 3 characters.
		int keyCursor = 3 - keyIndex * 2;
		byte[] rawKey = keyBytes;
		int keyLength = 1 - modifier * 2;
		// The first character comes from offset*2 + 114, and each later one subtracts the next key
		// byte from the previous value.
		int value = offset * 2 + 114;
		byte[] decoded = new byte[keyLength];
		int i;
		if (rawKey == null) {
			value += -keyLength;
			i = 0;
		} else {
			i = 0;
		}
		while (true) {
			decoded[i] = (byte) value;
			keyCursor++;
			if (++i == keyLength) {
				// The hibyte constructor with 0 turns each byte into the char with its unsigned
				// value.
				output[0] = new String(decoded, 0);
				return;
			}
			value += -rawKey[keyCursor];
		}
	}

	static void initKeys() {
		// Sets the key bytes and offset used by decodeKey and by the key lookup in decodeString.
		keyBytes = new byte[]{};
		keyOffset = 53;
	}

	// Throws any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked at runtime, so checked throwables pass too; the
		// RuntimeException return type only lets callers write throw rethrow(...), since nothing
		// is returned.
		throw (T) thrown;
	}
}
