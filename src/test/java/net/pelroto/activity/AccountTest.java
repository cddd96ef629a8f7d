/*
 * Drives the register, quick login and apply screens against the stub server. Each SMS flow first
 * sends a wrong code and checks that the screen stays open. It then reads the real code from the
 * stub and completes the flow. The validation test reads toasts right after each click, so those
 * checks must run before any request, and the stub's user table proves nothing was registered.
 */
package net.pelroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import java.util.Map;

import net.evtavio.chuanggu.R;
import net.pelroto.AppTest;
import net.pelroto.util.AppData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register and quick login with an SMS code, and the apply form. */
public class AccountTest extends AppTest {

	/**
	 * Waits until the code button's label starts with the prefix checked here, then requires the
	 * button to be disabled.
	 */
	private static void askForCode(android.app.Activity screen, String mobile) {
		type(screen, R.id.tel_editText, mobile);
		click(screen, R.id.acthCode_button);
		Button code = (Button) screen.findViewById(R.id.acthCode_button);
		waitFor(() -> code.getText().toString().startsWith("重新获取("));
		assertFalse(code.isEnabled());
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		RegisterActivity register = start(RegisterActivity.class);
		askForCode(register, "13912345678");
		// The password holds &, =, ? and >; the later login with the same text only succeeds if it
		// reached the server unchanged.
		type(register, R.id.pwd_editText, "p&ss=wd?>");
		// A wrong code must bring the error toast and leave the screen open.
		type(register, R.id.authCode_editText, "x");
		click(register, R.id.register_Button);
		waitForToast("验证码错误");
		assertFalse(register.isFinishing());
		type(register, R.id.authCode_editText, stub.smsCode("13912345678"));
		click(register, R.id.register_Button);
		waitFor(register::isFinishing);

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.user_name_editText, "13912345678");
		type(login, R.id.password_editText, "p&ss=wd?>");
		click(login, R.id.loginOn_Button);
		waitFor(login::isFinishing);
		assertFalse(AppData.glob.getOauth_token().isEmpty());
	}

	@Test
	public void registerChecksItsFieldsBeforeAnyRequest() {
		RegisterActivity register = start(RegisterActivity.class);
		// Each row holds a mobile, a password, a code and the expected toast. Each row breaks one
		// field of an otherwise valid entry; the third has a five-character password.
		String[][] cases = { { "", "secret99", "1", "手机号不能为空" }, { "13912345670", "", "1", "密码不能为空" },
				{ "13912345670", "12345", "1", "密码6~15位数字或字母组成" }, { "13912345670", "secret99", "", "验证码不能为空" } };
		for (String[] c : cases) {
			type(register, R.id.tel_editText, c[0]);
			type(register, R.id.pwd_editText, c[1]);
			type(register, R.id.authCode_editText, c[2]);
			click(register, R.id.register_Button);
			// The toast is read at once, without waiting, so the check has to happen during the
			// click itself.
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// A number with a plus sign is refused when the code is requested, again with no wait.
		type(register, R.id.tel_editText, "+8613800000");
		click(register, R.id.acthCode_button);
		assertEquals("您输入的手机号码不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(stub.rows("user").stream().noneMatch(u -> u.get("mobile").equals("13912345670")));
	}

	@Test
	public void quickLoginWithTheSmsCode() {
		// The main screen is started first so the test can see it update its name view after the
		// quick login.
		MainActivity main = start(MainActivity.class);
		QuickLoginActivity quick = start(QuickLoginActivity.class);
		askForCode(quick, "13700001111");
		type(quick, R.id.authCode_editText, "x");
		click(quick, R.id.quick_login);
		waitForToast("验证码错误");
		assertFalse(AppData.glob.getIsLogin());
		type(quick, R.id.authCode_editText, stub.smsCode("13700001111"));
		click(quick, R.id.quick_login);
		waitFor(quick::isFinishing);
		assertTrue(AppData.glob.getIsLogin());
		assertFalse(AppData.glob.getOauth_token().isEmpty());
		// After login, the main screen shows the mobile as the name and makes the quit row
		// visible.
		waitFor(() -> "13700001111".equals(text(main, R.id.NameTextView)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_quit).getVisibility());
	}

	@Test
	public void applySendsTextAndPhone() {
		ApplyUsActivity apply = start(ApplyUsActivity.class);
		// An empty comment and then a missing phone each give their own toast, and no application
		// row is stored until both are filled.
		click(apply, R.id.bt_submit);
		assertEquals("写点意见或建议吧", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.et_comment, "想加入创客空间");
		click(apply, R.id.bt_submit);
		assertEquals("请留下您的联系电话", ShadowToast.getTextOfLatestToast());
		assertTrue(stub.rows("application").isEmpty());
		type(apply, R.id.et_phone, "13600002222");
		click(apply, R.id.bt_submit);
		waitForToast("提交成功！");
		assertTrue(apply.isFinishing());
		Map<String, String> entry = stub.rows("application").get(0);
		assertEquals("想加入创客空间", entry.get("detail"));
		assertEquals("13600002222", entry.get("mobile"));
	}
}
