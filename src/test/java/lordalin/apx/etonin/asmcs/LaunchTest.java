package lordalin.apx.etonin.asmcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import lordalin.apx.etonin.asmcs.independence.Mt_Signup;

import org.junit.Test;

/** Job 1: the launcher takes a new device to signup and a member's device to the four tabs with the member list. */
public class LaunchTest extends AppHost {

	@Test
	public void newDeviceReachesSignup() {
		Activity a = launch();
		assertTrue(a instanceof Mt_Signup);
	}

	@Test
	public void memberReachesTabsWithMemberList() {
		signUp(DEVICE, "김철수", "M", "1990", "서울", "");
		signUp("354000000000002", "이영희", "F", "1995", "부산", "reg-2");
		Activity a = launch();
		assertTrue(a instanceof Sp_ActionBarTabPage);
		assertTrue(screen(a), screen(a).contains("이영희"));
	}
}
