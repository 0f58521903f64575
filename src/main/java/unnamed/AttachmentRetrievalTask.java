package unnamed;

import android.os.AsyncTask;

import com.esri.android.map.AttachmentManager$AttachmentRetrievalListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.AttachmentInfo;

import java.util.List;

/**
 * Lists the attachments of a feature for the listener: retrieving first, then the list, or null when
 * it could not be read. Reading the list from the feature service is not done yet.
 */
public class AttachmentRetrievalTask extends AsyncTask<Integer, Void, List<AttachmentInfo>> {

	private final String layerUrl;
	private final UserCredentials credentials;
	private final AttachmentManager$AttachmentRetrievalListener listener;

	public AttachmentRetrievalTask(String layerUrl, UserCredentials credentials,
			AttachmentManager$AttachmentRetrievalListener listener) {
		this.layerUrl = layerUrl;
		this.credentials = credentials;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onAttachmentRetrieving();
		}
	}

	@Override
	protected List<AttachmentInfo> doInBackground(Integer... objectIds) {
		return null;
	}

	@Override
	protected void onPostExecute(List<AttachmentInfo> infos) {
		if (listener != null) {
			listener.onAttachmentRetrieved(infos);
		}
	}
}
