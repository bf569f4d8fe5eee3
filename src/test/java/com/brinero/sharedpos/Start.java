/*
 * Signs an account in from a system property, then builds the home screen through Robolectric's
 * full create, start and resume. It prints every visible non-empty text in depth-first order and
 * fails if there is none. When both properties are set, admin wins.
 */
package com.brinero.sharedpos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.brinero.sharedpos.modules.home.views.MainActivity;
import com.brinero.sharedpos.modules.login.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** The start: signs in the account given on the command line and shows the home screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        String admin = System.getProperty("admin"), user = System.getProperty("user");
        if (admin != null) {
            // admin is id:name:phone, so a1:Shop:0500 gives id a1, name Shop and phone 0500. Fewer
            // than three parts throws ArrayIndexOutOfBoundsException.
            String[] a = admin.split(":");
            adminmodel account = new adminmodel();
            account.setId(a[0]);
            account.setName(a[1]);
            account.setPhone(a[2]);
            SheredPrefranseHelper.addAdminData(RuntimeEnvironment.getApplication(), account);
        } else if (user != null) {
            // user is phone:name:adminid, read in that order.
            String[] u = user.split(":");
            User account = new User();
            account.setPhone(u[0]);
            account.setName(u[1]);
            account.setAdminid(u[2]);
            SheredPrefranseHelper.addUserData(RuntimeEnvironment.getApplication(), account);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder texts = new StringBuilder();
        print(home.getWindow().getDecorView(), texts);
        System.out.println(texts);
        assertTrue(texts.length() > 0);
    }

    private static void print(View view, StringBuilder texts) {
        // A view that isn't VISIBLE is skipped with its whole subtree, since its children don't
        // show either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), texts);
    }
}
