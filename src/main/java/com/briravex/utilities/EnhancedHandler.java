/*
 * Handler that processes messages only while an owner context is attached; subclasses override
 * onHandleMessage and the assign and unassign hooks. Messages arriving while no owner is set are
 * dropped, not kept for later.
 */
package com.briravex.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class EnhancedHandler extends Handler {
	private Context iOwner = null;

	protected Context getOwner() { return iOwner; }

	public boolean hasOwner() { return (iOwner != null); }

	public boolean isOrphan() { return !hasOwner(); }

	@Override
	public synchronized void handleMessage(Message msg) {
		if (iOwner != null) onHandleMessage(msg);
	}

	public synchronized void setOwner(Context context) {
		iOwner = context;
		onOwnerAssigned();
	}

	public synchronized void unsetOwner(Context context) {
		// Only the current owner can detach itself, so a late call from a replaced owner leaves
		// the new one in place.
		if (iOwner == context) {
			iOwner = null;
			onOwnerUnassigned();
		}
	}

	protected void removeMessages(int[] ids) {
		if (ids != null) for (int i : ids) removeMessages(i);
	}
	
	protected void onOwnerAssigned() { }

	protected void onOwnerUnassigned() { }

	protected void onHandleMessage(Message msg) { }
}
