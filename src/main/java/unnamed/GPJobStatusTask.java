/*
 * execute requests the job's resource under the task URL and parses the reply into a
 * GPJobResource; the mode given to the constructor is not stored.
 */
package unnamed;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;

import java.io.IOException;

/**
 * Reads a geoprocessing job's status: {taskUrl}/jobs/{jobId}. Mode 0, the only one callers pass,
 * asks for the status.
 */
public class GPJobStatusTask extends ServiceTask<GPJobResource> {

	private final GPJobStatusParameters parameters;

	private final String url;

	private final UserCredentials credentials;

	public GPJobStatusTask(GPJobStatusParameters parameters, String url, UserCredentials credentials, byte mode) {
		this.parameters = parameters;
		this.url = url;
		this.credentials = credentials;
	}

	@Override
	public GPJobResource execute() throws IOException {
		// No request parameters are sent (null), so the URL alone picks the job, and credentials
		// are created for the task URL.
		return GPJobResource.fromJson(JsonHandler.requestJson(this.url + "/jobs/" + this.parameters.getJobId(), null,
				Credentials.create(this.url, this.credentials)));
	}
}
