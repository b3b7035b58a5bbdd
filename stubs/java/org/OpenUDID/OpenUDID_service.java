/*
 * Stand-in for OpenUDID's OpenUDID_service (org.OpenUDID), which is not served. It is not part
 * of the product: the core manifest check looks for this service in the manifest, and nothing
 * calls it.
 */
package org.OpenUDID;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenUDID_service extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
