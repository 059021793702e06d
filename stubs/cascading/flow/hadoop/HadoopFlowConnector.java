/*
 * Stand-in for Cascading's MapReduce planner (cascading.flow.hadoop.HadoopFlowConnector), which is
 * not served for Cascading 4. It plans with Cascading's local planner and runs the flow in this JVM:
 * Hfs taps run inside LocalHfsAdaptor, the project's own JobConf-typed taps inside an AdaptorTap.
 * Input folders are read recursively, and "cascading.source.path" holds the file being read, both in
 * the tap's process and in the step's process the operations see.
 */
package cascading.flow.hadoop;

import cascading.flow.Flow;
import cascading.flow.FlowDef;
import cascading.flow.FlowProcess;
import cascading.flow.hadoop.util.HadoopUtil;
import cascading.flow.local.LocalFlowConnector;
import cascading.flow.local.hadoop.LocalHadoopFlowProcess;
import cascading.flow.planner.BaseFlowStep;
import cascading.flow.planner.FlowStepJob;
import cascading.tap.AdaptorTap;
import cascading.tap.Tap;
import cascading.tap.hadoop.Hfs;
import cascading.tap.local.hadoop.LocalHfsAdaptor;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntryChainIterator;
import cascading.tuple.TupleEntryIterator;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.RecordReader;

public class HadoopFlowConnector extends LocalFlowConnector {
	public static final String SOURCE_PATH = "cascading.source.path";

	public HadoopFlowConnector() {
		this(new Properties());
	}

	public HadoopFlowConnector(Map<Object, Object> properties) {
		super(recursive(properties));
	}

	private static Map<Object, Object> recursive(Map<Object, Object> properties) {
		Map<Object, Object> result = new HashMap<Object, Object>(properties);
		result.put("mapreduce.input.fileinputformat.input.dir.recursive", "true");
		result.put("mapred.input.dir.recursive", "true");
		return result;
	}

	@Override
	public Flow connect(FlowDef flowDef) {
		adapt(flowDef.getSources());
		adapt(flowDef.getSinks());
		adapt(flowDef.getTraps());
		Flow flow = super.connect(flowDef);
		for (Tap tap : flowDef.getSources().values()) {
			if (tap instanceof HfsSource) {
				((HfsSource) tap).flow = flow;
			} else if (tap instanceof JobConfTap) {
				((JobConfTap) tap).flow = flow;
			}
		}
		return flow;
	}

	private static void adapt(Map<String, Tap> taps) {
		for (Map.Entry<String, Tap> entry : taps.entrySet()) {
			Tap tap = entry.getValue();
			if (tap instanceof Hfs) {
				entry.setValue(new HfsSource(tap));
			} else if (isHadoopTap(tap)) {
				entry.setValue(new JobConfTap(tap));
			}
		}
	}

	private static boolean isHadoopTap(Tap tap) {
		for (Method method : tap.getClass().getMethods()) {
			Class<?>[] params = method.getParameterTypes();
			if ((method.getName().equals("sourceConfInit") || method.getName().equals("sinkConfInit"))
					&& params.length == 2 && Configuration.class.isAssignableFrom(params[1])) {
				return true;
			}
		}
		return false;
	}

	private static void setSourcePath(FlowProcess<? extends Properties> flowProcess, Flow flow, String path) {
		flowProcess.getConfig().setProperty(SOURCE_PATH, path);
		// a tap reads through a copy of the step's process; the operations use the step job's config
		for (Object step : flow == null ? new ArrayList<Object>() : flow.getFlowSteps()) {
			FlowStepJob job = ((BaseFlowStep) step).getFlowStepJob();
			if (job != null) {
				((Properties) job.getConfig()).setProperty(SOURCE_PATH, path);
			}
		}
	}

	/** A project tap typed on JobConf, run with a JobConf made from the local properties. */
	static class JobConfTap extends AdaptorTap<Properties, InputStream, OutputStream, JobConf, RecordReader, OutputCollector> {
		Flow flow;

		JobConfTap(Tap tap) {
			super(tap, LocalHadoopFlowProcess::new, HadoopUtil::createJobConf);
		}

		@Override
		public TupleEntryIterator openForRead(FlowProcess<? extends Properties> flowProcess, InputStream input) throws IOException {
			setSourcePath(flowProcess, flow, getIdentifier());
			return super.openForRead(flowProcess, input);
		}
	}

	/** An Hfs tap; a plain Hfs over a folder is read file by file, so the source path names each. */
	static class HfsSource extends LocalHfsAdaptor {
		Flow flow;

		HfsSource(Tap tap) {
			super(tap);
		}

		@Override
		public TupleEntryIterator openForRead(FlowProcess<? extends Properties> flowProcess, InputStream input) throws IOException {
			Hfs hfs = (Hfs) getOriginal();
			List<Path> files = new ArrayList<Path>();
			if (hfs.getClass() == Hfs.class) {
				JobConf conf = HadoopUtil.createJobConf(flowProcess.getConfig());
				listFiles(hfs.getPath().getFileSystem(conf), hfs.getPath(), files);
			}
			if (files.size() < 2) {
				setSourcePath(flowProcess, flow, files.isEmpty() ? hfs.getPath().toString() : files.get(0).toString());
				return super.openForRead(flowProcess, input);
			}
			Iterator<Tuple>[] parts = new Iterator[files.size()];
			for (int i = 0; i < parts.length; i++) {
				parts[i] = new FileTuples(flowProcess, flow, new Hfs(hfs.getScheme(), files.get(i).toString()));
			}
			return new TupleEntryChainIterator(getSourceFields(), parts);
		}

		private static void listFiles(FileSystem fs, Path path, List<Path> files) throws IOException {
			if (!fs.exists(path)) {
				return;
			}
			for (FileStatus status : fs.listStatus(path)) {
				String name = status.getPath().getName();
				if (name.startsWith("_") || name.startsWith(".")) {
					continue;
				}
				if (status.isDirectory()) {
					listFiles(fs, status.getPath(), files);
				} else {
					files.add(status.getPath());
				}
			}
		}
	}

	/** The tuples of one file, opened when first asked for; the source path is set then. */
	static class FileTuples implements Iterator<Tuple>, Closeable {
		private final FlowProcess<? extends Properties> flowProcess;
		private final Flow flow;
		private final Hfs file;
		private TupleEntryIterator iterator;

		FileTuples(FlowProcess<? extends Properties> flowProcess, Flow flow, Hfs file) {
			this.flowProcess = flowProcess;
			this.flow = flow;
			this.file = file;
		}

		@Override
		public boolean hasNext() {
			if (iterator == null) {
				setSourcePath(flowProcess, flow, file.getPath().toString());
				try {
					iterator = file.openForRead(new LocalHadoopFlowProcess(flowProcess));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			return iterator.hasNext();
		}

		@Override
		public Tuple next() {
			hasNext();
			return iterator.next().getTuple();
		}

		@Override
		public void close() throws IOException {
			if (iterator != null) {
				iterator.close();
			}
		}
	}
}
