package cascading.solusi247.buffer.transform;

import java.io.Serializable;

/**
 * Pairs a transformation with its input indexes and field types.
 */
class RunningBuffer247$TransParam implements Serializable {

	RunningBuffer247$TransParam(RunningBuffer247 running)
	{

	}

	BufferTransformation transformation;
	int inputIndexes[];
	byte inputTypes[];
}
