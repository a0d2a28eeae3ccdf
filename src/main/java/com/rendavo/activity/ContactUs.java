/*
 * Runs a contact screen where a signed-in user sends a message and any user sees the latest reply.
 * onCreate checks App.currentUser: with a user it calls showComposer, and without one it shows a
 * sign-in link. Both paths call loadMessages, which gets a fresh Firebase ID token, or uses
 * "NOONE" when nobody is signed in, and passes it to fetchMessages as the route key. fetchMessages
 * picks one message to show, then records it as seen on the server through markReplySeen or
 * locally through messageTracker. sendMessage posts the text and returns to MainActivity when the
 * reply holds "ok".
 */
package com.rendavo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import api.ApiService;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.rendavo.R;
import com.rendavo.util.App;
import com.rendavo.util.Settings;

import okhttp3.ResponseBody;

import java.util.Arrays;
import java.util.List;

import model.MessageItem;

import com.firebase.ui.auth.IdpResponse;

import com.google.android.gms.tasks.OnSuccessListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ContactUs extends AppCompatActivity {

    private EditText messageInput;
    private Button sendButton;
    private TextView signinLink;

    /**
     * Local record of which message ids were already shown. fetchMessages uses it to skip watched
     * messages and marks messages that have no user id.
     */
    private Settings messageTracker;

    /**
     * The views must already be bound, because onCreate assigns them before calling this. It also
     * starts a message load, so a signed-in user sees the latest reply under the input.
     */
    private void showComposer() {
        messageInput.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        loadMessages();
        signinLink.setVisibility(View.GONE);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 String message = messageInput.getText().toString();
                 // The button is set not activated before the send. Only the empty-text branch
                 // sets it back here.
                 sendButton.setActivated(false);
                 // Any non-empty text passes, even a single space. Empty text shows a toast and
                 // stays on the screen.
                 if (message.length() > 0) {
                     try {
                         // sendMessage only starts asynchronous work. An exception thrown while
                         // starting it is caught and dropped, with no toast.
                         sendMessage(message);
                     } catch (Exception ex) {

                     }
                 } else {
                     App.showToast(getApplicationContext(), ContactUs.this, "Message too short... Please add more text!", Toast.LENGTH_SHORT);
                     sendButton.setActivated(true);
                 }
            }
        });
    }

    /**
     * Tells the server that reply id was seen, for messages that carry a user id. It uses the same
     * token and base URL pattern as the other calls, with a Gson converter because the body is
     * ignored.
     */
    void markReplySeen(final int id) {
        // Passing true asks Firebase to refresh the ID token rather than reuse a cached one.
        // Nothing runs if the token request fails.
        App.auth.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {

                        String routeKey = getTokenResult.getToken();
                        String baseUrl = App.baseUrl;

                        Retrofit retrofit;
                        try {
                            retrofit = new Retrofit.Builder()
                                    .baseUrl(baseUrl)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build();
                        } catch (Exception ex) {
                            // If the Retrofit build throws, for example on a malformed base URL,
                            // the mark is skipped silently.
                            return;
                        }
                        ApiService service = retrofit.create(ApiService.class);

                        Call<ResponseBody> call = service.markSeen(routeKey, id, App.instanceId);
                        // Both callbacks are empty, so neither success nor failure changes the
                        // screen or messageTracker.
                        call.enqueue( new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {}

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {}
                                });

                    }
                });
    }

    /**
     * Sends the message and, if the reply body contains "ok", returns to MainActivity. Any other
     * body, a null one or a failed request shows a failure toast.
     */
    void sendMessage(final String message) {
        App.auth.getIdToken(true)
        .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                String routeKey = getTokenResult.getToken();

                // Runs App.init2 again when baseUrl is blank. Unlike markReplySeen, the build below is
                // not wrapped in try/catch.
                if (App.baseUrl.isEmpty())
                {
                    App.init2(getApplicationContext());
                }

                String baseUrl = App.baseUrl;
                // The scalars converter makes contactUs yield the raw response body as a String
                // for the "ok" check below.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                ApiService service = retrofit.create(ApiService.class);

                Call<String> call2 = service.contactUs(routeKey, message, App.instanceId);
                call2.enqueue( new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // For example, a body of " ok\n" trims to "ok" and counts as sent. An
                        // empty body or an HTTP error with a null body shows the failure toast,
                        // and the user stays on the screen to retry.
                        if (response.body() == null || !response.body().trim().contains("ok"))
                        {
                            App.showToast(getApplicationContext(), ContactUs.this, "Message was not sent!", Toast.LENGTH_SHORT);
                        }
                        else {
                            App.showToast(getApplicationContext(), ContactUs.this, "Message successfully sent!", Toast.LENGTH_SHORT);
                            // On success the user is sent to MainActivity and this screen is
                            // finished, so back does not return to the composer.
                            Intent intent = new Intent(ContactUs.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        App.showToast(getApplicationContext(), ContactUs.this, "Message was not sent!", Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code passed to startActivityForResult by the sign-in link in
        // onCreate. A result other than RESULT_OK is ignored and the link stays visible.
        if (requestCode == 100) {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {
                // Successfully signed in
                App.currentUser = FirebaseAuth.getInstance().getCurrentUser();
                signinLink.setVisibility(View.GONE);
                App.showToast(getApplicationContext(), ContactUs.this,"Welcome " + App.currentUser.getDisplayName(), Toast.LENGTH_SHORT);
                // Restarting this activity reruns onCreate, which now finds App.currentUser set
                // and shows the composer instead of the link.
                Intent openIntent = new Intent(ContactUs.this, ContactUs.class);
                startActivity(openIntent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Others); // loaded before super.onCreate()
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        // Runs before any network call, since fetchMessages and sendMessage read App.baseUrl and
        // App.instanceId.
        App.init2(ContactUs.this);

        // messageTracker must exist before loadMessages, because fetchMessages reads it in its
        // response callback.
        messageTracker = new Settings(ContactUs.this);
        App.analytics = FirebaseAnalytics.getInstance(this);

        signinLink = (TextView)findViewById(R.id.signin_link_contactus);
        messageInput = (EditText)findViewById(R.id.contactus_message);
        sendButton = (Button)findViewById(R.id.contactus_message_send);

        // Both branches load messages. Only the signed-in branch shows the input and the send
        // button.
        if (App.currentUser != null) {
            showComposer();
        }
        else {
            signinLink.setVisibility(View.VISIBLE);
            loadMessages();
            signinLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choose authentication providers
                    List<AuthUI.IdpConfig> providers = Arrays.asList(
                            new AuthUI.IdpConfig.GoogleBuilder().build());
                    // Create and launch sign-in intent
                    startActivityForResult(
                            AuthUI.getInstance()
                                    .createSignInIntentBuilder()
                                    .setAvailableProviders(providers)
                                    .build(),
                            100);
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the server for messages under routeKey and shows at most one of them as an incoming and
     * outgoing text pair. A failed request leaves the screen unchanged.
     */
    void fetchMessages(String routeKey)
    {
        String baseUrl = App.baseUrl;
        // Without a base URL no request is made and no message is shown.
        if (baseUrl.isEmpty()) return;

        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build();
        ApiService service = retrofit.create(ApiService.class);

        Call<List<MessageItem>> call = service.getMessages(routeKey, App.instanceId);

        call.enqueue( new Callback<List<MessageItem>>() {
            @Override
            public void onResponse(Call<List<MessageItem>> call, Response<List<MessageItem>> response) {
                if (response.body() != null) {
                    List<MessageItem> messages = response.body();
                    MessageItem messageItem = null;
                    // With one message it is shown even if already watched. With several, the
                    // first unwatched one is chosen. For ids [3, 5, 7] where only 3 is watched, 5
                    // is shown. If all are watched, messageItem stays null and nothing is shown.
                    if (messages.size() > 0)
                    {
                        if (messages.size() > 1)
                        {
                            // pick the first message not yet marked as watched
                            for (MessageItem message : messages)
                            {
                                if (!messageTracker.isWatched(message.getId()))
                                {
                                    messageItem = message;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            messageItem = messages.get(0);
                        }
                        if (messageItem == null) return;
                        TextView inTect = (TextView)findViewById(R.id.txt_msg_in);
                        TextView outText = (TextView)findViewById(R.id.txt_msg_out);
                        // The incoming text view is shown only for a non-empty message. The reply
                        // view is always shown with getResponse.
                        if (messageItem.getMessage().length() > 0) {
                            inTect.setVisibility(View.VISIBLE);
                            inTect.setText(messageItem.getMessage());
                        }
                        outText.setVisibility(View.VISIBLE);
                        outText.setText(messageItem.getResponse());

                        // Messages with a user id are marked seen on the server. Those without one
                        // are marked only in the local tracker, so next time the loop above skips
                        // them when there are several messages.
                        if (messageItem.getUserid().length() > 0) {
                            markReplySeen(messageItem.getId());
                        }
                        else
                        {
                            messageTracker.markWatched(messageItem.getId());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MessageItem>> call, Throwable t) {

            }
        });
    }

    /**
     * Signed-in users fetch with a freshly refreshed ID token. If that token request fails,
     * nothing is fetched.
     */
    void loadMessages() {
        if (App.currentUser != null) {
            App.auth.getIdToken(true)
                .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getResult) {
                        String routeKey = getResult.getToken();
                        fetchMessages(routeKey);
                    }
                });
        }
        else
        {
            // "NOONE" is sent as the route key for users who are not signed in.
            fetchMessages("NOONE");
        }
    }
}
