/*
 * Holds the recent provider's content URI, parsed once as a Uri.
 */
package com.smart.p2p.superfile.db;

import android.net.Uri;

public final class RecentFileUris {
	public final static Uri recentUri = Uri
			.parse(RecentFileContentProvider.contentUri);
}
