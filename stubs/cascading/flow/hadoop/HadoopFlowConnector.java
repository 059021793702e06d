/*
 * Stand-in for Cascading's MapReduce planner (cascading.flow.hadoop.HadoopFlowConnector), which is
 * not served for Cascading 4. It plans with Cascading's local planner and runs the flow in this JVM:
 * Hfs taps run inside LocalHfsAdaptor, the project's own JobConf-typed taps inside an AdaptorTap.
 * Input folders are read recursively, and "cascading.source.path" holds the file being read.
 * Source tuples go on with Writable values copied, as the serialisation between map and reduce would.
 */
package cascading.flow.hadoop;

import cascading.flow.Flow;
import cascading.flow.FlowDef;
import cascading.flow.FlowProcess;
import cascading.flow.hadoop.util.HadoopUtil;
import cascading.flow.local.LocalFlowConnector;
import cascading.flow.local.hadoop.LocalHadoopFlowProcess;
import cascading.tap.AdaptorTap;
import cascading.tap.Tap;
import cascading.tap.hadoop.Hfs;
import cascading.tap.local.hadoop.LocalHfsAdaptor;
import cascading.tuple.Tuple;
import cascading.tuple.TupleEntry;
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
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableUtils;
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
				((HfsSource) tap).flowConfig = (Properties) flow.getConfig();
			} else if (tap instanceof JobConfTap) {
				((JobConfTap) tap).flowConfig = (Properties) flow.getConfig();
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

	/** Operations read the flow's config (through the defaults of their own), not the tap's copy. */
	private static void setSourcePath(FlowProcess<? extends Properties> flowProcess, Properties flowConfig, String path) {
		flowProcess.getConfig().setProperty(SOURCE_PATH, path);
		if (flowConfig != null) {
			flowConfig.setProperty(SOURCE_PATH, path);
		}
	}

	/** Schemes may reuse their Writables for every record; GroupBy, CoGroup and HashJoin hold the tuples. */
	private static TupleEntryIterator copied(FlowProcess<? extends Properties> flowProcess, TupleEntryIterator iterator) {
		JobConf conf = HadoopUtil.createJobConf(flowProcess.getConfig());
		return new TupleEntryIterator(iterator.getFields()) {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public TupleEntry next() {
				Tuple tuple = new Tuple();
				for (Object value : iterator.next().getTuple()) {
					tuple.add(value instanceof Writable ? WritableUtils.clone((Writable) value, conf) : value);
				}
				getTupleEntry().setTuple(tuple);
				return getTupleEntry();
			}

			@Override
			public void close() throws IOException {
				iterator.close();
			}
		};
	}

	/** A project tap typed on JobConf, run with a JobConf made from the local properties. */
	static class JobConfTap extends AdaptorTap<Properties, InputStream, OutputStream, JobConf, RecordReader, OutputCollector> {
		Properties flowConfig;

		JobConfTap(Tap tap) {
			super(tap, LocalHadoopFlowProcess::new, HadoopUtil::createJobConf);
		}

		@Override
		public TupleEntryIterator openForRead(FlowProcess<? extends Properties> flowProcess, InputStream input) throws IOException {
			setSourcePath(flowProcess, flowConfig, getIdentifier());
			return copied(flowProcess, super.openForRead(flowProcess, input));
		}
	}

	/** An Hfs tap; a plain Hfs over a folder is read file by file, so the source path names each. */
	static class HfsSource extends LocalHfsAdaptor {
		Properties flowConfig;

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
				setSourcePath(flowProcess, flowConfig, files.isEmpty() ? hfs.getPath().toString() : files.get(0).toString());
				return copied(flowProcess, super.openForRead(flowProcess, input));
			}
			Iterator<Tuple>[] parts = new Iterator[files.size()];
			for (int i = 0; i < parts.length; i++) {
				parts[i] = new FileTuples(flowProcess, flowConfig, new Hfs(hfs.getScheme(), files.get(i).toString()));
			}
			return copied(flowProcess, new TupleEntryChainIterator(getSourceFields(), parts));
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
		private final Properties flowConfig;
		private final Hfs file;
		private TupleEntryIterator iterator;

		FileTuples(FlowProcess<? extends Properties> flowProcess, Properties flowConfig, Hfs file) {
			this.flowProcess = flowProcess;
			this.flowConfig = flowConfig;
			this.file = file;
		}

		@Override
		public boolean hasNext() {
			if (iterator == null) {
				setSourcePath(flowProcess, flowConfig, file.getPath().toString());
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
