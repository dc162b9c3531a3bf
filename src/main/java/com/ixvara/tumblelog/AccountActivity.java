/*
 * Log-in screen for Tumblr credentials. onCreate fills the fields from saved credentials when they
 * are valid, which marks the session as an account edit, and builds the HTML labels and links. The
 * OK button calls doLogIn, which resets Tumblr2's auth state, locks the form and starts
 * AuthTumblrTask. That task's callbacks either re-enable the form with an error, or on status 200
 * save the credentials, store the user's blogs and optionally follow the developer blog before
 * finishing with RESULT_OK. setEditComponentEnabled switches the inputs and the progress
 * indicators together, always to opposite states.
 */
package com.ixvara.tumblelog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.ITumblrCommand;
import com.ixvara.tumblelog.api.TumblrResultBase;
import com.ixvara.tumblelog.api.commands.AsyncCommandTask;
import com.ixvara.tumblelog.api.commands.AuthTumblrCommand;
import com.ixvara.tumblelog.api.commands.AuthTumblrResult;
import com.ixvara.tumblelog.cache.PostCacheManager;
import com.ixvara.tumblelog.following.FollowCommand;

import net.mellemex.tumblr.Tumblr2;

public class AccountActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Set when valid credentials already existed at startup; a later successful log-in then clears
     * the post cache and flags the account as changed.
     */
    private boolean _editAccount = false;
    private static final String DEV_BLOG_URL = "devstudio.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);

        setTitle("Log in");

        optionButtons();//add clicker listeners
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress);
        progressBar.setIndeterminate(true);

        //init old account edit fields
        Credentials credencials = Settings.getTumblrCredentials(this);
        // Fields are prefilled only for valid stored credentials, so a first log-in starts with
        // empty fields.
        if ( credencials.areCredentialsValid() )
        {
            _editAccount = true;

            TextView emailText = (TextView)findViewById(R.id.email);
            TextView passText = (TextView)findViewById(R.id.pass);

            emailText.setText(credencials.getEmail());
            passText.setText(credencials.getPassword());
        }

        //set follow dev blog option capture
        CheckBox followDevBlog = (CheckBox)findViewById(R.id.follow_dev_blog);
        StringBuilder followDevText = new StringBuilder();
        // The checkbox label becomes the localized text, a line break and "devstudio.example" in
        // small type, because Html.fromHtml renders the br and small tags.
        followDevText.append(getString(R.string.follow_dev_blog)).append("<br><small>").append(DEV_BLOG_URL).append("</small>");
        followDevBlog.setText(Html.fromHtml(followDevText.toString()));

        //new account link
        TextView newAccountLink = (TextView)findViewById(R.id.new_account_link);
        StringBuilder createNewAccountText = new StringBuilder();
        createNewAccountText.append("<a href=\"http://tumblr.com\">").append(getString(R.string.create_new_account)).append("</a>");
        newAccountLink.setText(Html.fromHtml(createNewAccountText.toString()));
        // Without LinkMovementMethod the anchor would only be styled, and tapping it would not
        // open the link.
        newAccountLink.setMovementMethod(LinkMovementMethod.getInstance());

        //privacy policy link
        TextView privacyPolicy = (TextView)findViewById(R.id.privacy_policy);
        privacyPolicy.setText(Html.fromHtml("<a href=\"http://blog.devstudio.example/shortblogger_privacy_policy\">"+getString(R.string.privacy_policy_link)+"</a>"));
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Authenticates with the first credentials passed to execute; auth and parse failures
     * re-enable the form so the user can try again.
     */
    private class AuthTumblrTask extends AsyncCommandTask<Credentials, AuthTumblrResult>
    {
        @Override
        protected ITumblrCommand<AuthTumblrResult> createCommand(Credentials... creds)
        {
            return new AuthTumblrCommand(creds[0]);
        }

        @Override
        protected void onNetworkError(String message)
        {
            AccountActivity.this.onError(message);
        }

        @Override
        protected void onAuthError()
        {
            // A 403 shows its error inline under the form instead of as a toast.
            setAuthErrorText(R.string.auth_error_403);
            setEditComponentEnabled(true);
        }

        @Override
        protected void onResponeParseError() {
            AccountActivity.this.onError(AccountActivity.this.getString(R.string.parse_error));
        }

        @Override
        protected void onResult(AuthTumblrResult result)
        {
            final int statusCode = result.getResponseStatus().getStatusCode();
            if ( 200 == statusCode ) {
                // The fields are disabled while the request runs, so they still hold exactly the
                // values that were authenticated.
                saveCredentials();
                UserTumblelogManager.INSTANCE.setUserBlogs(AccountActivity.this, result.getUser().getUserTumblelogs());
                // The blog list was just replaced, so any previously selected blog is cleared.
                UserTumblelogManager.INSTANCE.setCurrentBlog(null);
                if(_editAccount) {
                    PostCacheManager.INSTANCE.clear(AccountActivity.this);
                    UserTumblelogManager.INSTANCE.setAccountChanged(true);
                }

                CheckBox followDevBlog = (CheckBox)findViewById(R.id.follow_dev_blog);
                if ( followDevBlog.isChecked() ) {
                    // Finishing is deferred to FollowDevBlogTask, so the activity stays open until
                    // the follow request ends.
                    new FollowDevBlogTask().execute();
                }else {
                    AccountActivity.this.setResult(RESULT_OK);
                    AccountActivity.this.finish();
                }
            }
        }
    }

    /**
     * The follow result is ignored, and onPostExecute finishes with RESULT_OK whatever the
     * outcome, after the superclass has done its own handling.
     */
    private class FollowDevBlogTask extends AsyncCommandTask<Void, TumblrResultBase>
    {
        @Override
        protected void onResult(TumblrResultBase result)
        {

        }

        @Override
        protected void onPostExecute(TumblrResultBase result)
        {
            super.onPostExecute(result);

            AccountActivity.this.setResult(RESULT_OK);
            AccountActivity.this.finish();
        }

        @Override
        protected ITumblrCommand<TumblrResultBase> createCommand(Void... voids)
        {
            // Reads credentials from Settings, so this task only works after saveCredentials has
            // stored the new ones in onResult.
            return new FollowCommand(Settings.getTumblrCredentials(AccountActivity.this),  true, DEV_BLOG_URL);
        }
    }

    private void optionButtons()
    {
        Button okButton = (Button)findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);

        Button cancelButton = (Button)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId()) {
            case R.id.cancel_button:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.ok_button:
                //try to authenticate against Tumblr service
                doLogIn();
                break;
        }
    }

    private void doLogIn()
    {
        // Tumblr2's static auth flag and cached tokens are reset before authenticating with the
        // newly entered credentials.
        Tumblr2.mNeedAuthFlag = false;
        Tumblr2.resetCachedTokens();

        setEditComponentEnabled(false);
        //hide old error text
        findViewById(R.id.auth_error_text).setVisibility(View.GONE);

        //prepare and start command
        Credentials credentials = new Credentials(getEmailField().getText().toString(),
                getPassField().getText().toString());

        new AuthTumblrTask().execute(credentials);
    }

    /**
     * Shared by network and parse errors: a toast, then the form is unlocked.
     */
    private void onError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        setEditComponentEnabled(true);
    }

    public void setAuthErrorText(int text)
    {
        TextView authError = (TextView)findViewById(R.id.auth_error_text);
        authError.setText(text);
        authError.setVisibility(View.VISIBLE);
    }

    public void saveCredentials()
    {
        //save credentials
        Settings.saveTumblrCredentials(this, getEmailField().getText().toString(), getPassField().getText().toString());
    }

    private void setEditComponentEnabled(boolean value)
    {
        getEmailField().setEnabled(value);
        getPassField().setEnabled(value);
        findViewById(R.id.ok_button).setEnabled(value);

        //update progress bar and message
        findViewById(R.id.progress).setVisibility(value ? View.GONE : View.VISIBLE);
        findViewById(R.id.wait_text).setVisibility(!value ? View.VISIBLE : View.GONE);
    }

    private TextView getEmailField() {
        return (TextView)findViewById(R.id.email);
    }

    private TextView getPassField() {
        return (TextView)findViewById(R.id.pass);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // The static Tumblr2 flag is cleared whenever this screen stops being visible, including
        // after finish().
        Tumblr2.mOpenedAccountActivity = false;
    }
}
