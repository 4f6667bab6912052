/*
 * Loads image and byte resources whose first and last bytes were stored swapped, undoes the swap,
 * and rescales images to the running screen. setScreenSize must be called first, because it sets
 * the static factors that scaleWidth, scaleHeight and loadImageScaled apply against a 176 by 220
 * base layout. Both resizing paths copy pixels through resample. A failure is printed and gives
 * null, or gives the unscaled image if decoding had already succeeded.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader2 {

	private static float scaleX;
	private static float scaleY;
	private static int screenWidth;
	private static int screenHeight;
	private static Class resourceClass;

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		// For example, a 240 by 320 screen gives a scaleX of about 1.364 and a scaleY of about
		// 1.455.
		scaleX = screenWidth / 176.0F;
		scaleY = screenHeight / 220.0F;
	}

	public static int scaleWidth(int value) {
		return (int) (scaleX * (float) value);
	}

	public static int scaleHeight(int value) {
		return (int) (scaleY * (float) value);
	}

	public static Image loadImageScaled(String path, boolean keepAspect) {
		Image image = null;

		try {
			image = loadScrambledImage(path);

			if (screenWidth != 176 || screenHeight != 220) {
				int origWidth = image.getWidth();
				int origHeight = image.getHeight();
				float effectiveScaleX = scaleX;
				float effectiveScaleY = scaleY;

				if (keepAspect) {
					// keepAspect applies the smaller factor to both axes so the image fits. On a
					// 240 by 320 screen both factors become about 1.364, and a 100 by 50 image
					// becomes 136 by 68.
					if (effectiveScaleX < effectiveScaleY) {
						effectiveScaleY = effectiveScaleX;
					} else {
						effectiveScaleX = effectiveScaleY;
					}
				}

				int[] srcPixels = new int[origWidth * origHeight];
				int[] dstPixels = new int[(int) (origWidth * effectiveScaleX) * (int) (origHeight * effectiveScaleY)];
				image.getRGB(srcPixels, 0, origWidth, 0, 0, origWidth, origHeight);
				dstPixels = resample(srcPixels, dstPixels, origWidth, (int) (origWidth * effectiveScaleX));
				image = Image.createRGBImage(dstPixels,
						(int) (origWidth * effectiveScaleX),
						(int) (origHeight * effectiveScaleY), true);
				// Asks the VM to reclaim the large pixel arrays and the decoded image that this
				// method no longer uses.
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return image;
	}

	public static Image loadImageResized(String path, int targetWidth, int targetHeight) {
		Image image = null;

		try {
			image = loadScrambledImage(path);
			int origWidth = image.getWidth();
			int origHeight = image.getHeight();

			if (origWidth != targetWidth || origHeight != targetHeight) {
				int[] srcPixels = new int[origWidth * origHeight];
				int[] dstPixels = new int[targetWidth * targetHeight];
				image.getRGB(srcPixels, 0, origWidth, 0, 0, origWidth, origHeight);
				dstPixels = resample(srcPixels, dstPixels, origWidth, targetWidth);
				image = Image.createRGBImage(dstPixels, targetWidth, targetHeight, true);
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return image;
	}

	private static int[] resample(int[] src, int[] dst, int srcWidth, int dstWidth) {
		int srcHeight = src.length / srcWidth;
		int dstHeight = dst.length / dstWidth;

		for (int x = 0; x < dstWidth; x++) {
			for (int y = 0; y < dstHeight; y++) {
				// Nearest-neighbour copy using integer ratios, so the first and last rows and
				// columns map onto the source edges. For example, widening 4 pixels to 7 maps x=3
				// to 3*3/6 = 1. A target width or height of 1 makes the divisor zero, and the
				// resulting ArithmeticException lands in the caller's catch.
				dst[x + y * dstWidth] = src[(int) Math.floor(x * (srcWidth - 1) / (dstWidth - 1))
						+ (int) Math.floor(y * (srcHeight - 1) / (dstHeight - 1)) * srcWidth];
			}
		}

		return dst;
	}

	public static Image loadScrambledImage(String path) {
		Image image = null;

		try {
			// The Class object returned by classForName is cached in resourceClass after the first
			// call, and the resource is looked up through it.
			InputStream inputStream = (resourceClass == null
					? (resourceClass = classForName("java.lang.Class"))
					: resourceClass).getResourceAsStream(path);
			DataInputStream dataStream = new DataInputStream(inputStream);
			// The resource is read in chunks until the end of the stream, so its whole length
			// sizes the data whatever available() reports.
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int readCount;
			while ((readCount = dataStream.read(chunk, 0, chunk.length)) != -1) {
				byteOut.write(chunk, 0, readCount);
			}
			byte[] imageData = byteOut.toByteArray();
			int remaining = imageData.length;

			dataStream.close();
			int shuffleRounds = 0;

			// The number of swaps grows with the size band: a 150-byte file gives 50 + 150 % 20 =
			// 60 swaps.
			if (remaining < 100) {
				shuffleRounds = 10 + remaining % 10;
			} else if (remaining < 200) {
				shuffleRounds = 50 + remaining % 20;
			} else if (remaining < 300) {
				shuffleRounds = 80 + remaining % 20;
			} else {
				shuffleRounds = 100 + remaining % 50;
			}

			// Swaps byte i with its mirror from the end. Running the same swaps twice restores the
			// input, so one pass over the stored bytes gives data that createImage can decode.
			for (int i = 0; i < shuffleRounds; i++) {
				byte temp = imageData[i];
				imageData[i] = imageData[remaining - i - 1];
				imageData[remaining - i - 1] = temp;
			}

			image = Image.createImage(imageData, 0, remaining);
			System.gc();
		} catch (Exception e) {
			// Any failure here, including a missing resource or undecodable data, is reported with
			// this message and yields null.
			System.out.println("Image " + path + " ist nicht verschlüsselt!");
		}

		return image;
	}

	/**
	 * Same read and swap as loadScrambledImage, but returns the bytes. On failure it returns null,
	 * or the partly processed array if the failure came after the read.
	 */
	public static byte[] loadScrambledBytes(String path) {
		byte[] data = null;

		try {
			InputStream inputStream = (resourceClass == null
					? (resourceClass = classForName("java.lang.Class"))
					: resourceClass).getResourceAsStream(path);
			DataInputStream dataStream = new DataInputStream(inputStream);
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int readCount;
			while ((readCount = dataStream.read(chunk, 0, chunk.length)) != -1) {
				byteOut.write(chunk, 0, readCount);
			}
			data = byteOut.toByteArray();
			int remaining = data.length;

			dataStream.close();
			int shuffleRounds = 0;

			if (remaining < 100) {
				shuffleRounds = 10 + remaining % 10;
			} else if (remaining < 200) {
				shuffleRounds = 50 + remaining % 20;
			} else if (remaining < 300) {
				shuffleRounds = 80 + remaining % 20;
			} else {
				shuffleRounds = 100 + remaining % 50;
			}

			for (int i = 0; i < shuffleRounds; i++) {
				byte temp = data[i];
				data[i] = data[remaining - i - 1];
				data[remaining - i - 1] = temp;
			}
		} catch (Exception e) {
			System.out.println("Bytedatei " + path + " ist nicht verschlüsselt!");
		}

		return data;
	}

	/**
	 * Wraps the checked ClassNotFoundException in an Error so that the call can sit inside an
	 * expression.
	 */
	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
}
