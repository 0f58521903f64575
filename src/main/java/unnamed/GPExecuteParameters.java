/*
 * Holds the parameter list, the two optional spatial references and the submitJob flag.
 * generateRequestParams flattens them into one map of string request parameters. getOperation
 * names the path the request goes to.
 */
package unnamed;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.tasks.ags.geoprocessing.GPParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request of a geoprocessing execute or submitJob call: the input parameters and the output and
 * processing spatial references.
 */
public class GPExecuteParameters {

	private final List<GPParameter> parameters;

	private SpatialReference outSR;

	private SpatialReference processSR;

	private boolean submitJob;

	public GPExecuteParameters(List<GPParameter> parameters) {
		this.parameters = parameters;
	}

	public void setOutSR(SpatialReference outSR) {
		this.outSR = outSR;
	}

	public void setProcessSR(SpatialReference processSR) {
		this.processSR = processSR;
	}

	/**
	 * Marks the request as an asynchronous job submission.
	 */
	public void setSubmitJob() {
		this.submitJob = true;
	}

	/**
	 * The operation these parameters are sent to: "submitJob" or "execute".
	 */
	public String getOperation() {
		return this.submitJob ? "submitJob" : "execute";
	}

	public Map<String, String> generateRequestParams() {
		HashMap<String, String> result = new HashMap<String, String>();
		if (this.parameters != null) {
			for (GPParameter parameter : this.parameters) {
				// Keys are merged in list order, so a later parameter that produces the same key
				// overwrites an earlier one.
				result.putAll(parameter.generateRequestParams());
			}
		}
		if (this.outSR != null) {
			// The environment keys and "f" are put after the parameters, so they win over any
			// parameter that produced the same key.
			result.put("env:outSR", String.valueOf(this.outSR.getID()));
		}
		if (this.processSR != null) {
			result.put("env:processSR", String.valueOf(this.processSR.getID()));
		}
		// Every request sets the response format to JSON, even when there are no parameters and no
		// spatial references.
		result.put("f", "json");
		return result;
	}
}
