/*
 * Loads a list of key/value entries from a text file, or from each plain file directly inside a
 * directory, on the Hadoop file system given by a default Configuration. Loading happens in the
 * constructor: each line is split with the separator as a regular expression, and the columns at
 * keyIndex and valueIndex become a KeyVal. The list is sorted by KeyVal's own ordering and handed
 * out live through getList, so cleanup clears it for every holder.
 */
package cascading.solusi247.transform.special;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class ReplacementMap implements Serializable {

	private int keyIndex = 0;
	private int valueIndex = 0;
	private String separator = "\\|";
	private String path = null;
	private ArrayList entries = new ArrayList();

	public ArrayList getList() {
		return entries;
	}

	ReplacementMap(String path, int keyIndex, String separator, int valueIndex) {
		this.separator = separator;
		this.path = path;
		this.keyIndex = keyIndex;
		this.valueIndex = valueIndex;
		loadEntries();
	}

	private void loadEntries() {
		Configuration config = new Configuration();
		FileSystem fs;
		try {
			fs = FileSystem.get(config);
			Path inputPath = new Path(path);
			// Anything that is not a file, including a missing path, goes to the directory reader.
			if (fs.isFile(inputPath)) {
				FSDataInputStream stream = fs.open(inputPath);
				if (stream == null) {
					return;
				}
				try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				String line = "";
				String[] split = null;
				while ((line = reader.readLine()) != null) {
					split = line.split(separator);
					// Lines with an empty key column are skipped, so blank lines add nothing and
					// no loaded key is empty. With a pipe separator and columns 0 and 1, "abc|xyz"
					// gives key "abc" and value "xyz", while "|xyz" is dropped.
					if (split[keyIndex].equals("")) {
						continue;
					}
					KeyVal key = new KeyVal();
					// String.split drops trailing empty columns, so "abc|" has one column and gets
					// an empty value.
					if (split.length > 1) {
						key.setKey(split[keyIndex]);
						key.setValue(split[valueIndex]);
						key.setPanjang(split[keyIndex].length());
					} else {
						key.setKey(split[keyIndex]);
						key.setValue("");
						key.setPanjang(split[keyIndex].length());
					}
					entries.add(key);
				}
				} finally {
					stream.close();
				}
			} else {
				loadFromDirectory(fs, inputPath);
			}

		} catch (IOException ex) {
			// An IOException is logged and stops loading, and the entries read so far are kept and
			// still sorted below.
			ex.printStackTrace();
			Logger.getLogger(ReplacementMap.class.getName()).log(Level.SEVERE,
					null, ex);
		}
		// Runs after both branches and after a caught IOException.
		Collections.sort(entries);
	}

	private void loadFromDirectory(FileSystem fs, Path inputPath) {
		try {
			FileStatus[] inputFiles = fs.listStatus(inputPath);
			// Only the first level is read, and subdirectories are skipped.
			for (int i = 0; i < inputFiles.length; i++) {
				FileStatus f = inputFiles[i];
				if (!f.isDir()) {
					FSDataInputStream stream = null;

					stream = fs.open(f.getPath());
					if (stream != null) {
						try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
						String line = "";
						String[] split = null;
						while ((line = reader.readLine()) != null) {
							split = line.split(separator);
							if (split[keyIndex].equals("")) {
								continue;
							}
							KeyVal key = new KeyVal();
							if (split.length > 1) {
								key.setKey(split[keyIndex]);
								key.setValue(split[valueIndex]);
								key.setPanjang(split[keyIndex].length());
							} else {
								key.setKey(split[keyIndex]);
								key.setValue("");
								key.setPanjang(split[keyIndex].length());
							}
							entries.add(key);
						}
						} finally {
						try {
							stream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						}

					}
				}
			}

		} catch (Exception e) {
			// Any failure, including a line with too few columns, ends the whole directory load;
			// entries from lines already read stay in the list.
			e.printStackTrace();
		}

	}

	public void cleanup() {
		entries.clear();
	}
}
