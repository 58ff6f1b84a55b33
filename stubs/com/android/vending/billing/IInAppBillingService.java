/*
 * Stand-in for the in-app billing service interface, which no registry here serves. It answers
 * unpaid: nothing has been bought through it.
 */
package com.android.vending.billing;

import android.os.IBinder;

public interface IInAppBillingService {

	class Stub {
		public static IInAppBillingService asInterface(IBinder service) {
			return new IInAppBillingService() {
			};
		}
	}
}
