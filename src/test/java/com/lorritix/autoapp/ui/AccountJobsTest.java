/*
 * Drives the account screens under Robolectric: opening on sign-up or log-in, registering with
 * per-field checks, logging in, resetting a password, and signing in through Facebook or Google.
 * Each flow moves from screen to screen by reading the intent the last activity started through
 * shadowOf(...) and building the next activity from it. The helpers locate views or fragment pages
 * and pass through TestEnv.waitFor before asserting, because several checks answer asynchronously.
 * Signed-in state is read back from App and AppConfig. The social tests take their provider
 * account from a system property, which tearDown clears.
 */
package com.lorritix.autoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.TestEnv;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.ui.fragment.LoginWayFragment;
import com.lorritix.autoapp.ui.fragment.SignUpFragment;
import com.lorritix.autoapp.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens (jobs J25-J30) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        // The returned server is not used here; the call is made so it exists before any screen
        // sends a request.
        TestEnv.server();
    }

    @After
    public void tearDown() {
        // Without clearing these, a later social test would start with an account already set and
        // would never reach its failure step.
        System.clearProperty("autoapp.facebook.account");
        System.clearProperty("autoapp.google.account");
    }

    /**
     * The extra chooses the starting page. setup() runs the lifecycle through resume, and the
     * always-true wait only runs whatever TestEnv.waitFor does before it first tests the
     * condition.
     */
    private static AccountActivity account(boolean isLogin) {
        Intent intent = new Intent(App.getInstance(), AccountActivity.class).putExtra("isLogin", isLogin);
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        TestEnv.waitFor(() -> true);
        return activity;
    }

    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of that class; an AssertionError names
        // the missing type so a layout change fails clearly.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types into a field and leaves it, as the user does moving on to the next one. */
    private static void enter(Activity activity, int id, String text) {
        // Focus is asserted because the field checks run when focus leaves, so the clearFocus call
        // is what triggers a warning.
        EditText field = view(activity, id);
        assertTrue(field.requestFocus());
        field.setText(text);
        field.clearFocus();
        TestEnv.waitFor(() -> true);
    }

    private static void waitVisible(Activity activity, int id) {
        TestEnv.waitFor(() -> view(activity, id).getVisibility() == View.VISIBLE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    @Test
    public void accountOpensOnSignUpOrOnLogInAndTheCloseIconFinishesIt() {
        // isLogin false opens pager page 0 and true opens page 1; the top bar's right button
        // finishes the screen.
        AccountActivity signUp = account(false);
        assertEquals(0, ((ViewPager) signUp.findViewById(R.id.pager)).getCurrentItem());
        AccountActivity logIn = account(true);
        assertEquals(1, ((ViewPager) logIn.findViewById(R.id.pager)).getCurrentItem());
        logIn.getTopBarView().getRightButton().performClick();
        assertTrue(logIn.isFinishing());
    }

    @Test
    public void registerChecksEachFieldThenLogsInAndShowsSuccess() {
        AccountActivity account = account(false);
        View signUp = page(account, SignUpFragment.class);
        // Picking the months option before Create puts checkbox_purchase 0 in the next intent, and
        // the form passes it on to its first fragment's arguments.
        signUp.findViewById(R.id.btn_sign_protocol_months).performClick();
        signUp.findViewById(R.id.createBtn).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("checkbox_purchase", -1));
        LoginRegisterActivity reg = Robolectric.buildActivity(LoginRegisterActivity.class, next).setup().get();
        assertEquals(0, reg.getSupportFragmentManager().getFragments().get(0).getArguments().getInt("checkbox_purchase"));
        // nanoTime modulo 1,000,000 gives at most six digits, for example buyer482913, so each run
        // registers a name the server has not seen.
        String name = "buyer" + System.nanoTime() % 1000000;

        // This name already exists on the server, so the warning comes from a request; waitVisible
        // waits for it instead of asserting at once.
        enter(reg, R.id.userNameField, "jordan");
        waitVisible(reg, R.id.userNameWarm);
        assertEquals("This user name is already taken.", text(reg, R.id.userNameWarm));
        // An address with no dot after the @ gets the local warning as soon as the field is left,
        // without a wait.
        enter(reg, R.id.emailField, name + "@mail");
        assertEquals(reg.getString(R.string.UserInfo_warm_Email), text(reg, R.id.emailWarm));
        enter(reg, R.id.emailField, name + "@mail.example");
        enter(reg, R.id.userNameField, name);
        // Both warnings must clear once the address is valid and the new name is checked by the
        // server.
        TestEnv.waitFor(() -> view(reg, R.id.userNameWarm).getVisibility() == View.GONE
                && view(reg, R.id.emailWarm).getVisibility() == View.GONE);
        // A three-character password is warned about. A mismatched repeat keeps Create INVISIBLE,
        // and only the matching repeat shows it.
        enter(reg, R.id.pwdField, "abc");
        assertEquals(View.VISIBLE, view(reg, R.id.pwdWarm).getVisibility());
        enter(reg, R.id.pwdField, "abc123");
        enter(reg, R.id.pwdReField, "abc124");
        assertEquals(View.VISIBLE, view(reg, R.id.pwdReWarm).getVisibility());
        assertEquals(View.INVISIBLE, view(reg, R.id.createBtn).getVisibility());
        enter(reg, R.id.pwdReField, "abc123");
        assertEquals(View.VISIBLE, view(reg, R.id.createBtn).getVisibility());

        view(reg, R.id.createBtn).performClick();
        // Registration ends by setting the user in App. Then the success screen opens, the
        // password is saved to AppConfig and the form finishes.
        TestEnv.waitFor(() -> App.getInstance().getUserInfo() != null);
        assertEquals(RegisterSuccessActivity.class.getName(),
                shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        assertEquals(name, App.getInstance().getUserInfo().getUser_name());
        assertEquals("abc123", AppConfig.getLoginUserInfo().getPassword());
        assertTrue(reg.isFinishing());

        // The success screen's button goes to MainTabActivity with CLEAR_TOP, so the screens under
        // it in the stack are removed.
        RegisterSuccessActivity done = Robolectric.buildActivity(RegisterSuccessActivity.class).setup().get();
        view(done, R.id.createBtn).performClick();
        Intent main = shadowOf(done).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** The sign-up form with every field typed and checked, so Create shows. */
    private static ActivityController<LoginRegisterActivity> filledSignUp(String name) {
        // The controller is returned, not the activity, so a caller can drive the lifecycle
        // itself. Each field is left in turn so every check passes before Create is waited for.
        ActivityController<LoginRegisterActivity> form = Robolectric.buildActivity(LoginRegisterActivity.class,
                new Intent(App.getInstance(), LoginRegisterActivity.class)).setup();
        LoginRegisterActivity reg = form.get();
        enter(reg, R.id.emailField, name + "@mail.example");
        enter(reg, R.id.userNameField, name);
        enter(reg, R.id.pwdField, "abc123");
        enter(reg, R.id.pwdReField, "abc123");
        waitVisible(reg, R.id.createBtn);
        return form;
    }

    @Test
    public void registerSendsTheEmailShownWhenCreateIsTappedWhileTheFieldHasFocus() {
        // The address is changed while the field still has focus, so no focus-loss check runs; the
        // assertion shows Create sends what the field holds at the moment of the tap.
        String name = "buyer" + System.nanoTime() % 1000000;
        LoginRegisterActivity reg = filledSignUp(name).get();
        EditText email = view(reg, R.id.emailField);
        assertTrue(email.requestFocus());
        email.setText(name + "@other.example");
        view(reg, R.id.createBtn).performClick();
        TestEnv.waitFor(() -> App.getInstance().getUserInfo() != null);
        assertEquals(name + "@other.example", App.getInstance().getUserInfo().getUser_email());
    }

    @Test
    public void leavingTheSignUpFormWhileItRegistersClosesTheProgressAndOpensNothing() {
        // The form is destroyed while its register request is still pending, and the progress
        // dialog is showing.
        ActivityController<LoginRegisterActivity> form = filledSignUp("buyer" + System.nanoTime() % 1000000);
        view(form.get(), R.id.createBtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        form.pause().stop().destroy();
        // This is 2_000_000_000 ns, two seconds of wall time, for the pending request to answer
        // after the form is gone.
        long later = System.nanoTime() + 2_000_000_000L;
        TestEnv.waitFor(() -> System.nanoTime() > later);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(form.get()).getNextStartedActivity());
    }

    @Test
    public void logInShowsServerErrorThenLogsInSavesPasswordAndClosesAccount() {
        // The log-in button on LoginWayFragment starts the form for a result, so the intent is
        // kept and fed back to the account screen at the end.
        AccountActivity account = account(true);
        page(account, LoginWayFragment.class).findViewById(R.id.createBtn).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(account).getNextStartedActivityForResult();
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class, forResult.intent)
                .setup().get();
        // The wrong password makes the server answer with an error that shows in loginWarm, and no
        // user is set.
        enter(login, R.id.emailField, "jordan");
        enter(login, R.id.pwdField, "wrong1");
        view(login, R.id.loginBtn).performClick();
        waitVisible(login, R.id.loginWarm);
        assertEquals("The password is incorrect.", text(login, R.id.loginWarm));
        assertNull(App.getInstance().getUserInfo());

        enter(login, R.id.pwdField, "secret1");
        view(login, R.id.loginBtn).performClick();
        // Success is awaited through finishing. Then the password is saved, MainTabActivity is
        // started with CLEAR_TOP and RESULT_OK is set. Passing that result to AccountActivity
        // closes it.
        TestEnv.waitFor(login::isFinishing);
        assertEquals("jordan", App.getInstance().getUserInfo().getUser_name());
        assertEquals("secret1", AppConfig.getLoginUserInfo().getPassword());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(account).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertTrue(account.isFinishing());
    }

    @Test
    public void forgottenPasswordWarnsWhenEmptyShowsServerErrorAndConfirmsSending() {
        // Tapping send with an empty field gives the local warning, without a request.
        Intent intent = new Intent(App.getInstance(), LoginRegisterActivity.class).putExtra("isLogin", true);
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
        view(login, R.id.forget).performClick();
        assertEquals(View.VISIBLE, view(login, R.id.forgetLy).getVisibility());
        view(login, R.id.sendBtn).performClick();
        assertEquals(login.getString(R.string.UserInfo_forgetvalid), text(login, R.id.forgetWarm));
        assertEquals(View.VISIBLE, view(login, R.id.forgetWarm).getVisibility());

        // A nanoTime suffix keeps the name unregistered. sendBtn being enabled again marks the end
        // of the request, and the error shows in the warning instead of a dialog.
        this.<EditText>view(login, R.id.userNameField).setText("nobody" + System.nanoTime());
        view(login, R.id.sendBtn).performClick();
        TestEnv.waitFor(() -> view(login, R.id.sendBtn).isEnabled());
        assertEquals("There is no user registered with that user name or e-mail.", text(login, R.id.forgetWarm));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ECAlertDialog);

        // A known user gets the ECAlertDialog whose title is the success tip.
        this.<EditText>view(login, R.id.userNameField).setText("jordan");
        view(login, R.id.sendBtn).performClick();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ECAlertDialog);
        ECAlertDialog dialog = (ECAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.UserInfo_forgetSuccessTip), dialog.getTitle().getText().toString());
    }

    /** With no account the provider's failure toast shows; with one, socialRegister logs in and the screen closes. */
    private static void socialSignIn(String property, int button, int failure, String account) {
        // The first tap has no account property set, so the provider fails. The toast shows, the
        // progress dialog is closed and the screen stays open.
        AccountActivity screen = account(false);
        page(screen, SignUpFragment.class).findViewById(button).performClick();
        TestEnv.waitFor(() -> screen.getString(failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());

        // The property holds id|display name|email. The second tap succeeds and closes the screen,
        // and no password login is saved.
        System.setProperty(property, account);
        page(screen, SignUpFragment.class).findViewById(button).performClick();
        TestEnv.waitFor(screen::isFinishing);
        assertNull(AppConfig.getLoginUserInfo());
    }

    @Test
    public void facebookSignInRegistersTheProfileAndLogsIn() {
        String id = String.valueOf(System.nanoTime());
        // With a display name given, it becomes the user name; the open type is recorded as
        // facebook.
        socialSignIn("autoapp.facebook.account", R.id.facebookBtn, R.string.facebook_login_fail,
                id + "|Jane " + id + "|jane" + id + "@mail.example");
        assertEquals("Jane " + id, App.getInstance().getUserInfo().getUser_name());
        assertEquals("jane" + id + "@mail.example", App.getInstance().getUserInfo().getUser_email());
        assertEquals("facebook", AppConfig.getThirdLoginUserInfo().getOpentype());
    }

    @Test
    public void googleSignInWithoutDisplayNameTakesTheUserNameFromTheEmail() {
        String id = String.valueOf(System.nanoTime());
        // The display name field is empty, so the user name is taken from the part of the address
        // before the @, here sam plus the id.
        socialSignIn("autoapp.google.account", R.id.googleBtn, R.string.google_login_fail,
                id + "||sam" + id + "@mail.example");
        assertEquals("sam" + id, App.getInstance().getUserInfo().getUser_name());
        assertEquals("google", AppConfig.getThirdLoginUserInfo().getOpentype());
    }
}
