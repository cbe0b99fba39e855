/*
 * Shows an email and password form and sends a login request when both fields pass validation. The
 * sign-in click validates the trimmed input and marks each bad field with an error. Only when both
 * fields pass does it show progress, build a handler and request, and enqueue the call on the
 * login service's request runner. LoginCallbacks later hides the progress and tells the listener,
 * which is the host context when that context implements LoginListener.
 */
package app.job.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.fleet.ApiClient;
import app.fleet.ServiceRegistry;
import app.fleet.ThemeStyler;
import app.fleet.VinliLoginHandler;
import app.fleet.VinliService;
import app.network.ApiError;
import app.network.api.RequestRunner;
import app.network.api.ResponseHandler;
import app.util.FontLoader;
import app.core.SessionStore;

import com.talvolia.network.tl.body.VinliLoginRequest;
import com.tourmalinelabs.TLFleet.R;

public class LoginFragment extends BaseFragment
{
    public LoginListener listener;

    public EditText emailField;
    public EditText passwordField;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_login_vinli;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The cast fails for hosts that do not implement LoginListener; the listener is then left
        // null and the callbacks skip it.
        try
        {
            listener = (LoginListener) context;
        }
        catch (ClassCastException ex)
        {
            listener = null;
        }
    }

    @Override
    public void setUpView(final ServiceRegistry container, View view)
    {
        ServiceRegistry registry = getServiceRegistry();
        final VinliService vinliService;

        if (registry != null)
        {
            vinliService = (VinliService) registry.getService(28);
        }

        ThemeStyler styler = getStyler();
        Typeface boldTypeface = FontLoader.load(this.getActivity(), "fonts/Lato-Bold.ttf");
        Typeface regularTypeface = FontLoader.load(this.getActivity(), "fonts/Lato-Regular.ttf");
        Button button;

        ((TextView) view.findViewById(R.id.vinli_login_text)).setTypeface(boldTypeface);

        emailField = view.findViewById(R.id.vinli_email_edit_text);
        emailField.setTypeface(regularTypeface);
        emailField.clearFocus();
        passwordField = view.findViewById(R.id.vinli_password_edit_text);
        passwordField.setTypeface(regularTypeface);
        passwordField.clearFocus();

        button = (Button) view.findViewById(R.id.vinli_sign_in_button);
        button.setTypeface(regularTypeface);
        styler.styleButton(button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both checks always run, so a single tap can mark the email field and the
                // password field at once.
                boolean valid = true;
                String email = emailField.getText().toString().trim();
                // The password is trimmed as well, so leading or trailing spaces are never sent.
                String password = passwordField.getText().toString().trim();

                if(!SessionStore.isValidEmail(email))
                {
                    valid = false;
                    // Error texts come from the activity's resources, so the fragment must be
                    // attached when the button is clicked.
                    emailField.setError(getActivity().getResources().getString(R.string.email_not_valid));
                }

                if(!SessionStore.isValidPassword(password))
                {
                    valid = false;
                    passwordField.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_6));
                }

                if(valid)
                {
                    // get our progress dialog up
                    showProgress();

                    // The service is fetched again at click time, not reused from setUpView; a
                    // fragment that has left its activity has none and does not sign in.
                    ServiceRegistry registry = getServiceRegistry();
                    final VinliService vinliService;

                    if (registry != null)
                    {
                        vinliService = (VinliService) registry.getService(28);
                    }
                    else
                    {
                        return;
                    }
                    LoginCallbacks callback = new LoginCallbacks(LoginFragment.this);
                    ApiClient client = vinliService.apiClient;
                    VinliLoginHandler handler = new VinliLoginHandler(vinliService, callback);
                    VinliLoginRequest request = new VinliLoginRequest(email, password);
                    RequestRunner runner = client.requestRunner;
                    // The request carries the runner's current auth token and is enqueued, so the
                    // click returns at once. The result arrives later through the handler built
                    // from the service and LoginCallbacks.
                    runner.api.vinliLogin(runner.authToken(), request).enqueue(new ResponseHandler(runner, handler));
                }
            }
        });
    }

    /**
     * Implemented by the host activity to receive the final outcome; onError gets the same
     * ApiError whose text was shown in the dialog.
     */
    public interface LoginListener
    {
        void onSuccess();

        void onError(ApiError error);
    };
}
