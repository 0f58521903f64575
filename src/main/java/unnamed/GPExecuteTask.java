/*
 * execute sends the parameters to the task URL and turns the JSON reply into a GPResultResource.
 * IOException from the request passes to the caller.
 */
package unnamed;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geoprocessing.GPResultResource;

import java.io.IOException;

/**
 * Runs a geoprocessing task synchronously: {taskUrl}/execute.
 */
public class GPExecuteTask extends ServiceTask<GPResultResource> {

	private final GPExecuteParameters parameters;

	private final String url;

	private final UserCredentials credentials;

	public GPExecuteTask(GPExecuteParameters parameters, String url, UserCredentials credentials) {
		this.parameters = parameters;
		this.url = url;
		this.credentials = credentials;
	}

	@Override
	public GPResultResource execute() throws IOException {
		// The path comes from getOperation, so it is "/submitJob" rather than "/execute" only if
		// setSubmitJob was called on these parameters; credentials are created for the task URL,
		// not for the operation URL.
		return GPResultResource.fromJson(JsonHandler.requestJson(this.url + "/" + this.parameters.getOperation(),
				this.parameters.generateRequestParams(), Credentials.create(this.url, this.credentials)));
	}
}
