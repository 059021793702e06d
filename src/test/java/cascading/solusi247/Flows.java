package cascading.solusi247;

import cascading.flow.Flow;
import cascading.flow.FlowDef;
import cascading.flow.hadoop.HadoopFlowConnector;
import cascading.pipe.Pipe;
import cascading.scheme.hadoop.TextDelimited;
import cascading.tap.SinkMode;
import cascading.tap.Tap;
import cascading.tap.hadoop.Hfs;
import cascading.tuple.Fields;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** Test helper: runs pipes through the flow connector the programs use, over files it writes. */
public class Flows {
	private static int count = 0;

	/** Writes the lines to dir/name and returns the file. */
	public static File write(File dir, String name, String... lines) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			text.append(line).append('\n');
		}
		Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** A tab-delimited source over a new file holding the rows. */
	public static Tap source(File dir, Fields fields, String... rows) throws IOException {
		File file = write(dir, "in-" + (++count) + ".txt", rows);
		return new Hfs(new TextDelimited(fields, "\t"), file.getPath());
	}

	/** Runs the single-headed pipe over the rows and returns the output lines, tab-joined. */
	public static List<String> run(File dir, Pipe tail, Fields fields, String... rows) throws IOException {
		Map<String, Tap> sources = new HashMap<String, Tap>();
		sources.put(tail.getHeads()[0].getName(), source(dir, fields, rows));
		return run(dir, tail, sources);
	}

	/** Runs the pipe with the given sources into a tab-delimited sink and returns its lines. */
	public static List<String> run(File dir, Pipe tail, Map<String, Tap> sources) throws IOException {
		File out = new File(dir, "out-" + (++count));
		Tap sink = new Hfs(new TextDelimited(Fields.ALL, "\t"), out.getPath(), SinkMode.REPLACE);
		FlowDef def = FlowDef.flowDef().addSources(sources).addTailSink(tail, sink);
		Flow flow = new HadoopFlowConnector(new Properties()).connect(def);
		flow.complete();
		return lines(out);
	}

	/** The lines of every data file under the folder (or of the file), in file-name order. */
	public static List<String> lines(File path) throws IOException {
		List<String> result = new ArrayList<String>();
		if (path.isFile()) {
			result.addAll(Files.readAllLines(path.toPath(), StandardCharsets.UTF_8));
			return result;
		}
		File[] files = path.listFiles();
		if (files == null) {
			return result;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (!file.getName().startsWith("_") && !file.getName().startsWith(".")) {
				result.addAll(lines(file));
			}
		}
		return result;
	}

	/** The lines sorted, for flows whose output order is not fixed. */
	public static List<String> sorted(List<String> lines) {
		List<String> result = new ArrayList<String>(lines);
		Collections.sort(result);
		return result;
	}
}
