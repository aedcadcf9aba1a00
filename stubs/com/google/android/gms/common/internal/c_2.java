// Stand-in for play-services-basement's BaseGmsClient under its R8 name (a = BaseConnectionCallbacks, J = getService).
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.DeadObjectException;

public class c_2 {
	public interface a {
		void B(int cause);

		void G(Bundle connectionHint);
	}

	public Object J() throws DeadObjectException {
		return null;
	}
}
