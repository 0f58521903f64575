/*
 * execute sends the parameters to the task URL and turns the JSON reply into a GPJobResource
 * carrying the job's id and status.
 */
package unnamed;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;

import java.io.IOException;

/**
 * Submits a geoprocessing job: {taskUrl}/submitJob.
 */
public class GPSubmitJobTask extends ServiceTask<GPJobResource> {

	private final GPExecuteParameters parameters;

	private final String url;

	private final UserCredentials credentials;

	public GPSubmitJobTask(GPExecuteParameters parameters, String url, UserCredentials credentials) {
		this.parameters = parameters;
		this.url = url;
		this.credentials = credentials;
	}

	@Override
	public GPJobResource execute() throws IOException {
		// The path comes from getOperation, so it is "/submitJob" only if setSubmitJob was called
		// on these parameters; otherwise the request goes to "/execute".
		return GPJobResource.fromJson(JsonHandler.requestJson(this.url + "/" + this.parameters.getOperation(),
				this.parameters.generateRequestParams(), Credentials.create(this.url, this.credentials)));
	}
}
