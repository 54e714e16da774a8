/*
 * Downloads one file over HTTP on its own thread and saves it as fileName inside directory. The
 * URL joins DatabaseBackup.lastDir, the owning SyncTask's targetDir and path, and the body is
 * copied in 1 KB chunks. On any exception the thread prints the stack trace and clears
 * isPicturesOk on the SyncTask's outer object, which this thread shares with its owner. It then
 * closes whatever streams had been opened.
 */
package app.served;

import app.storage.DatabaseBackup;

import welneza.android.served.GFMain;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Class yang menjalankan perintah download file pada Thread
 */
public class FileDownloadThread extends Thread {
	public final String path, fileName;
	public final File directory;
	public final GFMain.SyncTask owner;
	
	public FileDownloadThread(GFMain.SyncTask owner, String path, File directory, String fileName) {
		this.owner = owner;
		this.path = path;
		this.directory = directory;
		this.fileName = fileName;
	}
	
	@Override
	public void run() {
		InputStream input = null;
		OutputStream output = null;
		try {
			java.net.URL url = new URL("http://" + DatabaseBackup.lastDir + owner.targetDir + path);
			URLConnection connection = url.openConnection();
			connection.connect();
			connection.getContentLength();

			// download the file
			input = new BufferedInputStream(url.openStream());
			// FileOutputStream creates or truncates the file, and throws if directory does not
			// exist, which sends control to the catch block.
			output = new FileOutputStream((directory + "/" + fileName));

			byte data[] = new byte[1024];
			int count;
			// read returns how many bytes it filled, and only that many are written; a 2500-byte
			// file is written as 1024, 1024 and 452 bytes, then read returns -1.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			// close streams
			output.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			// the import reports the failed picture and keeps no partial file
			owner.outer.isPicturesOk = false;
			// Each null check covers a failure that happened before that stream was created; a
			// failure while closing is only printed.
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
			// This is the same path the output stream wrote to; if the file was never created,
			// delete just returns false.
			new File(directory, fileName).delete();
		}
	}
}
