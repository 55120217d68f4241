package wizq.utils.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Contains general helper functions
 */

public class HelperFunctions
{
	// String related functions

	/**
	 * Gets a comma separated string representing an inputted int
	 * ie. input: 12345 output: "12,345"
	 * currently ignores any decimal places
	 *
	 * @param numericInt
	 * @return String representing the inputted number
	 */
	public static String getCommaSeparatedString(int numericInt)
	{
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(Locale.getDefault());
		return numberFormatter.format(numericInt);
	}

	/**
	 * Creates a dummy Server ID - eg. [0, 0, 0, 0, 0, 0, 0, 0]
	 *
	 * @return
	 */
	public static byte[] createDummyServerID()
	{
		final byte[] result = new byte[UtilsConstants.PROTOCOL_SERVER_ADDRESS_LENGTH];
		for(int i=0; i<UtilsConstants.PROTOCOL_SERVER_ADDRESS_LENGTH; ++i)
		{
			result[i] = 0;
		}

		return result;
	}

	/**
	 * Converts an integer to a 4 element byte[] array in Little Endian format
	 * @param input
	 * @return
	 */
	public static byte[] intToByteArray(int input)
	{
		byte[] result = new byte[UtilsConstants.INT_LENGTH];

		result[0] = (byte) (input & 0xFF);
		result[1] = (byte) ((input >> 8) & 0xFF);
		result[2] = (byte) ((input >> 16) & 0xFF);
		result[3] = (byte) ((input >> 24) & 0xFF);

		return result;
	}

	/**
	 * Converts a byte[] to an Integer as Little Endian using index 0 as start
	 * @param byteArray
	 * @return
	 */
	public static int byteArrayToInt(byte[] byteArray)
	{
		return byteArrayToInt(byteArray, 0);
	}

	/**
	 * Converts a Little Endian byte array at a specified index to an Integer
	 *
	 * @param byteArray
	 * @param index
	 * @return
	 */
	public static int byteArrayToInt(byte[] byteArray, int index)
	{
		if(byteArray != null && byteArray.length >= (index + UtilsConstants.INT_LENGTH))
		{
			return 	(byteArray[index] & 0xFF) + ((byteArray[index + 1] & 0xFF) << 8) +
					((byteArray[index + 2] & 0xFF) << 16) + ((byteArray[index + 3] & 0xFF) << 24);

		}

		return 0;
	}

	/**
	 * Converts a Short Int to a 2 element byte[] array in Little Endian format
	 * @param inputValue
	 * @return
	 */
	public static byte[] shortToByteArray(short inputValue)
	{
		byte[] output = new byte[UtilsConstants.SHORT_LENGTH];
		output[0] = (byte) inputValue;
		output[1] = (byte)(inputValue >> 8);
		return output;
	}

	/**
	 * Convert a 2 element byte array (Little Endian) to a Short Int
	 *
	 * @param bytes
	 * @return
	 */
	public static short byteArrayToShort(byte[] bytes)
	{
		return byteArrayToShort(bytes, 0);
	}

	/**
	 * Convert a 2 element byte array (Little Endian) to a Short Int
	 *
	 * @param bytes
	 * @param index
	 * @return
	 */
	public static short byteArrayToShort(byte[] bytes, int index)
	{
		if(bytes != null && bytes.length >= (index + UtilsConstants.SHORT_LENGTH))
		{
			return (short)((short) (bytes[0 + index] & 0xFF) + (short) ((bytes[1 + index] & 0xFF) << 8));
		}

		return 0;
	}

	/**
	 * Copies a byte into a specified index of an array - (does nothing if input is not valid)
	 * @param destinationByteArray
	 * @param index
	 * @param input
	 */
	public static void copyByte(byte[] destinationByteArray, int index, byte input)
	{
		if(destinationByteArray == null || destinationByteArray.length <= index)
		{
			return;
		}

		destinationByteArray[index] = input;
	}

	/**
	 * Compresses the input byte[] using GZIP and returns the result as a new byte[]
	 * NOTE: throws IO Exceptions
	 *
	 * @param b
	 * @return
	 */
	public static byte[] packRaw(byte[] b) throws IOException
	{
		ByteArrayOutputStream baos;
		GZIPOutputStream zos;

		baos = new ByteArrayOutputStream();
		zos = new GZIPOutputStream(baos);
		zos.write(b);
		zos.close();
		return baos.toByteArray();
	}

