/*
 * Robolectric tests for the four items of the My Garage settings sheet: sign-out, language, help
 * and about. Each test starts from ShellJobsTest's setUp and reuses that class's static helpers.
 * It opens the sheet with sheet(), clicks an item found by its string resource, and then follows
 * any started activity by building it from the captured intent. The fields main and shell hold the
 * shell most recently built by sheet(), so each call to sheet() replaces them.
 */
package com.lorritix.autoapp.ui;

import static android.os.Looper.getMainLooper;
import static com.lorritix.autoapp.ui.ShellJobsTest.byText;
import static com.lorritix.autoapp.ui.ShellJobsTest.inTab;
import static com.lorritix.autoapp.ui.ShellJobsTest.login;
import static com.lorritix.autoapp.ui.ShellJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.TestEnv;
import com.lorritix.autoapp.dataModel.LoginUserInfo;
import com.lorritix.autoapp.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings sheet's items (jobs J31-J34): sign out, language, help, about.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Set only by sheet(), so it is null until that runs, and any read of main must come after a
     * sheet() call.
     */
    private MainTabActivity main;
    /**
     * Kept so that a test can destroy the shell that sheet() built.
     */
    private ActivityController<MainTabActivity> shell;

    @Before
    public void setUp() {
        // Reuses the shell tests' per-test preparation instead of repeating it.
        new ShellJobsTest().setUp();
    }

    /** Opens My Garage and its gear's settings sheet; returns the sheet. */
    private View sheet() {
        // Builds a new shell on each call, so a second call in one test replaces both main and
        // shell.
        shell = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = shell.get();
        main.findViewById(R.id.tabText5).performClick();
        // Waits until the gear button is shown as well as present before clicking it.
        TestEnv.waitFor(() -> inTab(main, "tag5", R.id.btn_right) != null && inTab(main, "tag5", R.id.btn_right).isShown());
        inTab(main, "tag5", R.id.btn_right).performClick();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The sheet is taken to be the last child of the content frame, which is the view most
        // recently added there.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void signOutForgetsTheLoginAndMyGarageShowsTheLoggedOutView() {
        login("jordan", "secret1");
        LoginUserInfo saved = new LoginUserInfo();
        saved.setUser_name("jordan");
        saved.setPassword("secret1");
        // Stores a saved login so the test can check that signing out clears it as well.
        AppConfig.saveLoginUserInfo(saved);
        // Java evaluates arguments left to right, so sheet() assigns main before main.getString
        // runs, and every later test here relies on this.
        byText(sheet(), main.getString(R.string.UserInfo_signout)).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(App.getInstance().getUserInfo());
        assertNull(AppConfig.getLoginUserInfo());
        // After sign-out, the garage tab's child fragment manager must show the logged-out
        // fragment.
        android.support.v4.app.FragmentManager garage =
                main.getSupportFragmentManager().findFragmentByTag("tag5").getChildFragmentManager();
        assertTrue(garage.findFragmentByTag("MyGarageNoLoginFragment").isVisible());
    }

    @Test
    public void languageSwitchRelaunchesTheAppThroughTheLauncherInTheNewLanguage() {
        login("jordan", "secret1");
        byText(sheet(), main.getString(R.string.UserInfo_Language)).performClick();
        Intent choose = started(main, ChooseLanguageActivity.class);
        ChooseLanguageActivity languages = Robolectric.buildActivity(ChooseLanguageActivity.class, choose).setup().get();
        // The language chooser hides its top bar's right text, so a choice is made by tapping a
        // list item.
        assertEquals(View.GONE, languages.getTopBarView().getRightText().getVisibility());
        ListView list = languages.findViewById(R.id.listview);
        assertEquals(2, list.getCount());
        // byText throws if no item shows this label, so this call only asserts that the label is
        // present.
        byText(list, "中文");
        // Choosing item 1 makes the chooser finish at once, while the shell finishes only after
        // the main looper runs.
        shadowOf(list).performItemClick(1);
        assertTrue(languages.isFinishing());
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
        // The relaunch goes through LauncherActivity, whose skip label now appears in the chosen
        // language, and the stored language flag becomes zh.
        Intent relaunch = started(main, LauncherActivity.class);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, relaunch).setup().get();
        assertEquals("跳过", ((TextView) launcher.findViewById(R.id.skip)).getText().toString());
        assertEquals("zh", AppConfig.getCurrentLanguage().getFlag());
        // The old shell goes; signing out in the new one reaches no detached garage tab.
        shell.destroy();
        byText(sheet(), main.getString(R.string.UserInfo_signout)).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(App.getInstance().getUserInfo());
    }

    @Test
    public void helpSendsTheFeedbackMailToTheServer() {
        byText(sheet(), main.getString(R.string.UserInfo_help)).performClick();
        Intent form = started(main, SendEmailActivity.class);
        SendEmailActivity mail = Robolectric.buildActivity(SendEmailActivity.class, form).setup().get();
        TextView email = mail.findViewById(R.id.emailField);
        TextView name = mail.findViewById(R.id.userNameField);
        TextView body = mail.findViewById(R.id.contentField);
        email.requestFocus();
        email.setText("sam@mail.example");
        name.requestFocus();
        name.setText("Sam");
        body.requestFocus();
        body.setText("The search is great.");
        mail.getTopBarView().getRightText().performClick();
        assertTrue(mail.isFinishing());
        // The count is taken before the result is delivered, so get(before) below reads the mail
        // this test caused.
        int before = TestEnv.server().mails().size();
        // Robolectric does not pass a finished activity's result back by itself, so the form's
        // result code and intent are handed to the shell here, after which the mail is expected on
        // the server.
        shadowOf(main).receiveResult(form, shadowOf(mail).getResultCode(), shadowOf(mail).getResultIntent());
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.POSTAD_SUCCESS), ShadowToast.getTextOfLatestToast());
        JsonObject sent = TestEnv.server().mails().get(before);
        assertEquals("site", sent.get("to").getAsString());
        assertEquals("sam@mail.example", sent.get("email").getAsString());
        assertEquals("The search is great.", sent.get("messagebody").getAsString());
    }

    @Test
    public void aboutShowsTheVersion() {
        byText(sheet(), main.getString(R.string.UserInfo_about)).performClick();
        Intent about = started(main, AboutActivity.class);
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about screen shows the version as 1.0, and the left button of its top bar closes it.
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());
        screen.getTopBarView().getLeftButton().performClick();
        assertTrue(screen.isFinishing());
    }
}
