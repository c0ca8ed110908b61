/*
 * Stand-in for the third-party billing SDK that the payment's "sdk" pay modes hand an order to.
 * It records each order and answers at once: unpaid, unless a test's own call to setPaid(true)
 * set it.
 */
package billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingSdk {

	public interface PayListener {
		void onResult(boolean paid, String message);
	}

	private static BillingSdk mInstance;
	public final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
	private boolean mPaid;

	public static BillingSdk instance() {
		if (mInstance == null) {
			mInstance = new BillingSdk();
		}
		return mInstance;
	}

	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	public void pay(Activity activity, String pmode, Map<String, Object> order, PayListener listener) {
		orders.add(order);
		listener.onResult(mPaid, mPaid ? "paid" : "unpaid");
	}
}
