/*
 * Decides whether the device shows signs of root through four independent boolean checks, each of
 * which first builds its search strings at run time and then probes the system. checkSuBinaries
 * tests 13 decoded file paths for existence, checkBuildTags looks for a decoded token in the build
 * tags, canExecuteSu runs a decoded command and inspects its first output line, and
 * hasRootManagerApp matches installed package names against nine decoded substrings. Two private
 * decoders produce every string: decryptStringWithKey shifts, mixes, rotates and optionally
 * reverses characters, while decryptStringWithTable decodes character pairs against a grid table.
 * Both decoders and all checks share the static counters below, and the decoders share cached
 * reflective methods in ReflectionCache.methods.
 */
package LanleRex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public class CoroutineResults {
	/**
	 * opCounterA and opCounterB are advanced by the two decoders and always hold a value in 0..127
	 * after each update; the parity of these counters picks branches inside the decoders, so the
	 * path taken depends on earlier calls.
	 */
	private static int opCounterA;
	private static int opCounterB = 1;
	/**
	 * stateSlot and stateSlotB play the same role for the four public checks; they are plain
	 * statics with no locking, so calls on several threads interleave their updates.
	 */
	private static int stateSlot;
	/**
	 * Passed as the second int argument to the reflected per-character mixing method in
	 * decryptStringWithKey.
	 */
	private static int cacheKeySeed = 1638201595;
	private static int stateSlotB = 1;
	/**
	 * Raw key table for decryptStringWithTable; each entry is decoded through a reflected method
	 * before use, and the decoded copy is indexed as a grid of gridSize columns.
	 */
	private static char[] keyTable = {};
	/**
	 * Decoded through the same reflected method to give gridSize, the row width used for every
	 * table index in decryptStringWithTable.
	 */
	private static char fallbackKey = '\u3621';

	/**
	 * Returns true as soon as any of 13 decoded paths exists on the file system, false if none
	 * does. Each path comes from one decoder call whose length, rotation or key arguments are
	 * computed from platform calls with fixed results.
	 */
	public static boolean checkSuBinaries() {
		int counter = stateSlotB + 99;
		stateSlot = counter % 128;
		int parity = counter % 2;
		String[] paths = new String[13];
		int length0 = 12 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
		int rotation0 = View.resolveSize(0, 0) + 1;
		float scrollFriction = ViewConfiguration.getScrollFriction();
		int offset0 = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 151;
		Object[] result0 = new Object[1];
		decryptStringWithKey(length0, "", rotation0, false, offset0, result0);
		paths[0] = ((String) result0[0]).intern();
		int length1 = TextUtils.getCapsMode("", 0, 0) + 25;
		int rotation1 = 2 - TextUtils.lastIndexOf("", '0', 0);
		int offset1 = 151 - View.MeasureSpec.makeMeasureSpec(0, 0);
		Object[] result1 = new Object[1];
		decryptStringWithKey(length1, "", rotation1, false, offset1, result1);
		paths[1] = ((String) result1[0]).intern();
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		int length2 = 20 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
		// Color.red(0) is 0, so rotation2 is 9.
		int rotation2 = Color.red(0) + 9;
		int offset2 = MotionEvent.axisFromString("") + 149;
		Object[] result2 = new Object[1];
		decryptStringWithKey(length2, "", rotation2, false, offset2, result2);
		paths[2] = ((String) result2[0]).intern();
		double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
		int length3 = 23 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
		// TextUtils.indexOf on an empty string finds nothing and returns -1, so rotation3 is 19 -
		// (-1) = 20.
		int rotation3 = 19 - TextUtils.indexOf("", '0');
		float complexToFloat = TypedValue.complexToFloat(0);
		int offset3 = 150 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
		Object[] result3 = new Object[1];
		decryptStringWithKey(length3, "", rotation3, true, offset3, result3);
		paths[3] = ((String) result3[0]).intern();
		byte key4 = (byte) (Color.red(0) + 69);
		int length4 = (ViewConfiguration.getFadingEdgeLength() >> 16) + 8;
		Object[] result4 = new Object[1];
		decryptStringWithTable("", key4, length4, result4);
		paths[4] = ((String) result4[0]).intern();
		byte key5 = (byte) (KeyEvent.keyCodeFromString("") + 60);
		int length5 = View.resolveSizeAndState(0, 0, 0) + 14;
		Object[] result5 = new Object[1];
		decryptStringWithTable("", key5, length5, result5);
		paths[5] = ((String) result5[0]).intern();
		int length6 = TextUtils.lastIndexOf("", '0', 0, 0) + 16;
		int rotation6 = 7 - TextUtils.lastIndexOf("", '0');
		int offset6 = (ViewConfiguration.getLongPressTimeout() >> 16) + 150;
		Object[] result6 = new Object[1];
		decryptStringWithKey(length6, "", rotation6, false, offset6, result6);
		paths[6] = ((String) result6[0]).intern();
		byte key7 = (byte) (79 - TextUtils.indexOf("", '0', 0, 0));
		long elapsedRealtime = SystemClock.elapsedRealtime();
		int length7 = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 18;
		Object[] result7 = new Object[1];
		decryptStringWithTable("", key7, length7, result7);
		paths[7] = ((String) result7[0]).intern();
		int length8 = Color.red(0) + 18;
		int rotation8 = 18 - View.MeasureSpec.getSize(0);
		int offset8 = 144 - (ViewConfiguration.getFadingEdgeLength() >> 16);
		Object[] result8 = new Object[1];
		decryptStringWithKey(length8, "", rotation8, false, offset8, result8);
		paths[8] = ((String) result8[0]).intern();
		int length9 = TextUtils.lastIndexOf("", '0') + 19;
		int rotation9 = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 8;
		float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		int offset9 = 148 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
		Object[] result9 = new Object[1];
		decryptStringWithKey(length9, "", rotation9, true, offset9, result9);
		paths[9] = ((String) result9[0]).intern();
		// View.combineMeasuredStates(0, 0) and Color.blue(0) are both 0, so this entry uses key 19
		// and length 23.
		byte key10 = (byte) (View.combineMeasuredStates(0, 0) + 19);
		int length10 = 23 - Color.blue(0);
		Object[] result10 = new Object[1];
		decryptStringWithTable("", key10, length10, result10);
		paths[10] = ((String) result10[0]).intern();
		long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
		int length11 = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 13;
		long elapsedRealtimeLater = SystemClock.elapsedRealtime();
		int rotation11 = 11 - (elapsedRealtimeLater < 0L ? -1 : elapsedRealtimeLater == 0L ? 0 : 1);
		int offset11 = 145 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
		Object[] result11 = new Object[1];
		decryptStringWithKey(length11, "", rotation11, true, offset11, result11);
		paths[11] = ((String) result11[0]).intern();
		byte key12 = (byte) (View.combineMeasuredStates(0, 0) + 24);
		int length12 = (ViewConfiguration.getTouchSlop() >> 8) + 7;
		Object[] result12 = new Object[1];
		decryptStringWithTable("", key12, length12, result12);
		paths[12] = ((String) result12[0]).intern();
		// Scans the paths in order; the first one that exists ends the search with true, and the
		// later ones are not checked.
		int index = 0;
		while (index < 13) {
			String path = paths[index];
			// File.exists also returns false when the caller cannot see the path, so a path hidden
			// by permissions counts as absent.
			if (!new File(path).exists()) {
				index++;
				int missCounter = stateSlot + 67;
				stateSlotB = missCounter % 128;
				int missParity = missCounter % 2;
				continue;
			}
			int hitCounter = stateSlot + 105;
			stateSlotB = hitCounter % 128;
			int hitParity = hitCounter % 2;
			ViewConfiguration.getKeyRepeatTimeout();
			View.MeasureSpec.makeMeasureSpec(0, 0);
			ViewConfiguration.getMaximumDrawingCacheSize();
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when the device build tags contain one decoded token.
	 */
	public static boolean checkBuildTags() {
		// The tags are upper-cased before the search, while the decoded token is compared exactly
		// as decoded, so the match depends on the token's own case.
		String tags = BuildInfo.getBuildTags().toUpperCase();
		// With indexOf returning -1 on an empty string, the key is 28 - (-1) = 29.
		byte key = (byte) (28 - TextUtils.indexOf("", '0'));
		int axisFromString = MotionEvent.axisFromString("");
		Object[] result = new Object[1];
		decryptStringWithTable("", key, 7 - axisFromString, result);
		if (tags.contains(((String) result[0]).intern())) {
			int counter = stateSlotB + 87;
			int slot = stateSlot = counter % 128;
			int parity = counter % 2;
			int nextCounter = slot + 81;
			stateSlotB = nextCounter % 128;
			int nextParity = nextCounter % 2;
			return true;
		}
		return false;
	}

	/**
	 * Starts a decoded command, writes two decoded strings to its standard input and returns true
	 * when the first line it prints is absent or contains a decoded token. An IOException anywhere
	 * yields false; any other Throwable is rethrown after the process is destroyed.
	 */
	public static boolean canExecuteSu() {
		Process process = null;
		boolean matched;
		try {
			Runtime runtime = Runtime.getRuntime();
			int commandLength = View.getDefaultSize(0, 0) + 2;
			int commandRotation = AndroidCharacter.getMirror('0') - 47;
			int commandOffset = TextUtils.getOffsetBefore("", 0) + 168;
			Object[] command = new Object[1];
			decryptStringWithKey(commandLength, "", commandRotation, true, commandOffset, command);
			// Runtime.exec(String) splits the command at whitespace, so the decoded string may
			// carry both a program and its arguments.
			process = runtime.exec(((String) command[0]).intern());
			OutputStream outputStream = process.getOutputStream();
			byte firstKey = (byte) (112 - TextUtils.getCapsMode("", 0, 0));
			float scrollFriction = ViewConfiguration.getScrollFriction();
			int firstLength = scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1;
			Object[] firstInput = new Object[1];
			decryptStringWithTable("", firstKey, firstLength, firstInput);
			// Both inputs are written with the platform default charset via getBytes().
			outputStream.write(((String) firstInput[0]).intern().getBytes());
			OutputStream secondStream = process.getOutputStream();
			byte secondKey = (byte) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 62);
			int secondLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 5;
			Object[] secondInput = new Object[1];
			decryptStringWithTable("", secondKey, secondLength, secondInput);
			secondStream.write(((String) secondInput[0]).intern().getBytes());
			// Flushing before reading makes sure the child has received the input; without it the
			// read below could wait for output the child never produces.
			process.getOutputStream().flush();
			// readLine blocks until the child prints a full line or closes its output; only the
			// first line is inspected.
			String output = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			// End of stream before any line counts as a match, so a command that prints nothing
			// makes this check return true.
			if (output == null) {
				matched = true;
			} else {
				int counter = stateSlot + 53;
				stateSlotB = counter % 128;
				int parity = counter % 2;
				if (parity == 0) {
					long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(1);
					int expectedLength = 82 / (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
					int expectedRotation = 90 - android.os.Process.myTid() * 78;
					int expectedOffset = 14511 >> (ViewConfiguration.getLongPressTimeout() - 44);
					Object[] expected = new Object[1];
					decryptStringWithKey(expectedLength, "", expectedRotation, false, expectedOffset, expected);
					matched = output.contains(((String) expected[0]).intern());
				} else {
					// getPackedPositionForGroup(0) is 0, so its signum is 0 and expectedLength is
					// 14.
					long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
					int expectedLength = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 14;
					int expectedRotation = 11 - (android.os.Process.myTid() >> 22);
					int expectedOffset = (ViewConfiguration.getLongPressTimeout() >> 16) + 150;
					Object[] expected = new Object[1];
					decryptStringWithKey(expectedLength, "", expectedRotation, false, expectedOffset, expected);
					matched = output.contains(((String) expected[0]).intern());
				}
			}
		} catch (IOException e) {
			// A failed start or a failed write or read lands here; the process, if it was created,
			// is destroyed and the check reports false.
			if (process != null) {
				process.destroy();
			}
			return false;
		} catch (Throwable e) {
			// Any other failure also destroys the process, then escapes unchecked through rethrow.
			if (process != null) {
				process.destroy();
			}
			throw rethrow(e);
		}
		// Both outcomes destroy the process before returning, so no child is left running after a
		// normal return.
		if (matched) {
			process.destroy();
			int counter = stateSlotB + 123;
			stateSlot = counter % 128;
			int parity = counter % 2;
			return true;
		}
		int counter = stateSlot + 69;
		stateSlotB = counter % 128;
		int parity = counter % 2;
		process.destroy();
		int finalCounter = stateSlot + 111;
		stateSlotB = finalCounter % 128;
		int finalParity = finalCounter % 2;
		return false;
	}

	// Shifts each char by the offset, mixes it reflectively, then optionally rotates and reverses the result.
	private static void decryptStringWithKey(int stringLength, String input, int rotation, boolean reverse, int offset, Object[] resultHolder) {
		// Every throwable, including checked ones from reflection, is passed on unchanged through
		// rethrow, so the method declares nothing.
		try {
			int counter = opCounterB + 109;
			int slot = counter % 128;
			opCounterA = slot;
			if (counter % 2 == 0) {
				char[] inputArr;
				if (input != null) {
					slot += 117;
					opCounterB = slot % 128;
					if (slot % 2 == 0) {
						input.toCharArray();
						throw null;
					}
					inputArr = input.toCharArray();
				} else {
					inputArr = null;
				}
				KeyDecodeState decodeState = new KeyDecodeState();
				// working has exactly stringLength slots; inputArr must hold at least that many
				// chars or the indexing below fails.
				char[] working = new char[stringLength];
				decodeState.index = 0;
				// This loop has no increment of its own; it ends only when the reflected call that
				// receives decodeState moves decodeState.index forward, since nothing else here
				// changes it.
				while (decodeState.index < stringLength) {
					int idx = decodeState.index;
					// Each char is first shifted by adding offset, and the source char is also
					// kept in decodeState.currentChar for the reflected calls.
					char shifted = working[idx] = (char) (offset + (decodeState.currentChar = inputArr[idx]));
					int seed = cacheKeySeed;
					Map<Integer, Object> cache;
					char mixed;
					try {
						Object[] args = new Object[2];
						args[1] = seed;
						args[0] = (int) shifted;
						// Reflected methods are cached by integer key in the shared
						// ReflectionCache.methods map, so the class load and getMethod lookup run
						// only on the first miss.
						cache = ReflectionCache.methods;
						Object method = cache.get(-1667412161);
						if (method == null) {
							long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
							char classKey = (char) (23847
									- (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1));
							int classOffset = android.os.Process.myPid() >> 22;
							float minVolume = AudioTrack.getMinVolume();
							Class target = (Class) ReflectionCache.loadClass(classKey, classOffset,
									(minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 55);
							Class[] parameterTypes = new Class[2];
							parameterTypes[1] = parameterTypes[0] = int.class;
							method = target.getMethod("", parameterTypes);
							cache.put(-1667412161, method);
						}
						// The mixing method takes the shifted char and cacheKeySeed as ints and
						// returns a Character, which replaces the shifted value in working.
						mixed = (Character) ((Method) method).invoke(null, args);
					} catch (Throwable e) {
						// Method.invoke wraps errors in InvocationTargetException; throwing its
						// cause reports the real failure instead of the wrapper.
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					working[idx] = mixed;
					try {
						Object[] args = new Object[2];
						args[1] = decodeState;
						args[0] = decodeState;
						Object method = cache.get(-969811127);
						if (method == null) {
							method = ((Class) ReflectionCache.loadClass((char) (27190 - (android.os.Process.myTid() >> 22)),
									(ViewConfiguration.getTapTimeout() >> 16) + 215,
									(ViewConfiguration.getKeyRepeatDelay() >> 16) + 22))
									.getMethod("", Object.class, Object.class);
							cache.put(-969811127, method);
						}
						((Method) method).invoke(null, args);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
				}
				// A positive rotation moves the first rotation chars to the end; for example, with
				// stringLength 5 and rotation 2, "abcde" becomes "cdeab". A rotation above
				// stringLength makes the array copies fail.
				if (rotation > 0) {
					int rotationCounter = opCounterB + 25;
					opCounterA = rotationCounter % 128;
					int rotationParity = rotationCounter % 2;
					decodeState.rotation = rotation;
					char[] temp = new char[stringLength];
					System.arraycopy(working, 0, temp, 0, stringLength);
					int shiftCount = decodeState.rotation;
					System.arraycopy(temp, 0, working, stringLength - shiftCount, shiftCount);
					int remaining = decodeState.rotation;
					System.arraycopy(temp, remaining, working, 0, stringLength - remaining);
				}
				// Reversal builds a new array from the last char to the first, and the same
				// reflected call again moves decodeState.index through the loop.
				if (reverse) {
					char[] reversed = new char[stringLength];
					decodeState.index = 0;
					while (decodeState.index < stringLength) {
						int idx = decodeState.index;
						int reverseCounter = opCounterB + 79;
						opCounterA = reverseCounter % 128;
						int reverseParity = reverseCounter % 2;
						reversed[idx] = working[stringLength - idx - 1];
						try {
							Object[] args = new Object[2];
							args[1] = decodeState;
							args[0] = decodeState;
							Map<Integer, Object> cache = ReflectionCache.methods;
							Object method = cache.get(-969811127);
							if (method == null) {
								method = ((Class) ReflectionCache.loadClass((char) (View.MeasureSpec.getSize(0) + 27190),
										215 - (ViewConfiguration.getLongPressTimeout() >> 16),
										(android.os.Process.myPid() >> 22) + 22))
										.getMethod("", Object.class, Object.class);
								cache.put(-969811127, method);
							}
							((Method) method).invoke(null, args);
						} catch (Throwable e) {
							Throwable cause = e.getCause();
							if (cause != null) {
								throw cause;
							}
							throw e;
						}
					}
					working = reversed;
				}
				// The decoded text is handed back through resultHolder[0]; callers read and intern
				// it from there.
				resultHolder[0] = new String(working);
				return;
			}
			throw null;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Returns true when any installed application's package name contains one of nine decoded
	 * substrings, false when none does or no applications are listed.
	 */
	public static boolean hasRootManagerApp(Context context) {
		int counter = stateSlotB + 13;
		stateSlot = counter % 128;
		int parity = counter % 2;
		String[] packages = new String[9];
		int length0 = 20 - Gravity.getAbsoluteGravity(0, 0);
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		int rotation0 = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 18;
		int offset0 = 153 - TextUtils.lastIndexOf("", '0');
		Object[] result0 = new Object[1];
		decryptStringWithKey(length0, "", rotation0, true, offset0, result0);
		packages[0] = ((String) result0[0]).intern();
		byte key1 = (byte) (123 - (ViewConfiguration.getEdgeSlop() >> 16));
		int length1 = 21 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
		Object[] result1 = new Object[1];
		decryptStringWithTable("", key1, length1, result1);
		packages[1] = ((String) result1[0]).intern();
		byte key2 = (byte) (98 - Color.argb(0, 0, 0, 0));
		int length2 = 23 - KeyEvent.getDeadChar(0, 0);
		Object[] result2 = new Object[1];
		decryptStringWithTable("", key2, length2, result2);
		packages[2] = ((String) result2[0]).intern();
		int length3 = KeyEvent.normalizeMetaState(0) + 9;
		int rotation3 = Color.argb(0, 0, 0, 0) + 1;
		float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		int offset3 = 154 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
		Object[] result3 = new Object[1];
		decryptStringWithKey(length3, "", rotation3, false, offset3, result3);
		packages[3] = ((String) result3[0]).intern();
		byte key4 = (byte) (110 - TextUtils.getTrimmedLength(""));
		int length4 = (KeyEvent.getMaxKeyCode() >> 16) + 12;
		Object[] result4 = new Object[1];
		decryptStringWithTable("", key4, length4, result4);
		packages[4] = ((String) result4[0]).intern();
		// Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, so the key is -16777188 + 16777216
		// = 28.
		byte key5 = (byte) (-16777188 - Color.rgb(0, 0, 0));
		int length5 = (ViewConfiguration.getJumpTapTimeout() >> 16) + 6;
		Object[] result5 = new Object[1];
		decryptStringWithTable("", key5, length5, result5);
		packages[5] = ((String) result5[0]).intern();
		int length6 = ExpandableListView.getPackedPositionChild(0L) + 9;
		int rotation6 = 2 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
		int offset6 = TextUtils.indexOf("", "") + 161;
		Object[] result6 = new Object[1];
		decryptStringWithKey(length6, "", rotation6, false, offset6, result6);
		packages[6] = ((String) result6[0]).intern();
		byte key7 = (byte) (Color.green(0) + 30);
		// By the same value of Color.rgb(0, 0, 0), this length is -16777207 + 16777216 = 9.
		int length7 = -16777207 - Color.rgb(0, 0, 0);
		Object[] result7 = new Object[1];
		decryptStringWithTable("", key7, length7, result7);
		packages[7] = ((String) result7[0]).intern();
		byte key8 = (byte) (37 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
		int length8 = View.MeasureSpec.getMode(0) + 5;
		Object[] result8 = new Object[1];
		decryptStringWithTable("", key8, length8, result8);
		packages[8] = ((String) result8[0]).intern();
		// 128 is PackageManager.GET_META_DATA; only package names are read from the returned
		// entries.
		Iterator<ApplicationInfo> it = context.getPackageManager().getInstalledApplications(128).iterator();
		while (it.hasNext()) {
			int loopCounter = stateSlot + 81;
			stateSlotB = loopCounter % 128;
			// Both sides of the conditional call it.next(), so each loop pass consumes exactly one
			// application.
			String packageName = (loopCounter % 2 == 0 ? it.next() : it.next()).packageName;
			for (int index = 0; index < 9; index++) {
				// The test is a substring match, so a longer package name that merely contains a
				// decoded string also counts.
				if (packageName.contains(packages[index])) {
					int matchCounter = stateSlot + 13;
					stateSlotB = matchCounter % 128;
					if (matchCounter % 2 != 0) {
						return true;
					}
					throw null;
				}
			}
		}
		return false;
	}

	// Decodes character pairs against a reflectively decoded key table, then XORs every char.
	private static void decryptStringWithTable(String input, byte key, int length, Object[] output) {
		// As in the other decoder, every throwable leaves through rethrow unchanged.
		try {
			char[] stringArr = input != null ? input.toCharArray() : null;
			TableDecodeState decodeHelper = new TableDecodeState();
			// With a non-null keyTable, each entry is decoded once per call into a fresh array;
			// the static keyTable itself is never changed.
			char[] workerArray = keyTable;
			if (workerArray != null) {
				int counter = opCounterA;
				int firstCounter = counter + 19;
				opCounterB = firstCounter % 128;
				int firstParity = firstCounter % 2;
				int tableLength = workerArray.length;
				char[] decodedTable = new char[tableLength];
				int secondCounter = counter + 25;
				opCounterB = secondCounter % 128;
				int secondParity = secondCounter % 2;
				for (int i = 0; i < tableLength; i++) {
					int loopCounter = opCounterB + 3;
					opCounterA = loopCounter % 128;
					int loopParity = loopCounter % 2;
					char entry = workerArray[i];
					char decodedEntry;
					try {
						Object[] args = {(int) entry};
						Map<Integer, Object> cache = ReflectionCache.methods;
						Object method = cache.get(2090679263);
						if (method == null) {
							method = ((Class) ReflectionCache.loadClass((char) TextUtils.indexOf("", "", 0),
									View.MeasureSpec.getMode(0) + 518,
									ExpandableListView.getPackedPositionChild(0L) + 24)).getMethod("", int.class);
							cache.put(2090679263, method);
						}
						decodedEntry = (Character) ((Method) method).invoke(null, args);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					decodedTable[i] = decodedEntry;
				}
				workerArray = decodedTable;
			}
			// gridSize is the decoded fallbackKey and serves as the row width: the table entry at
			// row r and column c sits at r * gridSize + c.
			char gridKey = fallbackKey;
			char gridSize;
			try {
				Object[] args = {(int) gridKey};
				Map<Integer, Object> cache = ReflectionCache.methods;
				Object method = cache.get(2090679263);
				if (method == null) {
					method = ((Class) ReflectionCache.loadClass((char) Gravity.getAbsoluteGravity(0, 0),
							View.resolveSize(0, 0) + 518, TextUtils.getOffsetAfter("", 0) + 23))
							.getMethod("", int.class);
					cache.put(2090679263, method);
				}
				gridSize = (Character) ((Method) method).invoke(null, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			char[] outputArray = new char[length];
			int pairLength;
			// For an odd length the last char is decoded on its own by subtracting key, and only
			// the first length - 1 chars are handled in pairs.
			if (length % 2 != 0) {
				int oddCounter = opCounterA + 3;
				opCounterB = oddCounter % 128;
				int oddParity = oddCounter % 2;
				pairLength = length - 1;
				outputArray[pairLength] = (char) (stringArr[pairLength] - key);
			} else {
				pairLength = length;
			}
			// Pairs are taken two chars at a time from index 0; a pair length of 0 or 1 skips the
			// pair stage entirely.
			if (pairLength > 1) {
				decodeHelper.index = 0;
				while (true) {
					int innerIndex = decodeHelper.index;
					if (innerIndex >= pairLength) {
						break;
					}
					int counter = opCounterA;
					int nextCounter = counter + 51;
					opCounterB = nextCounter % 128;
					// A pair is compared for equality; equal chars are only key-shifted, while
					// different chars go through the grid lookup.
					if (nextCounter % 2 == 0
							? (decodeHelper.firstChar = stringArr[innerIndex]) != (decodeHelper.secondChar = stringArr[innerIndex - 1])
							: (decodeHelper.firstChar = stringArr[innerIndex]) != (decodeHelper.secondChar = stringArr[innerIndex + 1])) {
						Map<Integer, Object> cache;
						int locatedColumn;
						try {
							Object[] args = new Object[13];
							args[12] = decodeHelper;
							args[11] = (int) gridSize;
							args[10] = decodeHelper;
							args[9] = decodeHelper;
							args[8] = (int) gridSize;
							args[7] = decodeHelper;
							args[6] = decodeHelper;
							args[5] = (int) gridSize;
							args[4] = decodeHelper;
							args[3] = decodeHelper;
							args[2] = (int) gridSize;
							args[1] = decodeHelper;
							args[0] = decodeHelper;
							cache = ReflectionCache.methods;
							Object method = cache.get(-568584484);
							if (method == null) {
								Class target = (Class) ReflectionCache.loadClass((char) (ViewConfiguration.getWindowTouchSlop() >> 8),
										Color.argb(0, 0, 0, 0) + 335, TextUtils.indexOf("", '0', 0) + 24);
								Class[] parameterTypes = new Class[13];
								parameterTypes[0] = Object.class;
								parameterTypes[1] = Object.class;
								Class<Integer> intType = int.class;
								parameterTypes[2] = intType;
								parameterTypes[3] = Object.class;
								parameterTypes[4] = Object.class;
								parameterTypes[5] = intType;
								parameterTypes[6] = Object.class;
								parameterTypes[7] = Object.class;
								parameterTypes[8] = intType;
								parameterTypes[9] = Object.class;
								parameterTypes[10] = Object.class;
								parameterTypes[11] = intType;
								parameterTypes[12] = Object.class;
								method = target.getMethod("", parameterTypes);
								cache.put(-568584484, method);
							}
							// The reflected locate call fills the row and column fields of
							// decodeHelper and returns a column that is compared with secondColumn
							// to choose one of three cases.
							locatedColumn = (Integer) ((Method) method).invoke(null, args);
						} catch (Throwable e) {
							Throwable cause = e.getCause();
							if (cause != null) {
								throw cause;
							}
							throw e;
						}
						int secondColumn = decodeHelper.secondColumn;
						// Same-column case: the first output char comes from an index returned by
						// a second reflected call, and the second from the second char's own row
						// and column.
						if (locatedColumn == secondColumn) {
							int columnCounter = opCounterB + 21;
							opCounterA = columnCounter % 128;
							int columnParity = columnCounter % 2;
							int sameColumnIndex;
							try {
								Object[] args = new Object[11];
								args[10] = decodeHelper;
								args[9] = (int) gridSize;
								args[8] = decodeHelper;
								args[7] = (int) gridSize;
								args[6] = (int) gridSize;
								args[5] = decodeHelper;
								args[4] = decodeHelper;
								args[3] = (int) gridSize;
								args[2] = (int) gridSize;
								args[1] = decodeHelper;
								args[0] = decodeHelper;
								Object method = cache.get(949398767);
								if (method == null) {
									Class target = (Class) ReflectionCache.loadClass((char) (ViewConfiguration.getKeyRepeatDelay()
											>> 16), MotionEvent.axisFromString("") + 496,
											(ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 23);
									Class[] parameterTypes = new Class[11];
									parameterTypes[0] = Object.class;
									parameterTypes[1] = Object.class;
									Class<Integer> intType = int.class;
									parameterTypes[2] = intType;
									parameterTypes[3] = intType;
									parameterTypes[4] = Object.class;
									parameterTypes[5] = Object.class;
									parameterTypes[6] = intType;
									parameterTypes[7] = intType;
									parameterTypes[8] = Object.class;
									parameterTypes[9] = intType;
									parameterTypes[10] = Object.class;
									method = target.getMethod("", parameterTypes);
									cache.put(949398767, method);
								}
								sameColumnIndex = (Integer) ((Method) method).invoke(null, args);
							} catch (Throwable e) {
								Throwable cause = e.getCause();
								if (cause != null) {
									throw cause;
								}
								throw e;
							}
							// For example, with gridSize 5, row 2 and column 3 give table index 2
							// * 5 + 3 = 13.
							int secondIndex = decodeHelper.secondRow * gridSize + decodeHelper.secondColumn;
							int outputIndex = decodeHelper.index;
							outputArray[outputIndex] = workerArray[sameColumnIndex];
							outputArray[outputIndex + 1] = workerArray[secondIndex];
						} else {
							int firstRow = decodeHelper.firstRow;
							int secondRow = decodeHelper.secondRow;
							// Same-row case: both columns move one place left with wrap-around;
							// with gridSize 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
							if (firstRow == secondRow) {
								int firstColumn = decodeHelper.firstColumn = (decodeHelper.firstColumn + gridSize - 1) % gridSize;
								int shiftedSecondColumn = decodeHelper.secondColumn = (secondColumn + gridSize - 1) % gridSize;
								int outputIndex = decodeHelper.index;
								outputArray[outputIndex] = workerArray[firstRow * gridSize + firstColumn];
								outputArray[outputIndex + 1] = workerArray[secondRow * gridSize + shiftedSecondColumn];
							} else {
								// Different row and column: each char keeps its own row and takes
								// the other char's column, the corners of the rectangle they span.
								int secondIndex = secondRow * gridSize + decodeHelper.firstColumn;
								int outputIndex = decodeHelper.index;
								outputArray[outputIndex] = workerArray[firstRow * gridSize + secondColumn];
								outputArray[outputIndex + 1] = workerArray[secondIndex];
							}
						}
					} else {
						// Equal pair: both chars are decoded by subtracting key and written at the
						// pair's two positions.
						outputArray[innerIndex] = (char) (decodeHelper.firstChar - key);
						innerIndex++;
						outputArray[innerIndex] = (char) (decodeHelper.secondChar - key);
						counter += 113;
						opCounterB = counter % 128;
						int pairParity = counter % 2;
					}
					// Moves to the next pair; decodeHelper.index always points at the first char
					// of the current pair.
					decodeHelper.index += 2;
				}
			}
			// Final pass over the whole output, odd trailing char included, after the pair stage
			// has filled it.
			int i = 0;
			while (i < length) {
				int xorCounter = opCounterA + 49;
				opCounterB = xorCounter % 128;
				if (xorCounter % 2 == 0) {
					outputArray[i] ^= 0x7385;
					i += 126;
					continue;
				}
				outputArray[i] ^= 0x359a;
				i++;
			}
			// The result is returned through output[0], matching how the callers read it.
			output[0] = new String(outputArray);
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Casting to the type variable T is unchecked and erased, so any Throwable, checked or not,
	 * propagates without being declared; the RuntimeException return type lets callers write throw
	 * rethrow(e) so the compiler sees the statement as ending the path.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
