package lordalin.apx.etonin.asmcs.outsidetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 네트워크 상태 수신자 (Mt_MemberDetail은 필드 타입으로만 씀) */
public class NetworkStateReceiver extends BroadcastReceiver {

	/**
	 * Every broadcast is ignored, so registering this receiver changes nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
