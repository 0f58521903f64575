/*
 * An AsyncTask whose onPreExecute and onPostExecute run on the UI thread, with the request running
 * in doInBackground between them. execute must get the object id as its first argument. The
 * listener sees onAttachmentRetrieving, then onAttachmentRetrieved with the list: an empty list
 * when the response has no attachmentInfos field, or null after any error.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.esri.android.map.AttachmentManager$AttachmentRetrievalListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.AttachmentInfo;

import com.esri.core.internal.io.handler.JsonHandler;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Lists the attachments of a feature for the listener: retrieving first, then the list, or null when
 * it could not be read. The list is GET {layerUrl}/{objectId}/attachments?f=json:
 * {"attachmentInfos":[{"id":..,"contentType":..,"size":..,"name":..}]}.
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
		try {
			// The loop below expects the parser to stand on the top-level START_OBJECT, because
			// its first nextToken must give a field name.
			JsonParser parser = JsonHandler.request(layerUrl + "/" + objectIds[0] + "/attachments", null, credentials);
			List<AttachmentInfo> infos = new ArrayList<AttachmentInfo>();
			// Reading stops at the first token that is not a field name, which is the closing
			// brace of the top object.
			while (parser.nextToken() == JsonToken.FIELD_NAME) {
				String name = parser.getCurrentName();
				parser.nextToken();
				if ("attachmentInfos".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
					// Each info object is read by AttachmentInfo.fromJson, starting on its
					// START_OBJECT; the loop ends on END_ARRAY.
					while (parser.nextToken() == JsonToken.START_OBJECT) {
						infos.add(AttachmentInfo.fromJson(parser));
					}
				} else {
					// Other fields, nested objects and arrays included, are passed over whole.
					parser.skipChildren();
				}
			}
			return infos;
		} catch (Exception e) {
			// Errors are logged and turned into null, which the listener treats as a failure.
			Log.e("ArcGIS", "Can not list the attachments of feature " + objectIds[0] + " of " + layerUrl, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<AttachmentInfo> infos) {
		if (listener != null) {
			listener.onAttachmentRetrieved(infos);
		}
	}
}
