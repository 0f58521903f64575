/*
 * Holds the job id that GPJobStatusTask appends to the task URL.
 */
package unnamed;

/**
 * Request of a geoprocessing job status call: the job id.
 */
public class GPJobStatusParameters {

	private final String jobId;

	public GPJobStatusParameters(String jobId) {
		this.jobId = jobId;
	}

	public String getJobId() {
		return this.jobId;
	}
}
