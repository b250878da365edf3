/*
 * Last welcome page, with login and signup buttons that the fragment's injector binds. Each button
 * starts its activity with request code 1. An OK result marks the host activity OK, starts
 * MainActivity and finishes the host. Any other result leaves the user on the welcome pager.
 */
package cm.confide.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cm.confide.android.activities.MainActivity;

import common.ClickHandler;
import common.InjectedView;
import common.TextTouchEffect;
import common.ViewInjection;

public class WelcomeLoginSignupFragment extends Fragment
{
    /**
     * Both buttons are bound by inject in onCreateView and styled immediately after it.
     */
    @InjectedView Button mSignupButton;
    @InjectedView Button mLoginButton;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(
            R.layout.fragment_welcome_login_signup, container, false);
        ViewInjection.inject(this, view);

        // The effect objects are not kept; each is built with its button and a bold style.
        new TextTouchEffect(mLoginButton, Typeface.BOLD);
        new TextTouchEffect(mSignupButton, Typeface.BOLD);

        return view;
    }

    @ClickHandler
    public void login()
    {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Starting from the fragment routes the result back to this fragment's onActivityResult,
        // which checks the same code 1.
        startActivityForResult(intent, 1);
    }

    @ClickHandler
    public void signup()
    {
        Intent intent = new Intent(getActivity(), SignupActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            // setResult comes before finish so that the activity that started the welcome screen
            // receives RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK);
            // The launcher finished when it led here: the signed-in user lands in it again.
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        }
    }
}
