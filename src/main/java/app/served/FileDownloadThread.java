package app.served;

import app.storage.DatabaseBackup;

import welneza.android.served.GFMain;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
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
		try {
			java.net.URL url = new URL("http://" + DatabaseBackup.lastDir + owner.targetDir + path);
			URLConnection connection = url.openConnection();
			connection.connect();
			connection.getContentLength();

			// download the file
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream((directory + "/" + fileName));

			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			// close streams
			output.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