	/**
	 * Uncompresses the input byte[] using GZIP and returns the result as a new byte[]
	 * NOTE: throws IO Exceptions
	 *
	 * @param b
	 * @return
	 */
	public static byte[] unpackRaw(byte[] b) throws IOException
	{
		int n;
		byte buffer[];
		ByteArrayOutputStream baos;
		ByteArrayInputStream bais;
		GZIPInputStream zis;

		baos = new ByteArrayOutputStream();
		bais = new ByteArrayInputStream(b);
		zis = new GZIPInputStream(bais);

		buffer = new byte[256];
		while ((n = zis.read(buffer)) >= 0)
		{
			baos.write(buffer, 0, n);
		}
		zis.close();
		return baos.toByteArray();
	}

	/**
	 * Basic Encryption using XOR functionality
	 * @param key
	 * @param b
	 * @return
	 * @throws IOException
	 */
	public static byte[] encryptRaw(byte[] key, byte[] b) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		for(int i=0; i<b.length; ++i)
		{
			baos.write((b[i] ^ key[i % key.length]));
		}

		return baos.toByteArray();
	}

	/**
	 * Basic Decryption using XOR functionality
	 * @param key
	 * @param b
	 * @return
	 * @throws IOException
	 */
	public static byte[] decryptRaw(byte[] key, byte[] b) throws IOException
	{
		return encryptRaw(key, b);
	}

	/**
	 * Implements a copyByte(bytesArray, index, input) with an array starting from index 0
	 *
	 * @param destinationByteArray
	 * @param destinationIndex
	 * @param toCopy
	 */
	public static void blockCopyByte(byte[] destinationByteArray, int destinationIndex, byte[] toCopy)
	{
		blockCopyByte(destinationByteArray, destinationIndex, toCopy, toCopy.length);
	}

	/**
	 * Implements a copyByte(bytesArray, index, input) with an array starting from index 0, up to maxLength
	 *
	 * @param destinationByteArray
	 * @param destinationIndex
	 * @param toCopy
	 * @param maxLength
	 */
	public static void blockCopyByte(byte[] destinationByteArray, int destinationIndex, byte[] toCopy, int maxLength)
	{
		blockCopyByte(destinationByteArray, destinationIndex, toCopy, 0, maxLength);
	}

	/**
	 * Implements a copyByte(bytesArray, index, input) copying from index x up to a max length
	 *
	 * @param destinationByteArray
	 * @param destinationIndex
	 * @param toCopy
	 * @param startIndex
	 * @param length
	 */
	public static void blockCopyByte(byte[] destinationByteArray, int destinationIndex, byte[] toCopy, int startIndex, int length)
	{
		if(destinationByteArray == null || toCopy == null)
		{
			return;
		}

		final int numBytesToCopy = toCopy.length;

		if((startIndex + length) > numBytesToCopy)
		{
			return;
		}

		int destIndex = destinationIndex;
		for(int i=startIndex; i<(startIndex + length); ++i)
		{
			copyByte(destinationByteArray, destIndex, toCopy[i]);
			destIndex += 1; // stride - Note: there is a stride of 1 from i index to destination index
		}
	}

	/**
	 * Returns true if a string is null or 0 length
	 *
	 * @param str
	 * @return
	 */
	public static boolean isNullOrEmptyString(String str)
	{
		return (str == null || str.length() <= 0);
	}

	/**
	 * Tests if a serverID received is valid
	 *
	 * @param serverID
	 * @return
	 */
	public static boolean isValidServerID(String serverID)
	{
		return (!isNullOrEmptyString(serverID) && !serverID.equals(UtilsConstants.DUMMY_SERVER_ID) && serverID.length() == UtilsConstants.PROTOCOL_SERVER_ADDRESS_LENGTH);
	}

	/**
	 * Determines if an ID is a valid value
	 *
	 * @param id
	 * @return
	 */
	public static boolean isValidID(int id)
	{
		return (id != UtilsConstants.INVALID_ID && id > 0);
	}

	/**
	 * Joined string representing display info - output is written directly
	 *
	 * @param parentActivity
	 */
	public static void debugWriteDisplayInfo(Activity parentActivity)
	{
		Display display = parentActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		String density = Float.toString(dm.density);
		String densityDpi = Integer.toString(dm.densityDpi);
		String heightPixels = Integer.toString(dm.heightPixels);
		String scaledDensity = Float.toString(dm.scaledDensity);
		String widthPixels = Integer.toString(dm.widthPixels);
		String xdpi = Float.toString(dm.xdpi);
		String ydpi = Float.toString(dm.ydpi);

		debugWriteLine	(
						"density " + density + " " +
						"densityDpi " + densityDpi + " " +
						"scaledDensity " + scaledDensity + " " +
						"heightPixels " + heightPixels + " " +
						"widthPixels " + widthPixels + " " +
						"xdpi " + xdpi + " " +
						"ydpi " + ydpi
						);
	}

	/**
	 * Helper function - implements writing to the debug log
	 * NOTE: Only shown when logging level is set to "Verbose" or "Debug"
	 *
	 * @param debugStr
	 */
	public static void debugWriteLine(String debugStr)
	{
		Log.d("HELPER", debugStr);
	}


	/**
	 * Helper function - implements writing to an info trace
	 * NOTE: Only shown when logging level is set to "Verbose" or "Debug" or "Info"
	 *
	 * @param debugStr
	 */
	public static void traceWriteLine(String debugStr)
	{
		Log.i("HELPER", debugStr);
	}

	/**
	 * Helper function - implements writing to an error log
	 *
	 * @param debugStr
	 */
	public static void errorWriteLine(String debugStr)
	{
		Log.e("HELPER", debugStr);
	}

	/**
	 * Writes exception details to the error log
	 *
	 * @param ex
	 */
	public static void logException(final Exception ex)
	{
		String msg = ex.getMessage();
		if(msg == null)
		{
			msg = "";
		}
		Log.e("HELPER", msg);
		StackTraceElement[] elements = ex.getStackTrace();
		for(StackTraceElement element : elements)
		{
			Log.e("HELPER", element.toString());
		}
	}

	/**
	 * Creates a directory at the external storage - assumes external storage is present
	 *
	 * @param subFolder
	 * @return
	 */
	public static boolean createDirectoryIfNotExists(final String subFolder)
	{
		boolean succeed = true;
		final File folder = new File(Environment.getExternalStorageDirectory(), subFolder);
		if(!folder.exists())
		{
			if(folder.mkdirs() == false)
			{
				succeed = false;
			}
		}

		return succeed;
	}

	/**
	 * Appends an error log entry to a file on disk eg. "log.txt"
	 *
	 * @param ownerActivity
	 * @param error
	 */
	public static void appendErrorLog(final Activity ownerActivity, final String error)
	{
		final File logFile = new File( Environment.getExternalStorageDirectory(), "log.txt" );

		try(FileOutputStream fo = new FileOutputStream(logFile, true))
		{
			String content = error + '\n';
	        fo.write(content.getBytes());
	    }
		catch(FileNotFoundException ex)
		{
	        ex.printStackTrace();
	    }
		catch(IOException ex)
		{
	        ex.printStackTrace();
	    }
	}

	/**
	 * Sends an email
	 *
	 * @param ownerActivity
	 */
	public static void sendEmail(final Activity ownerActivity, final String windowHeader,
			final String recipientEmail, final String subjectStr, final String bodyStr
			)
	{
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipientEmail });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectStr);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyStr);

		// The user can choose how to send the email
		final Intent sendEmailIntent = Intent.createChooser(emailIntent, windowHeader);
		ownerActivity.startActivity(sendEmailIntent);
	}

	/**
	 * Sends an Error Log
	 *
	 * @param ownerActivity
	 */
	public static void sendErrorLog(final Activity ownerActivity, final String windowHeader,
			final String recipientEmail, final String subjectStr, final String bodyStr
			)
	{
		final File logFile = new File( Environment.getExternalStorageDirectory(), "log.txt" );

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipientEmail });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectStr);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyStr);

		// attachments
		final ArrayList<Uri> uris = new ArrayList<Uri>();
		if(logFile.exists())
		{
			final Uri newAttachmentUri = Uri.fromFile(logFile);
			uris.add(newAttachmentUri);
		}
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		// The user can choose how to send the email
		final Intent sendEmailIntent = Intent.createChooser(emailIntent, windowHeader);
		ownerActivity.startActivity(sendEmailIntent);
	}

	/**
	 * Saves a bitmap to disk as a PNG image
	 *
	 * @param screenshot
	 * @param folderName
	 * @param imageName
	 */
	public static void takeScreenshot(final Bitmap screenshot, final String folderName, final String imageName)
	{
		String extr = Environment.getExternalStorageDirectory().toString();
		if(!isNullOrEmptyString(folderName))
		{
			extr += "/" + folderName;
			createDirectoryIfNotExists(folderName);
		}

		OutputStream fout = null;
		final File imageFile = new File(extr, imageName);
		try
		{
			fout = new FileOutputStream(imageFile);
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, fout);
		}
		catch(Exception ex)
		{
			logException(ex);
		}
		finally
		{
			if(fout != null)
			{
				try
				{
					fout.flush();
					fout.close();
				}
				catch(IOException ex)
				{
					logException(ex);
				}
			}
		}
	}
}
